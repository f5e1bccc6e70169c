package com.dev.laptoprepair.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.SplashActivity;
import com.dev.laptoprepair.StandIn;
import com.dev.laptoprepair.service.SelfLocationUpdate2;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The engineer's home: drawer, notifications, profile, location, sign-out.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StaffTestHome {
    private final Application app = RuntimeEnvironment.getApplication();
    private StaffHome home;
    private String token;

    @Before
    public void setUp() {
        StandIn.reset();
        token = StandIn.signIn("staff_member", "engineer@example.com", "engineer123").getToken();
    }

    @Test
    public void homeShowsHeaderMenuBadgesGpsPromptAndTheListANotificationNames() {
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        assertEquals("Ravi", text(R.id.tv_user_name));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("StaffRequestList"));
        StandIn.waitFor("the badges", () -> menu().equals(Arrays.asList("My Requests 2", "Notifications 2", "Tasks", "Log out")));
        AlertDialog gps = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) gps = (AlertDialog) dialog;
        }
        assertEquals("Please enable GPS ?", ((TextView) gps.findViewById(android.R.id.message)).getText().toString());
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        StaffHome fromTask = Robolectric.buildActivity(StaffHome.class, new Intent(app, StaffHome.class).putExtra("type", "Task assign")).setup().get();
        assertNotNull(fromTask.getSupportFragmentManager().findFragmentByTag("StaffTaskList"));
    }

    @Test
    public void notificationsOpenTheirRequestOrTaskAndAreMarkedRead() {
        open();
        clickMenu(1);
        waitNotifications("newest first", "A new repair request (battery not charging) is assigned to you|read",
                "A new task (install antivirus on office laptops) is assigned to you|unread", "A new repair request (screen flickers) is assigned to you|unread");
        notification(2).performClick();
        StandIn.waitFor("request 101", () -> text(R.id.tv_about).equals("Screen flickers"));
        StandIn.waitFor("one unread left", () -> call("staff/notification-count", "").get("result").getAsInt() == 1);
        home.onBackPressed();
        waitNotifications("101's marked read", "A new repair request (battery not charging) is assigned to you|read",
                "A new task (install antivirus on office laptops) is assigned to you|unread", "A new repair request (screen flickers) is assigned to you|read");
        notification(1).performClick();
        StandIn.waitFor("task 1", () -> text(R.id.tv_tasktitle).equals("Install antivirus on office laptops"));
        StandIn.waitFor("none unread", () -> call("staff/notification-count", "").get("result").getAsInt() == 0);
        shadowOf(home).clickMenuItem(android.R.id.home);
        StandIn.waitFor("the badge gone", () -> menu().equals(Arrays.asList("My Requests 2", "Notifications", "Tasks", "Log out")));
    }

    @Test
    public void profileShowsMyAccount() {
        open();
        home.findViewById(R.id.ll_profile).performClick();
        StandIn.waitFor("the profile", () -> text(R.id.tv_firstName).equals("Ravi"));
        assertEquals(Arrays.asList("9123456780", "engineer@example.com", "45 FC Road, Pune"),
                Arrays.asList(text(R.id.tv_mobile_profile), text(R.id.tv_email_profile), text(R.id.tv_address_profile)));
    }

    @Test
    public void editProfileGeocodesTheAddressAndUploadsPictures() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        open();
        home.findViewById(R.id.ll_profile).performClick();
        StandIn.waitFor("the profile", () -> text(R.id.tv_firstName).equals("Ravi"));
        shadowOf(home).clickMenuItem(R.id.edit_profile_staff);
        StandIn.waitFor("the form", () -> text(R.id.et_firstName).equals("Ravi"));
        photo(R.id.iv_edit_profile);
        photo(R.id.btn_photo_id);
        ((EditText) home.findViewById(R.id.et_address_l1)).setText("7 Nowhere Lane, Atlantis");
        home.findViewById(R.id.b_update).performClick();
        StandIn.waitFor("the refusal", () -> "Please enter valid address".equals(message()));
        ((EditText) home.findViewById(R.id.et_firstName)).setText("Ravi Shankar");
        ((EditText) home.findViewById(R.id.et_address_l1)).setText("14 Brigade Road, Bengaluru");
        home.findViewById(R.id.b_update).performClick();
        StandIn.waitFor("the header", () -> text(R.id.tv_user_name).equals("Ravi Shankar"));
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());
        JsonObject profile = call("profile", "user_type=staff_member").getAsJsonObject("result");
        assertEquals(Arrays.asList("Ravi Shankar", "14 Brigade Road, Bengaluru", "12.9716", "77.5946", "engineer@example.com"),
                Arrays.asList(profile.get("first_name").getAsString(), profile.get("address").getAsString(), profile.get("lat").getAsString(),
                        profile.get("long").getAsString(), profile.get("email").getAsString()));
        assertTrue(profile.get("profile_picture").getAsString().startsWith("upload"));
        assertTrue(profile.get("photo_id").getAsString().startsWith("upload"));
    }

    @Test
    public void locationServiceSendsEachPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        assertEquals(SelfLocationUpdate2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.setupService(SelfLocationUpdate2.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5167);
        here.setLongitude(73.8563);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(here);
        StandIn.waitFor("the position kept", () -> {
            JsonObject me = call("profile", "user_type=staff_member").getAsJsonObject("result");
            return me.has("position_lat") && me.get("position_lat").getAsString().equals("18.5167") && me.get("position_long").getAsString().equals("73.8563");
        });
    }

    @Test
    public void logOutStopsTheServiceAndReturnsToSplash() {
        open();
        clickMenu(3);
        StandIn.waitFor("the sign-out", home::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SelfLocationUpdate2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        AppSession session = new AppSession(app);
        assertFalse(session.isLogin());
        assertNull(session.getUser());
        assertEquals("Your session has ended, please sign in again", call("staff/request-count", "").get("message").getAsString());
    }

    private void open() {
        home = Robolectric.buildActivity(StaffHome.class).setup().get();
        StandIn.waitFor("the request list", () -> ((RecyclerView) home.findViewById(R.id.recyclerView_myrequest)).getChildCount() > 0);
    }

    private void clickMenu(int position) {
        ListView menu = home.findViewById(R.id.lv_menu_list);
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    private List<String> menu() {
        ListView menu = home.findViewById(R.id.lv_menu_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView badge = menu.getChildAt(i).findViewById(R.id.tv_menu_notification);
            rows.add(((TextView) menu.getChildAt(i).findViewById(R.id.tv_menu_item_name)).getText() + (badge.getVisibility() == View.VISIBLE ? " " + badge.getText() : ""));
        }
        return rows;
    }

    private View notification(int position) {
        return ((RecyclerView) home.findViewById(R.id.recyclerView_myrequest)).getChildAt(position);
    }

    private void waitNotifications(String what, String... expected) {
        StandIn.waitFor(what, () -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
            List<String> rows = new ArrayList<>();
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                int color = ((ColorDrawable) list.getChildAt(i).findViewById(R.id.ll_bg).getBackground()).getColor();
                rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_notification_title)).getText()
                        + (color == ContextCompat.getColor(home, R.color.app_gray_) ? "|read" : "|unread"));
            }
            return rows.equals(Arrays.asList(expected));
        });
    }

    // Takes a picture through CameraActivity as the button asks for it.
    private void photo(int button) throws Exception {
        home.findViewById(button).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        File picture = File.createTempFile("IMG_", ".jpg", app.getCacheDir());
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(home).receiveResult(camera, 2, new Intent().putExtra("image", picture.getPath()));
    }

    private String text(int id) {
        View view = home.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : ((TextView) message).getText().toString();
    }

    // The stand-in's answer to a call made with this engineer's token.
    private JsonObject call(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example/api/" + path).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }
}

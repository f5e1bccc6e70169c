/*
 * Exercises DashboardActivity under Robolectric: the signed-in and guest drawer, the home category
 * grid and adverts, each drawer screen, viewing and editing the profile, push notifications, back
 * handling, rotation during a pending answer, and a few fragment and adapter behaviours. Most
 * tests call open, which signs the seeded customer in through StandIn when the session is empty,
 * then start, which builds the activity and closes its greeting. Drawer items go through pick, and
 * waits go to StandIn.waitFor, with settle also moving the clock for image loads. Server state is
 * read back through call rather than through the screens.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.fcm.MyFirebaseMessagingService;
import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Created from the same application as the activity, so it reads the preferences the dashboard
     * writes.
     */
    private final AppSession session = new AppSession(RuntimeEnvironment.getApplication());
    /**
     * Set by start and replaced by turn after a recreate, so helpers always read the live
     * instance.
     */
    private DashboardActivity activity;
    /**
     * Kept so turn can recreate the same activity.
     */
    private org.robolectric.android.controller.ActivityController<DashboardActivity> controller;

    @Before
    public void setUp() {
        // Each test starts from StandIn's seeded data with nothing kept from an earlier test.
        StandIn.reset();
    }

    @Test
    public void customerDashboardShowsNamePictureAndCartCount() {
        // The returned user's token is used below to ask the server for the real cart count.
        UserDTO user = StandIn.signIn("user", "customer@example.com", "customer123");
        // A count of 5 stored before opening, which the dashboard must replace with the server's
        // count.
        session.setCartCount("5");
        open();
        View header = nav().getHeaderView(0);
        assertEquals("Asha", text(header, R.id.tv_user_name));
        // The header picture counts as loaded once the bitmap Picasso placed there has the
        // expected width.
        settle("the header picture", () -> width(header.findViewById(R.id.iv_profilePicture)) == 100);
        String count = call("cart-count", user.getToken(), "").getAsJsonObject("result").get("cart_count").getAsString();
        settle("the cart count", () -> session.getCartCount().equals(count));
        assertTrue(nav().getMenu().findItem(R.id.nav_feedback).isVisible());
    }

    @Test
    public void guestDashboardHidesMemberItems() {
        // Reaches the dashboard as a guest through the splash screens, so the session holds the
        // guest type and start gets the intent the splash made.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor("the base URL", () -> session.getUrls() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        splash.findViewById(R.id.linlayout_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.b_guest_sign_in).performClick();
        start(shadowOf(splash).getNextStartedActivity());
        assertEquals("Guest", text(nav().getHeaderView(0), R.id.tv_user_name));
        for (int id : new int[]{R.id.nav_myorder, R.id.nav_feedback, R.id.nav_my_requests, R.id.nav_terms_and_condition}) {
            assertFalse(nav().getMenu().findItem(id).isVisible());
        }
        // As a guest the header tap asks for a login instead of opening the profile, and Home
        // stays; the log-out item reads Login.
        nav().getHeaderView(0).performClick();
        assertEquals("Login", nav().getMenu().findItem(R.id.nav_logOut).getTitle().toString());
        assertEquals("Please login", dialogMessage());
        assertTrue(screen() instanceof Home);
        pick(R.id.nav_logOut);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so back cannot return to the guest dashboard.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShowsCategoryGridAndAdverts() {
        open();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_home);
        // Four categories laid out two per row.
        settle("the categories", () -> grid.getChildCount() == 4);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] names = {"Laptop Repair", "Data Recovery", "Accessories", "Spare Parts"};
        for (int i = 0; i < 4; i++) {
            View row = grid.getChildAt(i);
            assertEquals(names[i], text(row, R.id.tv_user));
            // Each row gets its own thumbnail, checked in the same order as the names.
            settle("thumbnail " + i, () -> width(row.findViewById(R.id.iv_userthubnail)) == 24);
        }
        ViewFlipper adverts = activity.findViewById(R.id.view_flipper);
        assertEquals(2, adverts.getChildCount());
        settle("the advert images", () -> width(adverts.getChildAt(0)) == 64 && width(adverts.getChildAt(1)) == 64);
    }

    @Test
    public void categoryOpensBrandsOrProductsAndToolbarGoesBack() {
        open();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_home);
        settle("the categories", () -> grid.getChildCount() == 4);
        // The second category, id 2, opens SelectBrand as a service; the fourth, id 4, opens
        // Product with its name.
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof SelectBrand);
        assertEquals("2", screen().getArguments().getString("category_id"));
        assertEquals("service", screen().getArguments().getString("type"));
        // The toolbar's navigation button acts as back while a sub screen shows.
        navigationButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof Home);
        // Found again because Home rebuilt its views on return.
        RecyclerView again = activity.findViewById(R.id.recycler_view_home);
        settle("the categories again", () -> again.getChildCount() == 4);
        again.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof Product);
        assertEquals("4", screen().getArguments().getString("category_id"));
        assertEquals("Spare Parts", screen().getArguments().getString("categoryName"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLogOut() {
        open();
        // Kept so the server can be asked after logout whether it still accepts it.
        String token = session.getUser().getToken();
        navigationButton().performClick();
        slide();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        int[] items = {R.id.nav_my_requests, R.id.nav_myorder, R.id.nav_purchse_hardware, R.id.nav_ourapp, R.id.nav_contact_us,
                R.id.nav_feedback, R.id.nav_aboutUs, R.id.nav_terms_and_condition, R.id.nav_home};
        // Both about us and terms open AboutUs; screens is kept in the same order as items.
        Class<?>[] screens = {Request.class, MyOrders.class, PurchaseHardware.class, OurApps.class, Contact.class,
                ShareFeedback.class, AboutUs.class, AboutUs.class, Home.class};
        for (int i = 0; i < items.length; i++) {
            pick(items[i]);
            assertEquals(screens[i], screen().getClass());
        }
        pick(R.id.nav_logOut);
        StandIn.waitFor("the log out", activity::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(session.getUser());
        // success false for the old token shows logout ended it on the server as well.
        assertEquals(false, call("profile", token, "user_type=user").get("success").getAsBoolean());
    }

    /**
     * The share item starts a chooser wrapping a send intent that carries the app's store link as
     * text.
     */
    @Test
    public void shareAppSendsTheStoreLink() {
        open();
        pick(R.id.nav_shareApp);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dev.laptoprepair", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutUsLoadsItsTextAndTermsComeFromTheBaseUrl() {
        open();
        pick(R.id.nav_aboutUs);
        TextView text = activity.findViewById(R.id.tv_aboutus);
        StandIn.waitFor("the about-us text", () -> text.getText().toString().startsWith("Laptop Repair sends trained engineers"));
        pick(R.id.nav_terms_and_condition);
        TextView terms = activity.findViewById(R.id.tv_aboutus);
        // Terms show the description stored in the session from the base URL answer, under the
        // terms title.
        assertEquals(session.getUrls().getUserTerms().getDescription(), terms.getText().toString());
        assertEquals(activity.getString(R.string.term_cond), text(activity, R.id.toolbar_title_dashboard));
    }

    @Test
    public void ourAppsListsAppsAndOpensTheirStorePage() {
        open();
        pick(R.id.nav_ourapp);
        RecyclerView list = activity.findViewById(R.id.recyclerView_myrequest);
        // Two apps listed; the second one's name, description and thumbnail are checked.
        settle("the apps", () -> list.getChildCount() == 2);
        assertEquals("Parts Store", text(list.getChildAt(1), R.id.tv_appname));
        assertEquals("Buy laptop parts and accessories.", text(list.getChildAt(1), R.id.tv_desc));
        settle("the app thumbnails", () -> width(list.getChildAt(1).findViewById(R.id.iv_appimage)) == 16);
        list.getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.partsstore", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here an intent nobody resolves fails to start, as on a device without a store app;
        // only the web store link is made resolvable, so the second tap must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.example.partsstore"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        list.getChildAt(1).performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactShowsDetailsAndMapMarker() {
        open();
        pick(R.id.nav_contact_us);
        StandIn.waitFor("the contact details", () -> text(activity, R.id.tv_email_contact).equals("support@laptoprepair.example"));
        assertEquals("Office 4, 21 JM Road, Shivajinagar, Pune 411005", text(activity, R.id.tv_address_contact));
        assertEquals("9800012345", text(activity, R.id.tv_mobile_contact));
        assertEquals("020 2553 1234", text(activity, R.id.tv_telephone_contact));
        // getMapAsync hands over the map in a callback; the one-slot array lets the lambda store
        // it.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.mapp)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.gms.maps.model.MarkerOptions marker = map[0].getMarkers().get(0);
        assertEquals("Laptop Repair", marker.getTitle());
        // The marker must sit exactly at the shop's coordinates, to within 1e-9.
        assertEquals(18.5308, marker.getPosition().latitude, 1e-9);
        assertEquals(73.8475, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void feedbackIsKeptWithTheUserAndReturnsHome() {
        open();
        pick(R.id.nav_feedback);
        assertEquals("Asha", text(activity, R.id.tv_name));
        ((TextView) activity.findViewById(R.id.et_submitprob)).setText("Quick and tidy repair");
        activity.findViewById(R.id.b_submit).performClick();
        StandIn.waitFor("the feedback answer", () -> screen() instanceof Home);
        assertEquals("Feedback has been given successfully", dialogMessage());
        // The first kept feedback is stored with the signed-in user's id, 1, and the text as
        // typed.
        JsonObject kept = call("standin/feedback", null, "").getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(1, kept.get("user_id").getAsInt());
        assertEquals("Quick and tidy repair", kept.get("feedback").getAsString());
    }

    @Test
    public void feedbackAndProfileFormsRefuseBadInput() {
        open();
        pick(R.id.nav_feedback);
        // Empty feedback is caught on screen before any call.
        activity.findViewById(R.id.b_submit).performClick();
        assertEquals(activity.getString(R.string.please_provide_feedback), dialogMessage());
        ((TextView) activity.findViewById(R.id.et_submitprob)).setText("   ");
        activity.findViewById(R.id.b_submit).performClick();
        StandIn.waitFor("the stand-in's refusal", () -> "Please write your feedback".equals(dialogMessage()));
        assertEquals(0, call("standin/feedback", null, "").getAsJsonArray("result").size());
        openEditProfile();
        ((TextView) activity.findViewById(R.id.et_email_registr)).setText("asha@example");
        activity.findViewById(R.id.b_update).performClick();
        assertEquals(activity.getString(R.string.please_enter_valid_email), dialogMessage());
        ((TextView) activity.findViewById(R.id.et_email_registr)).setText("asha@example.com");
        ((TextView) activity.findViewById(R.id.et_firstName)).setText("");
        activity.findViewById(R.id.b_update).performClick();
        assertEquals(activity.getString(R.string.please_enter_full_name), dialogMessage());
        // Neither refused profile update reached the server: the stored email is unchanged.
        assertEquals("customer@example.com", call("profile", session.getUser().getToken(), "user_type=user").getAsJsonObject("result").get("email").getAsString());
    }

    /**
     * The header tap opens Profile, which fills name, mobile, email, address and picture from the
     * server.
     */
    @Test
    public void profileOpensFromTheDrawerHeader() {
        open();
        nav().getHeaderView(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof Profile);
        StandIn.waitFor("the profile", () -> text(activity, R.id.tv_firstName).equals("Asha"));
        assertEquals("9876543210", text(activity, R.id.tv_mobile_profile));
        assertEquals("customer@example.com", text(activity, R.id.tv_email_profile));
        assertEquals("12 MG Road, Pune", text(activity, R.id.tv_address_profile));
        settle("the profile picture", () -> width(activity.findViewById(R.id.iv_profile)) == 90);
    }

    @Test
    public void editProfileSavesNameAndPictureAndKeepsTheAddress() throws Exception {
        openEditProfile();
        assertEquals("12 MG Road, Pune", text(activity, R.id.et_address_l1));
        ((TextView) activity.findViewById(R.id.et_firstName)).setText("Asha Devi");
        // Granted only now, before the edit picture tap starts CameraActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
        activity.findViewById(R.id.iv_edit_profile).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picture = pickPicture(camera);
        shadowOf(activity).receiveResult(camera, 2, picture);
        ImageView header = nav().getHeaderView(0).findViewById(R.id.iv_profilePicture);
        settle("the old header picture", () -> width(header) == 100);
        // The header drawable before saving, so a reloaded picture can be told apart by identity
        // while its width stays the same.
        Drawable before = header.getDrawable();
        activity.findViewById(R.id.b_update).performClick();
        StandIn.waitFor("the saved profile", () -> screen() instanceof Profile);
        assertEquals("Asha Devi", text(nav().getHeaderView(0), R.id.tv_user_name));
        settle("the new header picture", () -> header.getDrawable() != before && width(header) == 100);
        assertEquals("Asha Devi", session.getUser().getFirstName());
        StandIn.waitFor("the profile again", () -> text(activity, R.id.tv_firstName).equals("Asha Devi"));
        assertEquals("12 MG Road, Pune", text(activity, R.id.tv_address_profile));
        JsonObject profile = call("profile", session.getUser().getToken(), "user_type=user").getAsJsonObject("result");
        String stored = profile.get("profile_picture").getAsString();
        // The stored picture name starts with upload.
        assertTrue(stored, stored.startsWith("upload"));
        // Lat and long compared as one string, 18.5204/73.8567, while the address stays as it was.
        assertEquals("18.5204/73.8567", profile.get("lat").getAsString() + "/" + profile.get("long").getAsString());
    }

    @Test
    public void backClosesTheDrawerThenAsksToExit() {
        open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        navigationButton().performClick();
        slide();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        slide();
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // The dialog left by start, the closed greeting, so the next back must show a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit != before && exit.isShowing());
        assertEquals(activity.getString(R.string.exit_app_message), ((TextView) exit.findViewById(R.id.tv_message)).getText().toString());
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void greetingShowsOncePerRun() {
        StandIn.signIn("user", "customer@example.com", "customer123");
        // A local controller, separate from the field, since open is not used here.
        org.robolectric.android.controller.ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog greeting = ShadowDialog.getLatestDialog();
        assertEquals(com.dev.laptoprepair.util.Utilities.getInstance(controller.get()).getGreeting(),
                ((TextView) greeting.findViewById(R.id.tv_message)).getText().toString());
        greeting.findViewById(R.id.tv_yes).performClick();
        // Pausing and resuming after the greeting was closed does not show it again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(greeting.isShowing());
    }

    @Test
    public void pushMessagesPostNotificationsAndBroadcasts() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row holds user_type, type, the activity the notification opens, and the broadcast
        // action expected after it.
        String[][] pushes = {{"User", "User Request", StaffHome.class.getName(), "request_cancel"},
                {"Admin", "Task assign", StaffHome.class.getName(), "Task_assign"},
                {"user", "Request accepted", DashboardActivity.class.getName(), "accepted_completed"}};
        for (String[] push : pushes) {
            Map<String, String> data = new HashMap<>();
            data.put("user_type", push[0]);
            data.put("type", push[1]);
            data.put("title", "Laptop Repair");
            data.put("message", push[1] + ": request 7");
            // Cleared before each push so exactly one notification is seen for it.
            manager.cancelAll();
            service.onMessageReceived(new RemoteMessage(data));
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            assertEquals(1, posted.size());
            Notification notification = posted.get(0);
            assertEquals(push[1] + ": request 7", shadowOf(notification).getContentText());
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(push[2], opens.getComponent().getClassName());
            assertEquals(push[1], opens.getStringExtra("type"));
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // Only the latest broadcast is checked, since earlier pushes' broadcasts stay in the
            // list.
            assertEquals(push[3], sent.get(sent.size() - 1).getAction());
        }
        // A push holding only a message still opens DashboardActivity.
        Map<String, String> bare = new HashMap<>();
        bare.put("message", "Your order has shipped");
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(bare));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(DashboardActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void adsStayEmptyAndScreensStillWork() {
        open();
        android.view.ViewGroup slot = activity.findViewById(R.id.rlad);
        assertTrue(slot.getChildAt(0) instanceof com.inmobi.ads.InMobiBanner);
        // The banner fills the ad slot at height 50, and the interstitial never becomes ready.
        assertEquals(50, slot.getChildAt(0).getLayoutParams().height);
        assertFalse(activity.interstitialAd.isReady());
        pick(R.id.nav_aboutUs);
        android.view.ViewGroup fragmentSlot = screen().getView().findViewById(R.id.rlad);
        assertTrue(fragmentSlot.getChildAt(0) instanceof com.inmobi.ads.InMobiBanner);
        // The screen still loads its text while the ads stay empty.
        StandIn.waitFor("the about-us text", () -> text(activity, R.id.tv_aboutus).length() > 0);
    }

    @Test
    public void profileEditAndUpdateWaitForTheLoadedProfile() {
        open();
        nav().getHeaderView(0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The edit item tapped before the profile loads leaves Profile showing.
        shadowOf(activity).clickMenuItem(R.id.edit_profile);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof Profile);
        StandIn.waitFor("the profile", () -> text(activity, R.id.tv_firstName).equals("Asha"));
        shadowOf(activity).clickMenuItem(R.id.edit_profile);
        activity.getSupportFragmentManager().executePendingTransactions();
        ((TextView) activity.findViewById(R.id.et_firstName)).setText("Asha Devi");
        activity.findViewById(R.id.b_update).performClick();
        StandIn.waitFor("the profile in the form", () -> text(activity, R.id.et_email_registr).equals("customer@example.com"));
        JsonObject stored = call("profile", session.getUser().getToken(), "user_type=user").getAsJsonObject("result");
        // First name and address on the server are unchanged, so the update pressed before the
        // form was filled changed nothing stored.
        assertEquals("Asha 12 MG Road, Pune", stored.get("first_name").getAsString() + " " + stored.get("address").getAsString());
    }

    @Test
    public void answersThatComeAfterTheDeviceTurnsAreKept() {
        open();
        pick(R.id.nav_feedback);
        ((TextView) activity.findViewById(R.id.et_submitprob)).setText("Quick and tidy repair");
        activity.findViewById(R.id.b_submit).performClick();
        // The feedback answer arrives after the rotation and is still kept on the server.
        turn();
        assertEquals("Quick and tidy repair", call("standin/feedback", null, "").getAsJsonArray("result").get(0).getAsJsonObject().get("feedback").getAsString());
        openEditProfile();
        ((TextView) activity.findViewById(R.id.et_firstName)).setText("Asha Devi");
        activity.findViewById(R.id.b_update).performClick();
        turn();
        // The profile answer that arrives after the rotation still updates the session's user.
        assertEquals("Asha Devi", session.getUser().getFirstName());
    }

    @Test
    public void addFragmentWithRemoveSwapsTheScreenForTheNewOne() {
        open();
        BaseFragment home = (BaseFragment) screen();
        home.addFragmentWithRemove(R.id.containerdashboard, new ShareFeedback(), "ShareFeedback");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof ShareFeedback);
        // The old screen is removed rather than hidden, and back brings back that same instance.
        assertFalse(home.isAdded());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() == home && home.isAdded());
    }

    @Test
    public void locateMarksTheShopAgainWhenItsViewIsMadeAgain() {
        open();
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.containerdashboard, new Locate()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        fm.beginTransaction().replace(R.id.containerdashboard, new ShareFeedback()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // Back brings Locate's view back; its map must then hold exactly one marker, neither none
        // nor a duplicate.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.mapp)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map[0].getMarkers().size());
    }

    @Test
    public void categoryListKeepsItsOwnListWhenGivenItAgain() {
        List<com.dev.laptoprepair.dto.HomeDto.Result> rows = new com.google.gson.Gson().fromJson(call("categories", null, null), com.dev.laptoprepair.dto.HomeDto.class).getResult();
        com.dev.laptoprepair.Adaptor.CategoryListAdapter adapter = new com.dev.laptoprepair.Adaptor.CategoryListAdapter(rows, RuntimeEnvironment.getApplication(), null);
        // The caller's list is changed and passed back to update; the adapter's count follows it
        // to 3, and the caller's list stays at 3 entries.
        rows.remove(3);
        adapter.update(rows);
        assertEquals(3, adapter.getItemCount());
        assertEquals(3, rows.size());
    }

    // Turns the device while an answer is coming, and waits for that answer.
    private void turn() {
        // recreate tears the activity down and builds a new one, so activity must be read again.
        controller.recreate();
        activity = controller.get();
        // Waits until StandIn reports no request pending.
        StandIn.waitFor("the answer", () -> !StandIn.loading());
    }

    private void open() {
        // Signs in only when no user is stored, so a test may set up its own session first.
        if (session.getUser() == null) StandIn.signIn("user", "customer@example.com", "customer123");
        // A null intent starts the dashboard as a plain launch.
        start(null);
    }

    // Starts the dashboard and, as a user would, closes the greeting it shows first.
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        activity = controller.get();
        // Half a second lets the greeting appear; the latest dialog is taken to be it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
    }

    private void openEditProfile() {
        // Opens the dashboard only if no test step has yet.
        if (activity == null) open();
        nav().getHeaderView(0).performClick();
        StandIn.waitFor("the profile", () -> text(activity, R.id.tv_firstName).equals("Asha"));
        // The edit menu item is tapped only after the profile has loaded, since an earlier tap
        // leaves Profile showing.
        shadowOf(activity).clickMenuItem(R.id.edit_profile);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof EditProfile);
        StandIn.waitFor("the profile in the form", () -> text(activity, R.id.et_email_registr).equals("customer@example.com"));
    }

    // Picks a picture through CameraActivity's gallery path and gives back the result it sets.
    private Intent pickPicture(Intent camera) throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A PNG from the test resources, copied to the cache as the picked file.
        try (InputStream in = getClass().getResourceAsStream("/backend/images/data_recovery.png")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        CameraActivity chooser = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The second chooser entry, position 1, starts the gallery request, answered here with the
        // copied file.
        Intent gallery = shadowOf(chooser).getNextStartedActivityForResult().intent;
        shadowOf(chooser).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(source)));
        // CameraActivity passes the picture back with result code 2.
        assertEquals(2, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent();
    }

    // Runs the drawer's slide for a second: Robolectric draws no frames, and drawing is what moves it on.
    private void slide() {
        // 60 steps of 16 ms, about one second of frames.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    private NavigationView nav() {
        return activity.findViewById(R.id.nav_view);
    }

    // Picks a drawer item and waits while the screen it opens shows a loader.
    private void pick(int item) {
        nav().getMenu().performIdentifierAction(item, 0);
        // Waits while StandIn reports a pending request.
        StandIn.waitFor("the screen's answers", () -> !StandIn.loading());
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerdashboard);
    }

    /**
     * The toolbar's first ImageButton child is its navigation button; an AssertionError when there
     * is none.
     */
    private ImageButton navigationButton() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_dashboard);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return (ImageButton) toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    private String dialogMessage() {
        // Only the latest dialog is read, showing or not; with no dialog shown at all this throws.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static String text(Object parent, int id) {
        // The parent must be a View or an Activity; anything else fails the cast.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    // Width of the bitmap a view shows, once Picasso has put a loaded one there.
    private static int width(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // Picasso sets its own BitmapDrawable subclass, so a plain BitmapDrawable, such as a
        // layout image, counts as not loaded and gives -1.
        return drawable instanceof BitmapDrawable && drawable.getClass() != BitmapDrawable.class
                ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    // Also runs the clock on: Picasso hands over its results in timed batches.
    private static void settle(String what, BooleanSupplier condition) {
        // The clock moves 250 ms before each check, so batched image results are handed over
        // between checks.
        StandIn.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    // Asks the stand-in directly (path under the web service directory, form body), to check its data.
    private static JsonObject call(String path, String token, String form) {
        // A null token is passed as is, for paths that take none.
        return StandIn.api(path, token, form);
    }
}

/*
 * Drives the engineer's side of the app: StaffHome's request list, request and task details,
 * invoices, notifications, profile, the location service and log out. Each step is checked on
 * screen and against the backend. setUp signs in as the seed engineer, keeps the token for call,
 * starts StaffHome and waits for the first page of requests, so every test begins from that list.
 * Screens load on other threads, so checks go through waitRows, waitTasks, waitNotifications and
 * StandIn.waitFor, which compare the shown rows of recyclerView_myrequest, an id the list screens
 * share, with expected "text|status" strings. The tall h2000dp screen lets every row these tests
 * expect be laid out at once, because the helpers read only laid-out children.
 */
package com.dev.laptoprepair.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.SplashActivity;
import com.dev.laptoprepair.StandIn;
import com.dev.laptoprepair.service.SelfLocationUpdate2;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

// The engineer's jobs, from StaffHome as the splash opens it for a signed-in engineer.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StaffTest {
    // The addresses of seed requests 101-106 in requests.json (engineer 2 is also given requests 1-3).
    private static final String PARK = "5 Koregaon Park, Pune", BANER = "8 Baner Road, Pune", AUNDH = "3 Aundh Road, Pune", BUS = "Near the bus stand";
    /**
     * rows() keeps only rows whose address is in this list, so requests 1-3 and any made by
     * newRequests never disturb a waitRows comparison.
     */
    private static final List<String> SEEDS = Arrays.asList(PARK, BANER, AUNDH, BUS, "3 Park Street, Mumbai", "9 Camp Road, Pune");
    /**
     * Each entry is "title|status" as waitTasks compares them, in the order the task list shows;
     * the cancel and start tests treat the first as task 2 and the second as task 1.
     */
    private static final String[] TASKS = {"Replace hard disk at Baner branch|In process", "Install antivirus on office laptops|Pending", "Monthly service report|Completed"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the rotation test can recreate the activity; home must then be read again from it.
     */
    private ActivityController<StaffHome> controller;
    private StaffHome home;
    /**
     * The engineer's token from setUp, sent by call with every direct request.
     */
    private String token;

    @Before
    public void setUp() {
        StandIn.reset();
        // The session is filled before StaffHome is built, so the screen starts signed in as the
        // engineer.
        token = StandIn.signIn("staff_member", "engineer@example.com", "engineer123").getToken();
        controller = Robolectric.buildActivity(StaffHome.class).setup();
        home = controller.get();
        // The first page must show these four seed requests in this order; the other two seed
        // addresses must not appear on it.
        waitRows("the first page", BUS + "|Pending", BANER + "|In process", PARK + "|Pending", AUNDH + "|Completed by engineer");
    }

    // 1
    @Test
    public void homeShowsHeaderMenuBadgesGpsPromptAndTheListANotificationNames() {
        // The header shows the engineer's first name, and the menu badges count two requests and
        // two notifications.
        assertEquals("Ravi", text(R.id.tv_user_name));
        StandIn.waitFor("the badges", () -> menu().equals(Arrays.asList("My Requests 2", "Notifications 2", "Tasks", "Log out")));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Started again with GPS off and the "Task assign" type extra, StaffHome opens on the task
        // list and asks for GPS.
        home = Robolectric.buildActivity(StaffHome.class, new Intent(app, StaffHome.class).putExtra("type", "Task assign")).setup().get();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("StaffTaskList"));
        AlertDialog gps = null;
        // The prompt is the last showing AlertDialog among the dialogs shown so far.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) gps = (AlertDialog) dialog;
        }
        assertEquals("Please enable GPS ?", ((TextView) gps.findViewById(android.R.id.message)).getText().toString());
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its positive button opens the system's location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    // 2
    @Test
    public void requestListFiltersByStatusAndDateRangeAndReloadsOnBroadcast() {
        ((Spinner) home.findViewById(R.id.sp_status_filter)).setSelection(1);
        // Status position 1 keeps only the pending requests.
        waitRows("pending ones", BUS + "|Pending", PARK + "|Pending");
        // pickDate's month is zero-based, so 4 is May; this from date still keeps both pending
        // rows.
        pickDate(R.id.tv_from_date, 2024, 4, 2);
        waitRows("from 2 May to today", BUS + "|Pending", PARK + "|Pending");
        pickDate(R.id.tv_to_date, 2024, 4, 11);
        // Adding the end date drops the bus stand request, leaving only the PARK one.
        waitRows("2 to 11 May", PARK + "|Pending");
        // The broadcast reloads the list with the dates cleared while the status filter stays, so
        // both pending rows return.
        home.sendBroadcast(new Intent("request_cancel"));
        waitRows("the reload without dates", BUS + "|Pending", PARK + "|Pending");
    }

    // 3
    @Test
    public void acceptFromRowAndFromDetail() {
        // tv_complete on a pending row accepts it, moving request 104 to In process.
        row(BUS).findViewById(R.id.tv_complete).performClick();
        waitRows("104 accepted", BUS + "|In process", BANER + "|In process", PARK + "|Pending", AUNDH + "|Completed by engineer");
        // A row with no next step sends its own status, not the one of the row tapped before.
        row(AUNDH).findViewById(R.id.tv_complete).performClick();
        // The server refuses this status change, the refusal shows as a toast, and the row keeps
        // its status.
        StandIn.waitFor("103 left as it is", () -> "A completed_by_staff request can't be set to completed_by_staff".equals(ShadowToast.getTextOfLatestToast()));
        // Tapping the row body opens the detail, whose button reads Accept for a pending request.
        row(PARK).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail", () -> text(R.id.tv_name).equals("Asha") && text(R.id.b_accept).equals("Accept"));
        home.findViewById(R.id.b_accept).performClick();
        waitRows("back on the list", BUS + "|In process", BANER + "|In process", PARK + "|In process", AUNDH + "|Completed by engineer");
        // Both accepts reached the server as inprocess.
        for (String id : new String[]{"101", "104"}) assertEquals("inprocess", requestStatus(id));
    }

    // 4
    @Test
    public void cancelRequestNeedsConfirmAndRemark() {
        // Canceling takes two dialogs: a confirmation first, then a remark.
        row(PARK).findViewById(R.id.tv_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel reqeust?", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        // An empty remark is refused with a message while the dialog stays open, so the same
        // dialog is filled and confirmed next.
        remark.findViewById(R.id.tv_yes).performClick();
        assertEquals("Please add remark.", message());
        ((EditText) remark.findViewById(R.id.et_add_remark)).setText("  Customer asked to come next week ");
        // A remark padded with spaces is accepted; the row leaves the list and the server shows
        // request 101 canceled.
        remark.findViewById(R.id.tv_yes).performClick();
        waitRows("the row removed", BUS + "|Pending", BANER + "|In process", AUNDH + "|Completed by engineer");
        assertEquals("canceled", requestStatus("101"));
    }

    // 5
    @Test
    public void requestDetailShowsCustomerRequestAndInvoice() {
        // Pending request 101 shows its customer and request fields, a Locate button and no
        // invoice card.
        row(PARK).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail of 101", () -> text(R.id.tv_name).equals("Asha"));
        assertEquals(Arrays.asList("9876543210", PARK, "10:00 AM - 12:00 PM", "Screen flickers", "The screen flickers when the lid moves.", "2024-05-04"),
                Arrays.asList(text(R.id.tv_mobile), text(R.id.tv_address), text(R.id.tv_time), text(R.id.tv_about), text(R.id.tv_description), text(R.id.tv_date)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.b_locate).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.card_view).getVisibility());
        home.onBackPressed();
        waitRows("the list again", BUS + "|Pending", BANER + "|In process", PARK + "|Pending", AUNDH + "|Completed by engineer");
        // Request 103, completed by the engineer, shows its invoice total instead, with the Accept
        // button hidden.
        row(AUNDH).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the invoice of 103", () -> text(R.id.tv_invoce_total).equals("1200.00"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.b_accept).getVisibility());
    }

    // 6
    @Test
    public void invoiceThenComplete() {
        // For an in-process request the detail button reads Complete, and tapping it opens the
        // invoice form.
        row(BANER).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the Complete button", () -> text(R.id.b_accept).equals("Complete"));
        home.findViewById(R.id.b_accept).performClick();
        // Idling lets the form appear before its Continue button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.b_continue).performClick();
        // Continue with no item rows is refused with a message.
        assertEquals("Please add a Item.", message());
        // Three empty item rows are added, then filled below.
        for (int i = 0; i < 3; i++) home.findViewById(R.id.b_add).performClick();
        LinearLayout rows = home.findViewById(R.id.ll_input);
        // An amount of "." counts as zero in the total, so 0 + 2450 + 300.5 gives 2750.50.
        fill(rows.getChildAt(0), "Screws", ".");
        fill(rows.getChildAt(1), "RAM 8 GB", "2450");
        fill(rows.getChildAt(2), "Labour", "300.5");
        assertEquals("2750.50  Rs.", text(R.id.tv_total));
        // Removing the labour row brings the total back to 2450.00.
        rows.getChildAt(2).findViewById(R.id.iv_remove).performClick();
        assertEquals("2450.00  Rs.", text(R.id.tv_total));
        // Continue completes request 102. The server then holds only the RAM row, with its amount
        // written to two decimals, so the row whose amount is "." was not sent.
        home.findViewById(R.id.b_continue).performClick();
        waitRows("back on the list", BUS + "|Pending", BANER + "|Completed by engineer", PARK + "|Pending", AUNDH + "|Completed by engineer");
        JsonObject detail = call("request-detail", "request_id=102&user_type=staff_member").getAsJsonObject("result");
        assertEquals("completed_by_staff", detail.get("request_status").getAsString());
        assertEquals("[{\"item_name\":\"RAM 8 GB\",\"amount\":\"2450.00\"}]", detail.get("request_item").toString());
    }

    // 7
    @Test
    public void locateStartsMapsFromMyPosition() {
        // With permissions granted but no known position, Locate only shows a toast.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        row(PARK).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail of 101", () -> text(R.id.tv_name).equals("Asha"));
        home.findViewById(R.id.b_locate).performClick();
        assertEquals("Current Location not found.", ShadowToast.getTextOfLatestToast());
        // Once a GPS fix exists, Locate opens a maps intent from that position to request 101's
        // coordinates, addressed to the maps app's package.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location(18.5089, 73.8259));
        home.findViewById(R.id.b_locate).performClick();
        Intent maps = shadowOf(home).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=18.5089,73.8259&daddr=18.5204,73.8567", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        home.onBackPressed();
        waitRows("the list again", BUS + "|Pending", BANER + "|In process", PARK + "|Pending", AUNDH + "|Completed by engineer");
        // Request 104 shows no Locate button.
        row(BUS).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail of 104", () -> text(R.id.tv_about).equals("No sound"));
        assertEquals(View.GONE, home.findViewById(R.id.b_locate).getVisibility());
    }

    @Test
    public void acceptOfARequestCanceledMeanwhileIsRefused() {
        // The request is canceled on the server first, so the list still shows it Pending and the
        // tap sends a change the server refuses.
        call("staff/accept_cancel_request", "request_id=104&status=canceled&comment=double booked");
        row(BUS).findViewById(R.id.tv_complete).performClick();
        StandIn.waitFor("the refusal", () -> "A canceled request can't be set to inprocess".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void laterPagesKeepThePickedDateRange() {
        // Ten requests dated today fill exactly one page once the from date is set to today.
        newRequests(10, "21 FC Road, Pune");
        Calendar today = Calendar.getInstance();
        pickDate(R.id.tv_from_date, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        StaffRequestList list = (StaffRequestList) home.getSupportFragmentManager().findFragmentByTag("StaffRequestList");
        RecyclerView requests = home.findViewById(R.id.recyclerView_myrequest);
        // Waits for the first page of ten with no loader showing.
        StandIn.waitFor("today's first page", () -> !StandIn.loading() && requests.getAdapter().getItemCount() == 10);
        requests.scrollBy(0, 2000);
        // The scroll asks for a second page. The wait ends once no loader shows and either loading
        // has stopped or the count has changed; the count must still be 10, since the range holds
        // no more requests.
        StandIn.waitFor("the second page's answer", () -> !StandIn.loading() && (!list.isLoading || requests.getAdapter().getItemCount() != 10));
        assertEquals(10, requests.getAdapter().getItemCount());
    }

    // 8
    @Test
    public void taskListShowsMyTasksAndReloadsOnBroadcast() {
        openTasks();
        // The toolbar title is read through StaffHome's static mTitle.
        assertEquals("TASK", StaffHome.mTitle.getText().toString());
        // Task dates show as two-digit day, month name and year; the text is trimmed before
        // comparing.
        assertEquals("08 May,2024", ((TextView) listRow(0).findViewById(R.id.tv_date)).getText().toString().trim());
        // The third task shows an empty priority.
        assertEquals("", ((TextView) listRow(2).findViewById(R.id.tv_priority)).getText().toString());
        // Task 2 is completed on the server, and the Task_assign broadcast must reload the list to
        // show it.
        call("staff/change-task-status", "task_id=2&status=completed");
        home.sendBroadcast(new Intent("Task_assign"));
        waitTasks("the reload", "Replace hard disk at Baner branch|Completed", TASKS[1], TASKS[2]);
    }

    // 9
    @Test
    public void startTaskFromRowThenCompleteFromDetail() {
        openTasks();
        // tv_start on the second row starts task 1.
        listRow(1).findViewById(R.id.tv_start).performClick();
        waitTasks("task 1 started", TASKS[0], "Install antivirus on office laptops|In process", TASKS[2]);
        listRow(1).findViewById(R.id.ll_top).performClick();
        // Once a task is in process, its detail button reads Complete.
        StandIn.waitFor("the Complete button", () -> text(R.id.b_start).equals("Complete"));
        home.findViewById(R.id.b_start).performClick();
        waitTasks("task 1 completed", TASKS[0], "Install antivirus on office laptops|Completed", TASKS[2]);
        // The server refuses to take a completed task back to inprocess.
        assertEquals("A completed task can't be set to inprocess", message("staff/change-task-status", "task_id=1&status=inprocess"));
    }

    // 10
    @Test
    public void cancelTaskFromDetailAsksForARemark() {
        openTasks();
        // Task 2 is already in process, so its detail shows Complete.
        listRow(0).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail", () -> text(R.id.b_start).equals("Complete"));
        // Canceling from the detail asks to confirm, then asks for a remark, which may not be
        // empty.
        home.findViewById(R.id.b_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.tv_yes).performClick();
        assertEquals("Please add remark.", message());
        ((EditText) remark.findViewById(R.id.et_add_remark)).setText("Disk not delivered yet");
        remark.findViewById(R.id.tv_yes).performClick();
        // The canceled task leaves the list, and the server shows it canceled.
        waitTasks("task 2 gone", TASKS[1], TASKS[2]);
        assertEquals("canceled", taskStatus("2"));
        // Canceling from the row takes only the confirmation, and task 1 leaves the list as well.
        listRow(0).findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitTasks("task 1 gone", TASKS[2]);
    }

    @Test
    public void taskDatePickedOfflineEmptiesTheShownList() {
        openTasks();
        // With no active network, picking a date clears the shown list instead of keeping the old
        // rows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pickDate(R.id.tv_from_date, 2024, 4, 2);
        waitTasks("no rows left");
    }

    // A status change and a cancel from a task's detail, each answered after a rotation.
    @Test
    public void taskDetailAnswersAfterARotationAreDropped() {
        openTasks();
        listRow(1).findViewById(R.id.ll_top).performClick();
        // The wait also needs the loader gone, so the detail's own request has finished before
        // Start is tapped.
        StandIn.waitFor("the detail", () -> text(R.id.tv_tasktitle).equals("Install antivirus on office laptops") && !StandIn.loading());
        home.findViewById(R.id.b_start).performClick();
        // The activity is recreated straight after the tap, so the answer is handled after the
        // rotation; the server must still show task 1 in process, and the new activity must list
        // it.
        controller.recreate();
        home = controller.get();
        StandIn.waitFor("task 1 started", () -> !StandIn.loading() && taskStatus("1").equals("inprocess"));
        clickMenu(2);
        waitTasks("my tasks", TASKS[0], "Install antivirus on office laptops|In process", TASKS[2]);
        listRow(0).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail", () -> text(R.id.b_start).equals("Complete") && !StandIn.loading());
        home.findViewById(R.id.b_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_add_remark)).setText("Disk not delivered yet");
        remark.findViewById(R.id.tv_yes).performClick();
        // The same holds for the cancel: the activity is recreated right after the remark is
        // confirmed, and the server must still end with task 2 canceled.
        controller.recreate();
        StandIn.waitFor("task 2 canceled", () -> !StandIn.loading() && taskStatus("2").equals("canceled"));
    }

    // 11
    @Test
    public void taskDetailShowsTheTask() {
        openTasks();
        listRow(1).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail", () -> text(R.id.tv_tasktitle).equals("Install antivirus on office laptops"));
        // Task 1 is still pending, so its detail shows its dates, priority and description with
        // Start and Cancel.
        assertEquals(Arrays.asList("2024-05-04", "2024-05-05", "high", "Install and update the antivirus on the 12 laptops of the Kothrud office.", "Start", "Cancel"),
                Arrays.asList(text(R.id.tv_startdate), text(R.id.tv_expirydate), text(R.id.tv_priority), text(R.id.tv_description), text(R.id.b_start), text(R.id.b_cancel)));
        // Task 4 is not this engineer's, so the server refuses its detail.
        assertEquals("This task is not yours", message("task-detail", "task_id=4&user_type=staff_member"));
    }

    // 12
    @Test
    public void notificationsComeTenAPageOpenTheirRequestOrTaskAndAreMarkedRead() {
        // Nine new requests each add an unread notification, for requests 107 to 115.
        newRequests(9, "12 MG Road, Pune");
        List<String> rows = new ArrayList<>();
        // Inserting each at the front puts 115 first. The three seed notifications follow, making
        // twelve rows over two pages, each row once.
        for (int id = 107; id <= 115; id++) rows.add(0, "New request #" + id + ": No display|unread");
        rows.addAll(Arrays.asList("A new repair request (battery not charging) is assigned to you|read",
                "A new task (install antivirus on office laptops) is assigned to you|unread", "A new repair request (screen flickers) is assigned to you|unread"));
        clickMenu(1);
        waitNotifications("both pages, newest first, each once", rows.toArray(new String[0]));
        // Row 11, the notification for request 101, opens that request, and the unread count drops
        // from 11 to 10.
        listRow(11).performClick();
        StandIn.waitFor("request 101", () -> text(R.id.tv_about).equals("Screen flickers"));
        StandIn.waitFor("ten unread left", () -> call("staff/notification-count", "").get("result").getAsInt() == 10);
        home.onBackPressed();
        // Back on the list, that notification is now drawn as read.
        rows.set(11, "A new repair request (screen flickers) is assigned to you|read");
        waitNotifications("101's marked read", rows.toArray(new String[0]));
        // Row 10, the task notification, opens task 1 and leaves nine unread.
        listRow(10).performClick();
        StandIn.waitFor("task 1", () -> text(R.id.tv_tasktitle).equals("Install antivirus on office laptops"));
        StandIn.waitFor("nine unread left", () -> call("staff/notification-count", "").get("result").getAsInt() == 9);
        // The home button returns to the list, and the menu badges update: eleven requests
        // including the nine new ones, and nine notifications.
        shadowOf(home).clickMenuItem(android.R.id.home);
        StandIn.waitFor("the badge down", () -> menu().equals(Arrays.asList("My Requests 11", "Notifications 9", "Tasks", "Log out")));
    }

    @Test
    public void editProfileWithoutItsProfileSavesNothing() {
        // The profile is opened while the session is still valid.
        home.findViewById(R.id.ll_profile).performClick();
        StandIn.waitFor("the profile", () -> text(R.id.tv_firstName).equals("Ravi"));
        // Logging out on the server ends the token while the app still holds it.
        call("logout", "");
        shadowOf(home).clickMenuItem(R.id.edit_profile_staff);
        // Opening the edit form then shows the session-ended message.
        StandIn.waitFor("the refusal", () -> "Your session has ended, please sign in again".equals(message()));
        ((EditText) home.findViewById(R.id.et_firstName)).setText("Ravi");
        ((EditText) home.findViewById(R.id.et_address_l1)).setText("14 Brigade Road, Bengaluru");
        home.findViewById(R.id.b_update).performClick();
        // Submitting the form anyway must end with the server_error message and no loader left
        // showing.
        StandIn.waitFor("the message", () -> app.getString(R.string.server_error).equals(message()) && !StandIn.loading());
    }

    // 13
    @Test
    public void profileShowsMyAccount() {
        home.findViewById(R.id.ll_profile).performClick();
        StandIn.waitFor("the profile", () -> text(R.id.tv_firstName).equals("Ravi"));
        // The profile shows the engineer's mobile, email and address.
        assertEquals(Arrays.asList("9123456780", "engineer@example.com", "45 FC Road, Pune"),
                Arrays.asList(text(R.id.tv_mobile_profile), text(R.id.tv_email_profile), text(R.id.tv_address_profile)));
    }

    // 14
    @Test
    public void editProfileGeocodesTheAddressAndUploadsPictures() throws Exception {
        // Camera permission is granted with the location ones, so the picture buttons start
        // CameraActivity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        home.findViewById(R.id.ll_profile).performClick();
        StandIn.waitFor("the profile", () -> text(R.id.tv_firstName).equals("Ravi"));
        shadowOf(home).clickMenuItem(R.id.edit_profile_staff);
        StandIn.waitFor("the form", () -> text(R.id.et_firstName).equals("Ravi"));
        // Both the profile picture and the photo id are supplied through photo.
        photo(R.id.iv_edit_profile);
        photo(R.id.btn_photo_id);
        ((EditText) home.findViewById(R.id.et_address_l1)).setText("7 Nowhere Lane, Atlantis");
        // An address that can't be geocoded is refused with a message.
        home.findViewById(R.id.b_update).performClick();
        StandIn.waitFor("the refusal", () -> "Please enter valid address".equals(message()));
        ((EditText) home.findViewById(R.id.et_firstName)).setText("Ravi Shankar");
        ((EditText) home.findViewById(R.id.et_address_l1)).setText("14 Brigade Road, Bengaluru");
        // With a geocodable address and a new first name, the update succeeds: the header shows
        // the new name and a toast confirms it.
        home.findViewById(R.id.b_update).performClick();
        StandIn.waitFor("the header", () -> text(R.id.tv_user_name).equals("Ravi Shankar"));
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());
        JsonObject profile = call("profile", "user_type=staff_member").getAsJsonObject("result");
        // The server keeps the name, the address with its geocoded latitude and longitude, the
        // unchanged email, and two uploaded file names starting with "upload".
        assertEquals(Arrays.asList("Ravi Shankar", "14 Brigade Road, Bengaluru", "12.9716", "77.5946", "engineer@example.com"),
                Arrays.asList(profile.get("first_name").getAsString(), profile.get("address").getAsString(), profile.get("lat").getAsString(),
                        profile.get("long").getAsString(), profile.get("email").getAsString()));
        assertTrue(profile.get("profile_picture").getAsString().startsWith("upload"));
        assertTrue(profile.get("photo_id").getAsString().startsWith("upload"));
    }

    // 15
    @Test
    public void locationServiceSendsEachPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // StaffHome started the location service during setUp; here the service is set up and fed
        // one position.
        assertEquals(SelfLocationUpdate2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.setupService(SelfLocationUpdate2.class);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location(18.5167, 73.8563));
        // The position is read back from the engineer's profile until both coordinates match.
        StandIn.waitFor("the position kept", () -> {
            JsonObject me = call("profile", "user_type=staff_member").getAsJsonObject("result");
            return me.has("position_lat") && me.get("position_lat").getAsString().equals("18.5167") && me.get("position_long").getAsString().equals("73.8563");
        });
    }

    // 16
    @Test
    public void logOutStopsTheServiceAndReturnsToSplash() {
        // Menu position 3 is Log out.
        clickMenu(3);
        StandIn.waitFor("the sign-out", home::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logging out starts SplashActivity, stops the location service, clears the session's
        // login and user, and makes the server reject the old token.
        assertEquals(SelfLocationUpdate2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        AppSession session = new AppSession(app);
        assertFalse(session.isLogin());
        assertNull(session.getUser());
        assertEquals("Your session has ended, please sign in again", message("staff/request-count", ""));
    }

    // Requests of the seed customer, which the stand-in gives to this engineer.
    private static void newRequests(int count, String address) {
        // Signs in as the seed customer without a token to obtain one, then creates count requests
        // with it; spaces in the address become '+' for the form body.
        String customer = StandIn.api("login", null, "email=customer%40example.com&password=customer123&user_type=user")
                .getAsJsonObject("result").get("token").getAsString();
        for (int i = 0; i < count; i++) {
            StandIn.api("create-request", customer, "problem=No+display&mobile_number=9876543210&address=" + address.replace(' ', '+') + "&state_id=1&city_id=2");
        }
    }

    private void clickMenu(int position) {
        ListView menu = home.findViewById(R.id.lv_menu_list);
        // performItemClick takes the row's view, so only laid-out menu rows can be clicked this
        // way.
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    private List<String> menu() {
        ListView menu = home.findViewById(R.id.lv_menu_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView badge = menu.getChildAt(i).findViewById(R.id.tv_menu_notification);
            // Each row becomes its name plus, when the badge is visible, a space and the badge
            // text, for example "My Requests 2".
            rows.add(((TextView) menu.getChildAt(i).findViewById(R.id.tv_menu_item_name)).getText() + (badge.getVisibility() == View.VISIBLE ? " " + badge.getText() : ""));
        }
        return rows;
    }

    private void openTasks() {
        // Menu position 2 opens the tasks, which must show the three seed tasks.
        clickMenu(2);
        waitTasks("my tasks", TASKS);
    }

    private void pickDate(int field, int year, int month, int day) {
        // add_req opens the filter dialog; its date field then opens a DatePickerDialog, which is
        // set and confirmed here, with the month zero-based.
        shadowOf(home).clickMenuItem(R.id.add_req);
        ShadowDialog.getLatestDialog().findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void fill(View row, String name, String amount) {
        ((EditText) row.findViewById(R.id.et_itemname)).setText(name);
        ((EditText) row.findViewById(R.id.et_itemamount)).setText(amount);
    }

    // Takes a picture through CameraActivity as the button asks for it.
    private void photo(int button) throws Exception {
        home.findViewById(button).performClick();
        // The button must start CameraActivity for a result; that same intent is answered below.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The picture is a small file in the app's cache; its path goes back under "image" with
        // result code 2.
        File picture = File.createTempFile("IMG_", ".jpg", app.getCacheDir());
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(home).receiveResult(camera, 2, new Intent().putExtra("image", picture.getPath()));
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private View listRow(int position) {
        // Only laid-out children are reachable, so position counts among the rows currently on
        // screen.
        return ((RecyclerView) home.findViewById(R.id.recyclerView_myrequest)).getChildAt(position);
    }

    private View row(String address) {
        RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the row's tv_address exactly, and fails the test when no shown row has that
            // address.
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_address)).getText().toString().equals(address)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + address);
    }

    // The shown rows of the list, "<text of the first id>|<text of the second id>", keeping only those taken.
    private List<String> rows(int first, int second, boolean seedsOnly) {
        RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
        List<String> rows = new ArrayList<>();
        // A missing or hidden list, such as while a detail is shown, gives an empty result, so
        // waits keep polling instead of failing.
        for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            String key = ((TextView) list.getChildAt(i).findViewById(first)).getText().toString();
            // The first text decides whether a row is kept when seedsOnly is set; the second text
            // is appended after a "|".
            if (!seedsOnly || SEEDS.contains(key)) rows.add(key + "|" + ((TextView) list.getChildAt(i).findViewById(second)).getText());
        }
        return rows;
    }

    private void waitRows(String what, String... expected) {
        // Request rows are compared by address and status, seed requests only.
        StandIn.waitFor(what + " " + Arrays.asList(expected), () -> rows(R.id.tv_address, R.id.tv_status, true).equals(Arrays.asList(expected)));
    }

    private void waitTasks(String what, String... expected) {
        // Task rows are compared by title and status, all of them.
        StandIn.waitFor(what + " " + Arrays.asList(expected), () -> rows(R.id.tv_task, R.id.tv_status, false).equals(Arrays.asList(expected)));
    }

    private void waitNotifications(String what, String... expected) {
        StandIn.waitFor(what, () -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
            List<String> rows = new ArrayList<>();
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // A notification counts as read when its background is the app_gray_ color; any
                // other color counts as unread.
                int color = ((ColorDrawable) list.getChildAt(i).findViewById(R.id.ll_bg).getBackground()).getColor();
                rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_notification_title)).getText()
                        + (color == ContextCompat.getColor(home, R.color.app_gray_) ? "|read" : "|unread"));
            }
            return rows.equals(Arrays.asList(expected));
        });
    }

    private String text(int id) {
        View view = home.findViewById(id);
        // A missing view gives "", so a wait's condition stays false instead of throwing.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    // The message of the latest dialog.
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // No dialog, or no message view in it, gives "".
        return message == null ? "" : ((TextView) message).getText().toString();
    }

    private String requestStatus(String id) {
        // The status comes from the server's detail as the engineer sees it.
        return call("request-detail", "user_type=staff_member&request_id=" + id).getAsJsonObject("result").get("request_status").getAsString();
    }

    private String taskStatus(String id) {
        return call("task-detail", "task_id=" + id + "&user_type=staff_member").getAsJsonObject("result").get("task_status").getAsString();
    }

    private String message(String path, String form) {
        // Returns the message field of the server's answer, which the tests use to read refusals.
        return call(path, form).get("message").getAsString();
    }

    // The stand-in's answer to a call made with this engineer's token.
    private JsonObject call(String path, String form) {
        // Sends setUp's token, so the server answers as this engineer.
        return StandIn.api(path, token, form);
    }
}

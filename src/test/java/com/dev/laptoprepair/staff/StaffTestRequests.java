package com.dev.laptoprepair.staff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.StandIn;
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

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The engineer's repair requests: list, accept, cancel, detail, invoice, navigation.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StaffTestRequests {
    // The addresses of the requests staff.json seeds (engineer 2 may have other seeded requests too).
    private static final String PARK = "5 Koregaon Park, Pune", BANER = "8 Baner Road, Pune", AUNDH = "3 Aundh Road, Pune", BUS = "Near the bus stand";
    private static final List<String> SEEDS = Arrays.asList(PARK, BANER, AUNDH, BUS, "3 Park Street, Mumbai", "9 Camp Road, Pune");
    private StaffHome home;
    private String token;

    @Before
    public void setUp() {
        StandIn.reset();
        token = StandIn.signIn("staff_member", "engineer@example.com", "engineer123").getToken();
        home = Robolectric.buildActivity(StaffHome.class).setup().get();
        waitRows("the first page", BUS + "|Pending", BANER + "|In process", PARK + "|Pending", AUNDH + "|Completed by engineer");
    }

    @Test
    public void listFiltersByStatusAndDateRangeAndReloadsOnBroadcast() {
        ((Spinner) home.findViewById(R.id.sp_status_filter)).setSelection(1);
        waitRows("pending ones", BUS + "|Pending", PARK + "|Pending");
        pickDate(R.id.tv_from_date, 2024, 4, 2);
        waitRows("from 2 May to today", BUS + "|Pending", PARK + "|Pending");
        pickDate(R.id.tv_to_date, 2024, 4, 11);
        waitRows("2 to 11 May", PARK + "|Pending");
        home.sendBroadcast(new Intent("request_cancel"));
        waitRows("the reload without dates", BUS + "|Pending", PARK + "|Pending");
    }

    @Test
    public void acceptFromRowAndFromDetail() {
        row(BUS).findViewById(R.id.tv_complete).performClick();
        waitRows("row 104 accepted", BUS + "|In process", BANER + "|In process", PARK + "|Pending", AUNDH + "|Completed by engineer");
        row(PARK).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail", () -> text(R.id.tv_name).equals("Asha") && ((TextView) home.findViewById(R.id.b_accept)).getText().toString().equals("Accept"));
        home.findViewById(R.id.b_accept).performClick();
        waitRows("back on the list", BUS + "|In process", BANER + "|In process", PARK + "|In process", AUNDH + "|Completed by engineer");
        for (String id : new String[]{"101", "104"}) {
            assertEquals("inprocess", call("request-detail", "user_type=staff_member&request_id=" + id).getAsJsonObject("result").get("request_status").getAsString());
        }
    }

    @Test
    public void cancelNeedsConfirmAndRemark() {
        row(PARK).findViewById(R.id.tv_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel reqeust?", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.tv_yes).performClick();
        assertEquals("Please add remark.", message());
        ((EditText) remark.findViewById(R.id.et_add_remark)).setText("  Customer asked to come next week ");
        remark.findViewById(R.id.tv_yes).performClick();
        waitRows("the row removed", BUS + "|Pending", BANER + "|In process", AUNDH + "|Completed by engineer");
        JsonObject detail = call("request-detail", "request_id=101&user_type=staff_member").getAsJsonObject("result");
        assertEquals("canceled", detail.get("request_status").getAsString());
    }

    @Test
    public void detailShowsCustomerRequestAndInvoice() {
        row(PARK).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail of 101", () -> text(R.id.tv_name).equals("Asha"));
        assertEquals(Arrays.asList("9876543210", PARK, "10:00 AM - 12:00 PM", "Screen flickers", "The screen flickers when the lid moves.", "2024-05-04"),
                Arrays.asList(text(R.id.tv_mobile), text(R.id.tv_address), text(R.id.tv_time), text(R.id.tv_about), text(R.id.tv_description), text(R.id.tv_date)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.b_locate).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.card_view).getVisibility());
        home.onBackPressed();
        waitRows("the list again", BUS + "|Pending", BANER + "|In process", PARK + "|Pending", AUNDH + "|Completed by engineer");
        row(AUNDH).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the invoice of 103", () -> text(R.id.tv_invoce_total).equals("1200.00"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.b_accept).getVisibility());
    }

    @Test
    public void invoiceThenComplete() {
        row(BANER).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the Complete button", () -> ((TextView) home.findViewById(R.id.b_accept)).getText().toString().equals("Complete"));
        home.findViewById(R.id.b_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.b_continue).performClick();
        assertEquals("Please add a Item.", message());
        home.findViewById(R.id.b_add).performClick();
        home.findViewById(R.id.b_add).performClick();
        LinearLayout rows = home.findViewById(R.id.ll_input);
        fill(rows.getChildAt(0), "RAM 8 GB", "2450");
        fill(rows.getChildAt(1), "Labour", "300.5");
        assertEquals("2750.50  Rs.", text(R.id.tv_total));
        rows.getChildAt(1).findViewById(R.id.iv_remove).performClick();
        assertEquals("2450.00  Rs.", text(R.id.tv_total));
        home.findViewById(R.id.b_continue).performClick();
        waitRows("back on the list", BUS + "|Pending", BANER + "|Completed by engineer", PARK + "|Pending", AUNDH + "|Completed by engineer");
        JsonObject detail = call("request-detail", "request_id=102&user_type=staff_member").getAsJsonObject("result");
        assertEquals("completed_by_staff", detail.get("request_status").getAsString());
        assertEquals("[{\"item_name\":\"RAM 8 GB\",\"amount\":\"2450.00\"}]", detail.get("request_item").toString());
    }

    @Test
    public void locateStartsMapsFromMyPosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        row(PARK).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail of 101", () -> text(R.id.tv_name).equals("Asha"));
        home.findViewById(R.id.b_locate).performClick();
        assertEquals("Current Location not found.", ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5089);
        here.setLongitude(73.8259);
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(here);
        home.findViewById(R.id.b_locate).performClick();
        Intent maps = shadowOf(home).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=18.5089,73.8259&daddr=18.5204,73.8567", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        home.onBackPressed();
        waitRows("the list again", BUS + "|Pending", BANER + "|In process", PARK + "|Pending", AUNDH + "|Completed by engineer");
        row(BUS).findViewById(R.id.ll_top).performClick();
        StandIn.waitFor("the detail of 104", () -> text(R.id.tv_about).equals("No sound"));
        assertEquals(View.GONE, home.findViewById(R.id.b_locate).getVisibility());
    }

    @Test
    public void onlyTheAssignedEngineerAndAllowedStepsChangeARequest() {
        assertEquals("This request is not assigned to you", call("staff/change-request-status", "request_id=105&status=inprocess").get("message").getAsString());
        assertEquals("This request is not assigned to you", call("staff/accept_cancel_request", "request_id=105&status=canceled&comment=busy").get("message").getAsString());
        assertEquals("This request is not assigned to you", call("add-request-item", "user_id=2&request_id=105&item_detail=[{\"itemname\":\"Fan\",\"amount\":\"300\"}]").get("message").getAsString());
        assertEquals("Please prepare the invoice first", call("staff/change-request-status", "request_id=102&status=completed_by_staff").get("message").getAsString());
        assertEquals("Please add a Item.", call("add-request-item", "user_id=2&request_id=102&item_detail=[]").get("message").getAsString());
        assertEquals("A pending request can't be set to completed_by_staff", call("staff/change-request-status", "request_id=101&status=completed_by_staff").get("message").getAsString());
        assertEquals("Please add remark.", call("staff/accept_cancel_request", "request_id=101&status=canceled&comment=").get("message").getAsString());
        assertEquals("pending", call("request-detail", "request_id=101&user_type=staff_member").getAsJsonObject("result").get("request_status").getAsString());
        call("staff/accept_cancel_request", "request_id=104&status=canceled&comment=double booked");
        row(BUS).findViewById(R.id.tv_complete).performClick();
        StandIn.waitFor("the refusal", () -> "A canceled request can't be set to inprocess".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void pickDate(int field, int year, int month, int day) {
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

    private View row(String address) {
        RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_address)).getText().toString().equals(address)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + address);
    }

    // The seed rows shown, in order.
    private List<String> rows() {
        RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            String address = ((TextView) list.getChildAt(i).findViewById(R.id.tv_address)).getText().toString();
            if (SEEDS.contains(address)) rows.add(address + "|" + ((TextView) list.getChildAt(i).findViewById(R.id.tv_status)).getText());
        }
        return rows;
    }

    private void waitRows(String what, String... expected) {
        StandIn.waitFor(what + " " + Arrays.asList(expected), () -> rows().equals(Arrays.asList(expected)));
    }

    private String text(int id) {
        View view = home.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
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

package com.dev.laptoprepair;

import static com.dev.laptoprepair.RequestsTest.alert;
import static com.dev.laptoprepair.RequestsTest.api;
import static com.dev.laptoprepair.RequestsTest.current;
import static com.dev.laptoprepair.RequestsTest.dashboard;
import static com.dev.laptoprepair.RequestsTest.list;
import static com.dev.laptoprepair.RequestsTest.row;
import static com.dev.laptoprepair.RequestsTest.settle;
import static com.dev.laptoprepair.RequestsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dev.laptoprepair.util.AppSession;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The customer's list of requests: paging, reloading and cancelling.
@RunWith(RobolectricTestRunner.class)
public class RequestsTestList {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void myRequestsNewestFirstReloadOnBroadcastAndAddRequest() {
        DashboardActivity activity = dashboard();
        RecyclerView requests = myRequests(activity);
        assertEquals(3, requests.getAdapter().getItemCount());
        assertEquals("ID - 3", text(row(requests, 0), R.id.tv_name_request));
        assertEquals("Completed by engineer", text(row(requests, 0), R.id.tv_status_request));
        assertEquals("In process", text(row(requests, 1), R.id.tv_status_request));
        assertEquals("25 May,2024 ", text(row(requests, 0), R.id.tv_date_request));

        String id = create(activity);
        activity.sendBroadcast(new Intent("accepted_completed"));
        StandIn.waitFor("the reload", () -> requests.getAdapter().getItemCount() == 4);
        assertEquals("ID - " + id, text(row(requests, 0), R.id.tv_name_request));
        assertEquals("Pending", text(row(requests, 0), R.id.tv_status_request));

        shadowOf(activity).clickMenuItem(R.id.add_req);
        settle();
        assertTrue(current(activity) instanceof Home);
    }

    @Test
    public void scrollingLoadsTheNextPageOfTen() {
        DashboardActivity activity = dashboard();
        for (int i = 0; i < 9; i++) create(activity);
        RecyclerView requests = myRequests(activity);
        assertEquals(10, requests.getAdapter().getItemCount());
        assertEquals("ID - 12", text(row(requests, 0), R.id.tv_name_request));
        assertEquals("ID - 3", text(row(requests, 9), R.id.tv_name_request));
        StandIn.waitFor("the second page", () -> requests.getAdapter().getItemCount() == 12);
        assertEquals("ID - 1", text(row(requests, 11), R.id.tv_name_request));
        assertFalse(api("requests", token(activity), "page", "3").get("success").getAsBoolean());
    }

    @Test
    public void cancelFromListAndFromDetailNeedsARemark() {
        DashboardActivity activity = dashboard();
        String id = create(activity);
        RecyclerView requests = myRequests(activity);
        row(requests, 0).findViewById(R.id.tv_cancel_request).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.tv_yes).performClick();
        assertEquals("Please add remark.", alert());
        ((EditText) remark.findViewById(R.id.et_add_remark)).setText("  Fixed it myself ");
        remark.findViewById(R.id.tv_yes).performClick();
        StandIn.waitFor("the row to go", () -> requests.getAdapter().getItemCount() == 3);
        assertEquals("Your request has been canceled", ShadowToast.getTextOfLatestToast());
        assertEquals("canceled", stored(activity, id).get("request_status").getAsString());
        assertEquals("Fixed it myself", stored(activity, id).get("comment").getAsString());

        row(requests, 1).findViewById(R.id.rl_request).performClick();
        settle();
        RequestDetail detail = (RequestDetail) current(activity);
        StandIn.waitFor("the details", () -> !text(detail.getView(), R.id.tv_name).isEmpty());
        detail.getView().findViewById(R.id.b_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_add_remark)).setText("Too slow");
        remark.findViewById(R.id.tv_yes).performClick();
        StandIn.waitFor("the way back", () -> current(activity) instanceof Request);
        assertEquals("canceled", stored(activity, "2").get("request_status").getAsString());
    }

    @Test
    public void standInCancelsOnlyTheOwnersOpenRequests() {
        DashboardActivity activity = dashboard();
        JsonObject other = api("registration", null, "user_type", "user", "first_name", "Meena", "mobile_number", "9000000001",
                "email", "meena@example.com", "password", "meena123").getAsJsonObject("result");
        JsonObject refused = api("cancel_request", other.get("token").getAsString(), "request_id", "2", "status", "canceled", "comment", "Not mine");
        assertFalse(refused.get("success").getAsBoolean());
        assertEquals("inprocess", stored(activity, "2").get("request_status").getAsString());
        JsonObject finished = api("cancel_request", token(activity), "request_id", "1", "status", "canceled", "comment", "Too late");
        assertFalse(finished.get("success").getAsBoolean());
        assertEquals("completed", stored(activity, "1").get("request_status").getAsString());
    }

    private static RecyclerView myRequests(DashboardActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_requests, 0);
        settle();
        return list(activity, R.id.recyclerView_myrequest);
    }

    private static String token(DashboardActivity activity) {
        return new AppSession(activity).getUser().getToken();
    }

    // A new pending request of the signed-in customer, sent to the stand-in as SubmitProblem sends it; its id.
    private static String create(DashboardActivity activity) {
        api("create-request", token(activity), "name", "Asha", "email", "customer@example.com", "mobile_number", "9876543210",
                "problem", "Flickering display", "problem_id", "2", "request_type", "service", "user_id", "1",
                "address", "12 MG Road, Pune", "lat", "18.5204", "long", "73.8567", "request_date", "2030-01-02",
                "from_time", "10:00 AM", "to_time", "11:00 AM", "description", "Flickers when warm",
                "country_id", "1", "state_id", "1", "city_id", "2");
        return api("requests", token(activity), "page", "1").getAsJsonArray("result").get(0).getAsJsonObject().get("request_id").getAsString();
    }

    private static JsonObject stored(DashboardActivity activity, String id) {
        return api("request-detail", token(activity), "request_id", id, "user_type", "user").getAsJsonObject("result");
    }
}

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dev.laptoprepair.util.AppSession;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

// A request's details, its invoice, and completing it with cash or online payment.
@RunWith(RobolectricTestRunner.class)
public class RequestsTestDetail {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void detailShowsTheEngineerAndTheRequest() {
        View detail = openRequest(dashboard(), 1).getView();
        assertEquals("Ravi", text(detail, R.id.tv_name));
        assertEquals("9123456780", text(detail, R.id.tv_mobile));
        assertEquals("12 MG Road, Pune", text(detail, R.id.tv_address));
        assertEquals("02:00 PM - 04:00 PM", text(detail, R.id.tv_time));
        assertEquals("Keys not working", text(detail, R.id.tv_about));
        assertEquals("Spilled tea", text(detail, R.id.tv_description));
        assertEquals("Cancel", text(detail, R.id.b_reject));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.b_reject).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_completed).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_invoice).getVisibility());
    }

    @Test
    public void invoiceListsTheEngineersItemsAndTotal() {
        DashboardActivity activity = dashboard();
        View detail = openRequest(activity, 0).getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_invoice).getVisibility());
        RecyclerView items = detail.findViewById(R.id.recyclerView_myrequest);
        assertEquals("RAM 8 GB", text(row(items, 0), R.id.tv_itemname));
        assertEquals("500.00", text(row(items, 1), R.id.tv_itemprice));
        assertEquals("3000.00", text(detail, R.id.tv_invoce_total));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_completed).getVisibility());

        activity.onBackPressed();
        settle();
        detail = openRequest(activity, 2).getView();
        assertEquals("4500.00", text(detail, R.id.tv_invoce_total));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_completed).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.b_reject).getVisibility());
    }

    @Test
    public void completeAndPayCashNeedsRatingAndComment() {
        DashboardActivity activity = dashboard();
        RequestDetail detail = openRequest(activity, 0);
        detail.getView().findViewById(R.id.b_complete).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        assertEquals(activity.getString(R.string.please_give_rating), alert());
        ((RatingBar) feedback.findViewById(R.id.ratingBar1)).setRating(4);
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        assertEquals(activity.getString(R.string.please_enter_feedback), alert());
        assertEquals("completed_by_staff", stored(activity).get("request_status").getAsString());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Works like new");
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        StandIn.waitFor("the request list", () -> current(activity) instanceof Request);
        JsonObject stored = stored(activity);
        assertEquals("completed", stored.get("request_status").getAsString());
        assertEquals("4.0", stored.get("rating").getAsString());
        assertEquals("Works like new", stored.get("comment").getAsString());
        assertEquals("Cash", stored.get("payment_mode").getAsString());
    }

    @Test
    public void completeOnlineOpensCheckoutAndWaitsForThePayment() throws Exception {
        DashboardActivity activity = dashboard();
        RequestDetail detail = openRequest(activity, 0);
        detail.getView().findViewById(R.id.b_complete_by_online).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RatingBar) feedback.findViewById(R.id.ratingBar1)).setRating(5);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Fast fix");
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        settle();
        ShadowActivity.IntentForResult checkout = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.razorpay.CheckoutActivity", checkout.intent.getComponent().getClassName());
        assertEquals("300000.0", new JSONObject(checkout.intent.getStringExtra("OPTIONS")).getString("amount"));
        assertEquals("completed_by_staff", stored(activity).get("request_status").getAsString());

        activity.onPaymentError(0, "Payment cancelled by user");
        assertEquals("Payment cancelled by user", alert());
        activity.onPaymentSuccess("pay_T3st");
        StandIn.waitFor("the request list", () -> current(activity) instanceof Request);
        JsonObject stored = stored(activity);
        assertEquals("completed", stored.get("request_status").getAsString());
        assertEquals("Online", stored.get("payment_mode").getAsString());
        assertEquals("pay_T3st", stored.get("transaction_details").getAsString());
        assertEquals("Fast fix", stored.get("comment").getAsString());
    }

    // The stand-in's view of request 3 (the one completed by the engineer).
    private static JsonObject stored(DashboardActivity activity) {
        return api("request-detail", new AppSession(activity).getUser().getToken(), "request_id", "3", "user_type", "user")
                .getAsJsonObject("result");
    }

    // My requests (unless shown) -> the row at that position (newest first: 3 completed_by_staff, 2 inprocess, 1 completed).
    static RequestDetail openRequest(DashboardActivity activity, int position) {
        if (!(current(activity) instanceof Request)) {
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_requests, 0);
            settle();
        }
        row(list(activity, R.id.recyclerView_myrequest), position).findViewById(R.id.rl_request).performClick();
        settle();
        RequestDetail detail = (RequestDetail) current(activity);
        StandIn.waitFor("the request's details", () -> !text(detail.getView(), R.id.tv_name).isEmpty());
        return detail;
    }
}

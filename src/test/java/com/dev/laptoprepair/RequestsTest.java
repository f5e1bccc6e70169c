/*
 * Drives a signed-in customer's screens end to end under Robolectric and checks both what the
 * screens show and what the backend stored. Each test builds DashboardActivity through dashboard,
 * then reaches a fragment in R.id.containerdashboard by tapping real rows and buttons. Helpers
 * such as list, row, pick and StandIn.waitFor hold each step until the list, adapter or answer it
 * needs has arrived, and settle runs the main looper after every tap. The api helper makes the
 * same form-encoded calls with a token, either to add data (create) or to read a request back
 * (stored, engineerToken). Every test starts from StandIn.reset.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dev.laptoprepair.Adaptor.InvoiceRowAdapter;
import com.dev.laptoprepair.dto.GetInvoiceDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// A signed-in customer's repair requests: choosing a service, submitting a problem, the list of requests,
// cancelling, the details and invoice, and completing with cash or online payment.
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Runs before every test; the counts asserted below, such as 8 requests on first opening My
     * requests, assume no request created or cancelled by an earlier test is still there.
     */
    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void serviceCategoryListsItsBrands() {
        DashboardActivity activity = dashboard();
        openCategory(activity, "Laptop Repair");
        RecyclerView brands = list(activity, R.id.recyclerView_Brand);
        // Laptop Repair has three brands, so rows 0 and 2 are its first and last entries.
        assertEquals(3, brands.getAdapter().getItemCount());
        assertEquals("Dell", text(row(brands, 0), R.id.tv_service_name));
        assertEquals("Lenovo", text(row(brands, 2), R.id.tv_service_name));
    }

    @Test
    public void brandListsItsServicesOrNone() {
        DashboardActivity activity = dashboard();
        openCategory(activity, "Laptop Repair");
        open(activity, R.id.recyclerView_Brand, 0);
        RecyclerView services = list(activity, R.id.recyclerView_Brand);
        assertTrue(current(activity) instanceof Service);
        assertEquals(2, services.getAdapter().getItemCount());
        assertEquals("Screen repair", text(row(services, 0), R.id.tv_service_name));
        assertEquals("General service", text(row(services, 1), R.id.tv_service_name));

        // Going back returns to the brand list so that the third brand, which has no services, can
        // be opened from the same screen.
        activity.onBackPressed();
        settle();
        open(activity, R.id.recyclerView_Brand, 2);
        TextView none = current(activity).getView().findViewById(R.id.tv_no_record);
        // The empty answer arrives after the fragment is shown, so visibility is polled rather
        // than read at once.
        StandIn.waitFor("the empty answer", () -> none.getVisibility() == View.VISIBLE);
        // The double space is part of the expected text.
        assertEquals("No Service  Found!", none.getText().toString());
    }

    @Test
    public void submitProblemWithPhotoIsAssignedToTheCitysEngineer() throws Exception {
        DashboardActivity activity = dashboard();
        SubmitProblem form = openService(activity, 0);
        pick(form, R.id.spin_sel_prob, "Cracked screen");
        type(form, R.id.et_submitprob, "Black lines across the screen");
        place(form, "#12, 3rd Cross, Kothrud");
        // Tomorrow, so the chosen day is never in the past whatever day the test runs.
        LocalDate day = LocalDate.now().plusDays(1);
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1; for example, June is
        // passed as 5.
        form.getView().findViewById(R.id.tv_pickdate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // DatePickerDialog and TimePickerDialog are framework AlertDialogs, which ok handles as
        // well as support ones.
        ok(ShadowDialog.getLatestDialog());
        // 14:30 must come back as "02:30 PM", and the "to" time 9:05 as "09:05 AM", even though it
        // is earlier than the "from" time.
        form.getView().findViewById(R.id.tv_pick_fromtime).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
        ok(ShadowDialog.getLatestDialog());
        form.getView().findViewById(R.id.tv_pick_totime).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
        ok(ShadowDialog.getLatestDialog());
        photo(activity, form);

        // Success pops the form back to the Service list, which is what the wait below detects.
        form.getView().findViewById(R.id.b_send_submitprob).performClick();
        StandIn.waitFor("the request to be sent", () -> current(activity) instanceof Service);
        assertEquals("Your request has been sent to our engineer", alert());

        String token = token(activity);
        // Page 1 lists the newest first, so row 0 is the request just sent.
        JsonObject row = api("requests", token, "user_id", "1", "page", "1").getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals("pending", row.get("request_status").getAsString());
        assertEquals("Cracked screen", row.get("problem").getAsString());
        // The stored file name is fetched from the uploads path, and at least one byte read proves
        // the photo reached the server.
        try (InputStream image = new URL("http://api.example/uploads/request/" + row.get("request_image").getAsString()).openStream()) {
            assertTrue(image.read(new byte[16]) > 0);
        }
        String id = row.get("request_id").getAsString();
        JsonObject detail = api("request-detail", token, "request_id", id, "user_type", "user").getAsJsonObject("result");
        assertEquals("Ravi", detail.get("first_name").getAsString());
        assertEquals("18.5204", detail.get("latitude").getAsString());
        assertEquals("73.8567", detail.get("longitude").getAsString());
        assertEquals("#12, 3rd Cross, Kothrud", detail.get("address").getAsString());
        assertEquals(day.toString(), detail.get("request_date").getAsString());
        assertEquals("02:30 PM", detail.get("from_time").getAsString());
        assertEquals("09:05 AM", detail.get("to_time").getAsString());
        // The same request read as staff_member, with the engineer's own token, names the engineer
        // assigned to it.
        JsonObject engineers = api("request-detail", engineerToken(),
                "request_id", id, "user_type", "staff_member").getAsJsonObject("result");
        assertEquals("Asha", engineers.get("first_name").getAsString());
        // The flag ORs over every notification, so any one matching unread notice is enough.
        boolean noticed = false;
        for (JsonElement note : api("notifications", engineerToken(), "user_type", "staff_member").getAsJsonArray("result")) {
            JsonObject notice = note.getAsJsonObject();
            // toString on the JSON element keeps the quotes a string id would have, so this
            // matches only when request_id is a JSON number.
            noticed |= notice.get("request_id").toString().equals(id) && notice.get("read_status").getAsString().equals("0");
        }
        assertTrue("the engineer has an unread notification of the request", noticed);
    }

    @Test
    public void imageViewTakesAPhotoFromTheGalleryOrTheCamera() throws Exception {
        DashboardActivity activity = dashboard();
        SubmitProblem form = openService(activity, 1);
        // Location and camera permissions are granted up front, so tapping the image does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        form.getView().findViewById(R.id.iv_upload_image_submitprob).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        // -1 is Activity.RESULT_OK; the gallery's answer must lead the fragment straight on to a
        // crop request.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, -1, new Intent().setData(Uri.fromFile(picture())));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // An empty crop result is enough for form.image to point at an existing file.
        shadowOf(activity).receiveResult(crop, -1, new Intent());
        assertTrue(new File(form.image).isFile());

        // The camera app's answer to tv_camera: its photo in the file tv_camera made (Robolectric's storage has no FileProvider root for it).
        form.photoFile = picture();
        // A null data intent matches what a camera app returns when it writes into a given file.
        form.onActivityResult(112, -1, null);
        assertEquals(form.photoFile.getAbsolutePath(), form.image);
    }

    @Test
    public void generalServiceListSendsGeneralService() {
        DashboardActivity activity = dashboard();
        SubmitProblem form = openService(activity, 1);
        ListView choices = form.getView().findViewById(R.id.rv_genderal_service);
        // Service position 1 shows a list of general services instead of the problem spinner, and
        // its adapter arrives asynchronously.
        StandIn.waitFor("the general-service list", () -> choices.getAdapter() != null);
        assertEquals("Cleaning and thermal paste", choices.getAdapter().getItem(0));
        assertEquals(View.GONE, form.getView().findViewById(R.id.spin_sel_prob).getVisibility());
        place(form, "12 Karve Road, Kothrud");
        form.getView().findViewById(R.id.b_send_submitprob).performClick();
        StandIn.waitFor("the request to be sent", () -> current(activity) instanceof Service);

        JsonObject row = api("requests", token(activity), "user_id", "1", "page", "1")
                .getAsJsonArray("result").get(0).getAsJsonObject();
        // Nothing is picked from the spinner, so the problem text is expected to be the fixed
        // "general service".
        assertEquals("general service", row.get("problem").getAsString());
    }

    @Test
    public void submitProblemChecksEachFieldInTurn() {
        DashboardActivity activity = dashboard();
        SubmitProblem form = openService(activity, 0);
        // Each click below fills one more field and expects the next missing one to be reported,
        // in this exact order.
        View send = form.getView().findViewById(R.id.b_send_submitprob);
        send.performClick();
        assertEquals(activity.getString(R.string.please_select_problem), alert());
        pick(form, R.id.spin_sel_prob, "Other");
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.et_describe_prb).getVisibility());
        send.performClick();
        assertEquals(activity.getString(R.string.please_describe_problem), alert());
        type(form, R.id.et_submitprob, "Hinge broke");
        // The mobile field is cleared explicitly because the form may start with it already
        // filled.
        type(form, R.id.et_mobile_number, "");
        send.performClick();
        assertEquals(activity.getString(R.string.enter_your_mobile_no), alert());
        type(form, R.id.et_mobile_number, "12345");
        send.performClick();
        assertEquals(activity.getString(R.string.please_enter_valid_mobile), alert());
        type(form, R.id.et_mobile_number, "9876543210");
        send.performClick();
        // Country, state and city are checked one after another, each only once the one before it
        // is picked.
        assertEquals("please select country", alert());
        pick(form, R.id.spinner_country, "India");
        send.performClick();
        assertEquals("please select state", alert());
        pick(form, R.id.spinner_state, "Maharashtra");
        send.performClick();
        assertEquals("please select city", alert());
        pick(form, R.id.spinner_city, "Pune");
        send.performClick();
        assertEquals(activity.getString(R.string.please_enter_address), alert());
        // A single word is refused as incomplete; the longer address with a comma passes this
        // check.
        type(form, R.id.et_address, "Kothrud");
        send.performClick();
        assertEquals("Please enter complete address", alert());
        type(form, R.id.et_address, "12 Karve Road, Kothrud");
        send.performClick();
        assertEquals("Please enter problem name", alert());
        // Turning the session into a guest is the last check before sending, and it must block the
        // request.
        new AppSession(activity).setUserType("guest");
        send.performClick();
        assertEquals("Please login", alert());
        // Still 8 requests, so none of the refused clicks created anything.
        assertEquals(8, api("requests", token(activity), "page", "1").getAsJsonArray("result").size());

        // Confirming cancellation leaves the form for the Service list.
        form.getView().findViewById(R.id.b_cancel).performClick();
        assertEquals("Do you want to cancel request?", alert());
        ok(ShadowDialog.getLatestDialog());
        assertTrue(current(activity) instanceof Service);
    }

    @Test
    public void myRequestsNewestFirstReloadOnBroadcastAndAddRequest() {
        DashboardActivity activity = dashboard();
        RecyclerView requests = myRequests(activity);
        // Eight requests exist before this test creates any.
        assertEquals(8, requests.getAdapter().getItemCount());
        assertEquals("ID - 3", text(row(requests, 0), R.id.tv_name_request));
        assertEquals("Completed by engineer", text(row(requests, 0), R.id.tv_status_request));
        assertEquals("In process", text(row(requests, 1), R.id.tv_status_request));
        // The date shows as day, short month and year, with a trailing space.
        assertEquals("25 May,2024 ", text(row(requests, 0), R.id.tv_date_request));

        // Created behind the list's back, so it only appears after the broadcast below.
        String id = create(activity);
        // The "accepted_completed" broadcast makes the open list reload, growing it from 8 to 9
        // with the new pending request on top.
        activity.sendBroadcast(new Intent("accepted_completed"));
        StandIn.waitFor("the reload", () -> requests.getAdapter().getItemCount() == 9);
        assertEquals("ID - " + id, text(row(requests, 0), R.id.tv_name_request));
        assertEquals("Pending", text(row(requests, 0), R.id.tv_status_request));

        // The add-request menu item leads back to Home.
        shadowOf(activity).clickMenuItem(R.id.add_req);
        settle();
        assertTrue(current(activity) instanceof Home);
    }

    @Test
    public void scrollingLoadsTheNextPageOfTen() {
        DashboardActivity activity = dashboard();
        // 8 existing plus 3 new makes 11 requests, one more than a page.
        for (int i = 0; i < 3; i++) create(activity);
        RecyclerView requests = myRequests(activity);
        // Only the first page of 10 is loaded on opening.
        assertEquals(10, requests.getAdapter().getItemCount());
        assertEquals("ID - 109", text(row(requests, 0), R.id.tv_name_request));
        assertEquals("ID - 101", text(row(requests, 9), R.id.tv_name_request));
        // Row 10 is only bound after row 9 has been scrolled to, which is what loads page 2 with
        // the eleventh request.
        StandIn.waitFor("the second page", () -> requests.getAdapter().getItemCount() == 11);
        assertEquals("ID - 103", text(row(requests, 10), R.id.tv_name_request));
        // 11 requests fill page 1 (10) and page 2 (1), so page 3 has nothing and reports success
        // false.
        assertFalse(api("requests", token(activity), "page", "3").get("success").getAsBoolean());
    }

    @Test
    public void cancelFromListAndFromDetailNeedsARemark() {
        DashboardActivity activity = dashboard();
        String id = create(activity);
        RecyclerView requests = myRequests(activity);
        // Cancelling asks for confirmation first, then for a remark in a second dialog.
        row(requests, 0).findViewById(R.id.tv_cancel_request).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        // An empty remark is refused with a message, and the dialog stays open for another try.
        remark.findViewById(R.id.tv_yes).performClick();
        assertEquals("Please add remark.", alert());
        ((EditText) remark.findViewById(R.id.et_add_remark)).setText("  Fixed it myself ");
        remark.findViewById(R.id.tv_yes).performClick();
        // The list drops from 9 to 8 once the server accepts the cancellation.
        StandIn.waitFor("the row to go", () -> requests.getAdapter().getItemCount() == 8);
        assertEquals("Your request has been canceled", ShadowToast.getTextOfLatestToast());
        assertEquals("canceled", stored(activity, id).get("request_status").getAsString());
        // The remark is stored without its leading and trailing spaces.
        assertEquals("Fixed it myself", stored(activity, id).get("comment").getAsString());

        // Row 1 is request 2 (in process); its details offer the same two-dialog cancellation.
        openRequest(activity, 1).getView().findViewById(R.id.b_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_add_remark)).setText("Too slow");
        remark.findViewById(R.id.tv_yes).performClick();
        StandIn.waitFor("the way back", () -> current(activity) instanceof Request);
        // After this second cancellation the detail screen returns to the request list, which
        // reloads without both cancelled requests.
        assertEquals("canceled", stored(activity, "2").get("request_status").getAsString());
        RecyclerView reloaded = list(activity, R.id.recyclerView_myrequest);
        // 9 minus the 2 cancelled leaves 7, and none of the remaining rows may show either
        // cancelled id.
        assertEquals(7, reloaded.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            String shown = text(row(reloaded, i), R.id.tv_name_request);
            assertFalse(shown, shown.equals("ID - " + id) || shown.equals("ID - 2"));
        }
    }

    @Test
    public void detailShowsTheEngineerAndTheRequest() {
        // Position 1 is an in-process request, so only Cancel is offered and no invoice or
        // completion is shown.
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
        // Position 0 is request 3, completed by the engineer, which shows both its invoice and the
        // completion buttons.
        View detail = openRequest(activity, 0).getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_invoice).getVisibility());
        RecyclerView items = detail.findViewById(R.id.recyclerView_myrequest);
        assertEquals("RAM 8 GB", text(row(items, 0), R.id.tv_itemname));
        assertEquals("500.00", text(row(items, 1), R.id.tv_itemprice));
        // The total is the sum of the engineer's invoice rows, shown with two decimals.
        assertEquals("3000.00", text(detail, R.id.tv_invoce_total));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_completed).getVisibility());

        activity.onBackPressed();
        settle();
        // Position 5 is an already completed request, so it keeps its invoice but offers neither
        // completion nor cancellation.
        detail = openRequest(activity, 5).getView();
        assertEquals("4500.00", text(detail, R.id.tv_invoce_total));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_completed).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.b_reject).getVisibility());
    }

    @Test
    public void invoiceKeepsItsTotalAndRowsWhenTheDetailComesBack() {
        DashboardActivity activity = dashboard();
        RequestDetail detail = openRequest(activity, 0);
        // Replacing the detail fragment and going back makes it build its view again from the same
        // fragment instance.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.containerdashboard, new Fragment()).addToBackStack(null).commit();
        settle();
        activity.onBackPressed();
        // The view is new, so the wait ends only once its name has been filled again.
        StandIn.waitFor("the details again", () -> detail.getView() != null && !text(detail.getView(), R.id.tv_name).isEmpty());
        // The total is still 3000.00 after the second load, not the rows counted again.
        assertEquals("3000.00", text(detail.getView(), R.id.tv_invoce_total));

        RecyclerView items = detail.getView().findViewById(R.id.recyclerView_myrequest);
        // A copy of the fragment's own rows, so updating the adapter with it cannot change
        // getInvoiceDto.
        List<GetInvoiceDto> rows = new ArrayList<>(detail.getInvoiceDto);
        ((InvoiceRowAdapter) items.getAdapter()).update(rows);
        ((InvoiceRowAdapter) items.getAdapter()).update(rows);
        // Two updates with the same rows must leave both the fragment's list and the adapter at
        // that row count, not doubled.
        assertEquals(detail.getInvoiceDto.size(), rows.size());
        assertEquals(rows.size(), items.getAdapter().getItemCount());
        assertEquals("RAM 8 GB", text(row(items, 0), R.id.tv_itemname));
    }

    @Test
    public void completeAndPayCashNeedsRatingAndComment() {
        DashboardActivity activity = dashboard();
        RequestDetail detail = openRequest(activity, 0);
        // Cash completion opens a feedback dialog that needs a rating and then a comment.
        detail.getView().findViewById(R.id.b_complete).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        assertEquals(activity.getString(R.string.please_give_rating), alert());
        ((RatingBar) feedback.findViewById(R.id.ratingBar1)).setRating(4);
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        assertEquals(activity.getString(R.string.please_enter_feedback), alert());
        // Neither refused attempt changed the request on the server.
        assertEquals("completed_by_staff", stored(activity, "3").get("request_status").getAsString());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Works like new");
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        StandIn.waitFor("the request list", () -> current(activity) instanceof Request);
        JsonObject stored = stored(activity, "3");
        assertEquals("completed", stored.get("request_status").getAsString());
        // The rating is stored as the RatingBar's float, so 4 reads back as "4.0".
        assertEquals("4.0", stored.get("rating").getAsString());
        assertEquals("Works like new", stored.get("comment").getAsString());
        assertEquals("Cash", stored.get("payment_mode").getAsString());
    }

    @Test
    public void completeOnlineOpensCheckoutAndWaitsForThePayment() throws Exception {
        DashboardActivity activity = dashboard();
        RequestDetail detail = openRequest(activity, 0);
        // Online completion asks for the same feedback, but sends no completion before payment.
        detail.getView().findViewById(R.id.b_complete_by_online).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RatingBar) feedback.findViewById(R.id.ratingBar1)).setRating(5);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Fast fix");
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        // Settling lets the fragment start the checkout activity for a result.
        settle();
        ShadowActivity.IntentForResult checkout = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.razorpay.CheckoutActivity", checkout.intent.getComponent().getClassName());
        // The amount in OPTIONS is the 3000.00 total times 100, and the status stays
        // completed_by_staff while checkout is open.
        assertEquals("300000", new JSONObject(checkout.intent.getStringExtra("OPTIONS")).getString("amount"));
        assertEquals("completed_by_staff", stored(activity, "3").get("request_status").getAsString());

        // A payment error only shows its message; the request stays as it was.
        activity.onPaymentError(0, "Payment cancelled by user");
        assertEquals("Payment cancelled by user", alert());
        // Success completes the request as Online, with the payment id as its transaction details
        // and the comment from the feedback dialog.
        activity.onPaymentSuccess("pay_T3st");
        StandIn.waitFor("the request list", () -> current(activity) instanceof Request);
        JsonObject stored = stored(activity, "3");
        assertEquals("completed", stored.get("request_status").getAsString());
        assertEquals("Online", stored.get("payment_mode").getAsString());
        assertEquals("pay_T3st", stored.get("transaction_details").getAsString());
        assertEquals("Fast fix", stored.get("comment").getAsString());
    }

    // My requests (unless shown) -> the row at that position (newest first: 3 completed_by_staff, 2 inprocess, ..., 5: 1 completed).
    private static RequestDetail openRequest(DashboardActivity activity, int position) {
        // Reuses the request list when it is already on screen, so positions refer to the list the
        // caller sees.
        RecyclerView requests = current(activity) instanceof Request ? list(activity, R.id.recyclerView_myrequest) : myRequests(activity);
        // The tap target is the rl_request layout inside the row, not the row itself.
        row(requests, position).findViewById(R.id.rl_request).performClick();
        settle();
        RequestDetail detail = (RequestDetail) current(activity);
        // The detail fragment fills its name field once the request's details arrive, which marks
        // it ready to be read.
        StandIn.waitFor("the request's details", () -> !text(detail.getView(), R.id.tv_name).isEmpty());
        return detail;
    }

    /**
     * Opens My requests through the navigation drawer's menu action, without opening the drawer.
     */
    private static RecyclerView myRequests(DashboardActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_requests, 0);
        settle();
        return list(activity, R.id.recyclerView_myrequest);
    }

    /**
     * The session token AppSession holds for the signed-in user, sent with every api call.
     */
    private static String token(DashboardActivity activity) {
        return new AppSession(activity).getUser().getToken();
    }

    // A new pending request of the signed-in customer, sent to the stand-in as SubmitProblem sends it; its id.
    private static String create(DashboardActivity activity) {
        // Uses the same fields SubmitProblem sends, with a future date so the request is valid
        // whenever the test runs.
        api("create-request", token(activity), "name", "Asha", "email", "customer@example.com", "mobile_number", "9876543210",
                "problem", "Flickering display", "problem_id", "2", "request_type", "service", "user_id", "1",
                "address", "12 MG Road, Pune", "lat", "18.5204", "long", "73.8567", "request_date", "2030-01-02",
                "from_time", "10:00 AM", "to_time", "11:00 AM", "description", "Flickers when warm",
                "country_id", "1", "state_id", "1", "city_id", "2");
        // The newest request is first on page 1, so row 0 is the one just created.
        return api("requests", token(activity), "page", "1").getAsJsonArray("result").get(0).getAsJsonObject().get("request_id").getAsString();
    }

    /**
     * The request as its customer sees it, read fresh from the server rather than from a screen.
     */
    private static JsonObject stored(DashboardActivity activity, String id) {
        return api("request-detail", token(activity), "request_id", id, "user_type", "user").getAsJsonObject("result");
    }

    // Home -> Laptop Repair -> Dell -> the service at that position.
    private static SubmitProblem openService(DashboardActivity activity, int position) {
        // Opens the first brand; position then picks among its services, 0 being the problem form
        // and 1 the general-service form.
        openCategory(activity, "Laptop Repair");
        open(activity, R.id.recyclerView_Brand, 0);
        open(activity, R.id.recyclerView_Brand, position);
        SubmitProblem form = (SubmitProblem) current(activity);
        // The form is only returned once its country spinner has data, since place and pick depend
        // on it.
        StandIn.waitFor("the countries", () -> ((AdapterView<?>) form.getView().findViewById(R.id.spinner_country)).getAdapter() != null);
        return form;
    }

    /**
     * Country, state and city must be picked in order, because each spinner's list only arrives
     * after the one before it is chosen.
     */
    private static void place(SubmitProblem form, String address) {
        pick(form, R.id.spinner_country, "India");
        pick(form, R.id.spinner_state, "Maharashtra");
        pick(form, R.id.spinner_city, "Pune");
        type(form, R.id.et_address, address);
    }

    // b_uploadimage_submitprob -> CameraActivity -> its gallery choice answered with a picture.
    private static void photo(DashboardActivity activity, SubmitProblem form) throws Exception {
        // Same permissions as the image-view test, so CameraActivity does not stop to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        form.getView().findViewById(R.id.b_uploadimage_submitprob).performClick();
        Intent toCamera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // CameraActivity is built from the intent the fragment sent, so it sees the same extras;
        // the item at position 1 of its choice dialog is tapped.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult toGallery = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(toGallery.intent, -1, new Intent().setData(Uri.fromFile(picture())));
        // CameraActivity answers with result code 2, which is passed on to the fragment's host
        // unchanged, together with its result intent.
        assertEquals(2, shadowOf(camera).getResultCode());
        shadowOf(activity).receiveResult(toCamera, 2, shadowOf(camera).getResultIntent());
        settle();
    }

    // A picture file, as a gallery or camera leaves it.
    private static File picture() throws Exception {
        // A fresh temporary file each call, so every test step gets its own picture.
        File picture = File.createTempFile("broken", ".png");
        // The picture's bytes come from a resource on the test classpath.
        try (InputStream in = RequestsTest.class.getResourceAsStream("/backend/images/customer.png")) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return picture;
    }

    // Taps the category of that name on Home.
    private static void openCategory(DashboardActivity activity, String name) {
        // The loop has no upper bound; it ends only when a category's text matches the name,
        // ignoring case.
        RecyclerView categories = list(activity, R.id.recycler_view_home);
        for (int i = 0; ; i++) {
            if (text(row(categories, i), R.id.tv_user).equalsIgnoreCase(name)) {
                row(categories, i).performClick();
                settle();
                return;
            }
        }
    }

    // Taps the row at that position of the current screen's list.
    private static void open(DashboardActivity activity, int listId, int position) {
        // Tapping replaces the current fragment, so settle runs before anything reads the next
        // screen.
        row(list(activity, listId), position).performClick();
        settle();
    }

    private static DashboardActivity dashboard() {
        // Signing in runs before the activity is built, so the activity starts after that
        // customer's sign-in.
        StandIn.signIn("user", "customer@example.com", "customer123");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        settle();
        return activity;
    }

    // Runs the main looper past the next frames, so that views are laid out.
    private static void settle() {
        // Idling for 100 ms also runs delayed posts that are due within that time, not only what
        // is queued right now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Every screen of the dashboard is a fragment in this one container, so the current screen is
     * whatever it holds.
     */
    private static Fragment current(DashboardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerdashboard);
    }

    private static RecyclerView list(DashboardActivity activity, int id) {
        RecyclerView list = current(activity).getView().findViewById(id);
        // Adapters are often set once a network answer arrives, so callers get the list only once
        // it has one.
        StandIn.waitFor("the list", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Scrolling first and settling makes RecyclerView bind a holder for the position; without it,
     * rows off screen would have none.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text of a TextView child; the id must name a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without typing events.
     */
    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    // Selects the entry of that text once the spinner's list has come.
    private static void pick(Fragment fragment, int id, String text) {
        AdapterView<?> spinner = fragment.getView().findViewById(id);
        // Waits until the entry exists, since spinner lists are filled from server answers.
        StandIn.waitFor(text, () -> position(spinner.getAdapter(), text) >= 0);
        // Selecting by position fires the spinner's selection listener, which may load the next
        // spinner's list.
        spinner.setSelection(position(spinner.getAdapter(), text));
        settle();
    }

    /**
     * Returns -1 while the adapter is still null or the text is missing, which keeps pick waiting.
     */
    private static int position(Adapter adapter, String text) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Map items are compared by their "value" entry; any other item is compared by
            // String.valueOf.
            if (text.equals(item instanceof Map ? ((Map<?, ?>) item).get("value") : String.valueOf(item))) return i;
        }
        return -1;
    }

    private static void ok(Dialog dialog) {
        // Support and framework AlertDialogs are separate classes, so the positive button is found
        // through whichever type the dialog is.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        settle();
    }

    // The message of the last message dialog shown.
    private static String alert() {
        // Walks from the newest shown dialog back, so an earlier message is found when the latest
        // dialog has none.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView message = dialogs.get(i).findViewById(android.R.id.message);
            if (message != null) return message.getText().toString();
        }
        // Null when no shown dialog has a message view.
        return null;
    }

    // A call to the stand-in as the app makes it; form holds name/value pairs.
    private static JsonObject api(String path, String token, String... form) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            // Values are percent-encoded but names are not; pairs are joined with "&", so
            // "page","1" becomes page=1.
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(Uri.encode(form[i + 1]));
        }
        return StandIn.api(path, token, body.toString());
    }

    /**
     * Logs in again on every call and returns the new token for the engineer account.
     */
    private static String engineerToken() {
        return api("login", null, "email", "engineer@example.com", "password", "engineer123", "user_type", "staff_member")
                .getAsJsonObject("result").get("token").getAsString();
    }
}

/*
 * Checks the customer's order screens against the backend. Orders are placed straight through the
 * API, then the tests walk the drawer into MyOrders and OrderDetails and compare what is shown
 * with what the server holds. Each test signs in and places its orders before calling dashboard,
 * so the screens load orders that already exist. openOrder assumes exactly one order and waits for
 * OrderDetails to show it before returning. The cancel tests then drive the confirmation dialog
 * and read the result both from the screen and from the server.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

// Following and canceling orders.
public class ShopOrdersTest extends ShopBase {

    // An order of these products, placed as CartDetails places it.
    private void order(String comment, int... products) throws Exception {
        // Adding the same product twice leaves one cart row with a raised quantity, so
        // order("...", 1, 1, 4) yields two cart rows, the first with quantity 2.
        for (int product : products) add(product);
        JsonArray ids = new JsonArray();
        // Every cart row's cart_id is collected into a JSON array, which create-order takes as
        // cart_ids, so the order covers the whole cart as it stands.
        for (JsonElement row : api("cart-item-list", "").getAsJsonArray("result")) ids.add(row.getAsJsonObject().get("cart_id"));
        // The customer fields are fixed and only the comment varies; it is URL-encoded so spaces
        // and symbols in it reach the server intact.
        api("create-order", "status=pending&name=Asha&mobile_number=9876543210&address=12+MG+Road&comment=" + URLEncoder.encode(comment, "UTF-8")
                + "&cart_ids=" + URLEncoder.encode(ids.toString(), "UTF-8"));
    }

    private View myOrders(int count) {
        drawer(R.id.nav_myorder);
        screen(MyOrders.class);
        // count is the number of orders the caller expects listed, passed on to row together with
        // position 0.
        return row(R.id.recyclerView_myrequest, 0, count);
    }

    private View openOrder() {
        myOrders(1).performClick();
        View details = screen(OrderDetails.class).getView();
        // The detail screen loads the order on its own, so this polls until its id field reads
        // "1", the only order these tests open.
        StandIn.waitFor("the order", () -> text(details, R.id.tv_order_id).equals("1"));
        return details;
    }

    private void waitRowStatus(String status) {
        // Polls the first row of the single-order list until its status text matches.
        StandIn.waitFor(status, () -> text(row(R.id.recyclerView_myrequest, 0, 1), R.id.tv_order_status).equals(status));
    }

    @Test
    public void myOrdersShowsTenAPageNewestFirstAndScrollingAddsTheNext() throws Exception {
        signIn();
        // Odd-numbered orders hold product 1 and even ones product 4, so the newest, order 21,
        // holds product 1.
        for (int i = 1; i <= 21; i++) order("", i % 2 == 0 ? 4 : 1);
        dashboard();
        View newest = myOrders(10);
        assertEquals("ID - 21", text(newest, R.id.tv_order_id));
        assertEquals("Asha Rao", text(newest, R.id.tv_order_name));
        assertEquals("Pending", text(newest, R.id.tv_order_status));
        // The date format ends in a space, matching the text the row shows for today's date.
        assertEquals(new SimpleDateFormat("dd MMMM,yyyy ").format(new Date()), text(newest, R.id.tv_date_request));
        ImageView image = newest.findViewById(R.id.iv_requestpic);
        StandIn.waitFor("the product image", () -> {
            // Idling for 100 ms on each pass moves the main looper's clock forward, so delayed
            // image work can run before the drawable is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
        // The drawable must not come from R.drawable.order, which shows the row took the product's
        // own image.
        assertNotEquals(R.drawable.order, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The first page holds orders 21 to 12; scrolling to its end loads the next ten, so row 0
        // is still 21 and row 10 is 11.
        list(R.id.recyclerView_myrequest).scrollBy(0, 10000);
        assertEquals("ID - 21", text(row(R.id.recyclerView_myrequest, 0, 20), R.id.tv_order_id));
        assertEquals("ID - 11", text(row(R.id.recyclerView_myrequest, 10, 20), R.id.tv_order_id));
        // The third page holds only order 1, so the list ends at 21 rows with orders 2 and 1 last.
        list(R.id.recyclerView_myrequest).scrollBy(0, 10000);
        assertEquals("ID - 2", text(row(R.id.recyclerView_myrequest, 19, 21), R.id.tv_order_id));
        assertEquals("ID - 1", text(row(R.id.recyclerView_myrequest, 20, 21), R.id.tv_order_id));
        // The broadcast reloads the list from its first page, dropping it back to ten rows with
        // order 21 on top.
        activity.sendBroadcast(new Intent("accepted_completed"));
        assertEquals("ID - 21", text(row(R.id.recyclerView_myrequest, 0, 10), R.id.tv_order_id));
    }

    @Test
    public void orderRowOpensItsDetails() throws Exception {
        signIn();
        order("Ring the bell", 1, 1, 4);
        dashboard();
        View details = openOrder();
        assertEquals("Pending", text(details, R.id.tv_status));
        assertEquals(View.VISIBLE, details.findViewById(R.id.b_cancel).getVisibility());
        assertEquals("Ring the bell", text(details, R.id.tv_instruction));
        // Two units of the RAM at 2500 make 5000, so product 4 makes up the remaining 1450 of the
        // 6450 payable.
        assertEquals("Amount Payable : 6450 Rs.", text(details, R.id.tv_subtotal));
        View item = row(R.id.rv_item_order, 0, 2);
        assertEquals("8GB DDR4 RAM", text(item, R.id.tv_product_name));
        assertEquals("2500", text(item, R.id.tv_product_price));
        assertEquals("2", text(item, R.id.tv_quantity));
    }

    @Test
    public void cancelAsksThenCancelsAndMyOrdersShowsItCanceled() throws Exception {
        signIn();
        order("", 1);
        dashboard();
        // The cancel button only asks; the order changes after Yes is tapped in the dialog that
        // follows.
        click(openOrder(), R.id.b_cancel);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_yes);
        // After the cancel the app must be back on MyOrders, where the row then has to turn to
        // Canceled.
        screen(MyOrders.class);
        waitRowStatus("Canceled");
        assertEquals("Your order has been canceled", ShadowToast.getTextOfLatestToast());
        // The server must agree, under its lowercase status name.
        assertEquals("canceled", api("order-detail", "order_id=1").getAsJsonObject("result").get("order_status").getAsString());
    }

    @Test
    public void cancelIsRefusedOnceTheOrderIsNoLongerPending() throws Exception {
        signIn();
        order("", 1);
        dashboard();
        View details = openOrder();
        // Canceling through the API leaves the open screen still showing the order pending, so the
        // tap reaches the server with an order it no longer takes.
        api("cancel_order", "order_id=1");
        click(details, R.id.b_cancel);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_yes);
        // The refusal comes as a toast, and the app stays on OrderDetails.
        StandIn.waitFor("the refusal", () -> "Only a pending order can be canceled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(OrderDetails.class, current().getClass());
    }
}

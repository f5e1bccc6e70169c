package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// The cart, delivery details and placing the order.
public class ShopCartTest extends ShopBase {

    private void waitText(View root, int id, String text) {
        StandIn.waitFor(text, () -> text(root, id).equals(text));
    }

    private int quantity(int row) throws Exception {
        return api("cart-item-list", "").getAsJsonArray("result").get(row).getAsJsonObject().get("no_of_products").getAsInt();
    }

    private View cartNext() {
        hardware();
        click(cartBadge(), R.id.b_checkout);
        View next = screen(CartNext.class).getView();
        choose(next, R.id.spinner_country, "Select Country"); // once the countries are loaded
        return next;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void choose(View next, int spinnerId, String name) {
        Spinner spinner = next.findViewById(spinnerId);
        StandIn.waitFor(name, () -> {
            // Picks the first adapter item whose text matches. It returns false while the adapter
            // is null or lacks the name, so the check is tried again.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (spinner.getAdapter().getItem(i).toString().equals(name)) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        // Drains the main looper so the work queued by the selection runs before the caller goes
        // on.
        idle();
    }

    private static void expect(View next, String message) {
        click(next, R.id.b_checkout);
        // Each click shows only the first check that fails, so the message names the next missing
        // detail.
        assertEquals(message, dialogText());
        // Dismissing matters because dialogText reads the latest dialog only while it is showing.
        dismissDialog();
    }

    // Fills CartNext as a customer would.
    private View filledCartNext() {
        View next = cartNext();
        type(next, R.id.et_name, "Asha Rao");
        type(next, R.id.et_mobile_number, "9876543210");
        type(next, R.id.et_comment, "Ring the bell");
        choose(next, R.id.spinner_country, "India");
        choose(next, R.id.spinner_state, "Maharashtra");
        choose(next, R.id.spinner_city, "Pune");
        type(next, R.id.et_address, "12 MG Road, Shivaji Nagar");
        return next;
    }

    // Fills CartNext as a customer would, up to CartDetails.
    private CartDetails deliveryDetails() {
        click(filledCartNext(), R.id.b_checkout);
        return screen(CartDetails.class);
    }

    @Test
    public void cartBadgeOpensTheCartWithItsRowsAndTotal() throws Exception {
        signedIn();
        hardware();
        // An empty cart shows a no-record text. back returns to the grid before items are added.
        waitText(cartBadge(), R.id.tv_no_record, "Cart is empty");
        back();
        // Adding product 1 twice gives one row with quantity 2, so the cart has 2 rows.
        add(1);
        add(1);
        add(4);
        View cart = cartBadge();
        View first = row(R.id.rv_card, 0, 2);
        assertEquals("8GB DDR4 RAM", text(first, R.id.tv_name_of_image));
        assertEquals("Rs. 2500", text(first, R.id.tv_rs));
        assertEquals("2", text(first, R.id.tv_ItemsCount));
        // 2 × 2500 for the RAM plus 1450 for product 4 gives 6450.
        assertEquals("Amount Payable : 6450 Rs.", text(cart, R.id.tv_amount_payable));
    }

    @Test
    public void plusAndMinusChangeTheQuantityAndTheTotal() throws Exception {
        signIn();
        add(1);
        // The dashboard opens only after the item is added, so the cart loads with it.
        dashboard();
        hardware();
        View cart = cartBadge();
        click(row(R.id.rv_card, 0, 1), R.id.iv_plus);
        waitText(cart, R.id.tv_amount_payable, "Amount Payable : 5000 Rs.");
        assertEquals("2", text(row(R.id.rv_card, 0, 1), R.id.tv_ItemsCount));
        assertEquals(2, quantity(0));
        click(row(R.id.rv_card, 0, 1), R.id.iv_minus);
        waitText(cart, R.id.tv_amount_payable, "Amount Payable : 2500 Rs.");
        assertEquals(1, quantity(0));
    }

    @Test
    public void quantityStaysFrom1To200() throws Exception {
        signIn();
        add(1);
        add(4);
        // Puts the first item at the upper bound 200 before the cart is shown.
        api("edit-cart", "cart_id=1&quantity=200");
        dashboard();
        hardware();
        cartBadge();
        // Plus on 200 and minus on 1 both press at a bound; the asserts below show neither moves.
        click(row(R.id.rv_card, 0, 2), R.id.iv_plus);
        click(row(R.id.rv_card, 1, 2), R.id.iv_minus);
        assertEquals("200", text(row(R.id.rv_card, 0, 2), R.id.tv_ItemsCount));
        assertEquals("1", text(row(R.id.rv_card, 1, 2), R.id.tv_ItemsCount));
        back();
        // Adding the RAM again from the grid would make 201, so it is refused with a dialog.
        click(rowShowing(R.id.recyclerView_product, R.id.tv_product_name, "8GB DDR4 RAM"), R.id.b_addtocart);
        StandIn.waitFor("the refusal", () -> "You can have 1 to 200 of a product in your cart".equals(dialogText()));
        // The refusal left both stored quantities as they were.
        assertEquals(200, quantity(0));
        assertEquals(1, quantity(1));
    }

    @Test
    public void deleteAsksThenRemovesTheItemAndLowersTheBadge() throws Exception {
        signIn();
        add(1);
        add(4);
        dashboard();
        hardware();
        View cart = cartBadge();
        click(row(R.id.rv_card, 0, 2), R.id.iv_delete_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 3950 minus the 2500 RAM row leaves 1450.
        waitText(cart, R.id.tv_amount_payable, "Amount Payable : 1450 Rs.");
        assertEquals("Item removed from the cart", ShadowToast.getTextOfLatestToast());
        assertEquals("Laptop Charger 65W", text(row(R.id.rv_card, 0, 1), R.id.tv_name_of_image));
        back();
        // The badge is read back on the grid and shows the one item left.
        StandIn.waitFor("the badge", () -> "1".equals(badge()));
        JsonArray left = api("cart-item-list", "").getAsJsonArray("result");
        assertEquals(1, left.size());
        assertEquals("Laptop Charger 65W", left.get(0).getAsJsonObject().get("product_name").getAsString());
    }

    @Test
    public void cartNextChecksEachDetailInTurn() throws Exception {
        signIn();
        add(1);
        dashboard();
        View next = cartNext();
        expect(next, activity.getString(R.string.enter_your_name));
        type(next, R.id.et_name, "Asha Rao");
        expect(next, activity.getString(R.string.enter_your_mobile_no));
        // Five digits is refused as not valid, unlike an empty field.
        type(next, R.id.et_mobile_number, "98765");
        expect(next, activity.getString(R.string.please_enter_valid_mobile));
        type(next, R.id.et_mobile_number, "9876543210");
        expect(next, "please select country");
        choose(next, R.id.spinner_country, "India");
        expect(next, "please select state");
        choose(next, R.id.spinner_state, "Maharashtra");
        expect(next, "please select city");
        choose(next, R.id.spinner_city, "Pune");
        expect(next, activity.getString(R.string.please_enter_address));
        type(next, R.id.et_address, "12 Main St");
        // A short address fails the completeness check; the longer one in filledCartNext passes.
        expect(next, "Please enter complete address");
        // None of the refusals moved the screen on.
        assertEquals(CartNext.class, current().getClass());
    }

    @Test
    public void aPlaceWithoutStatesOrCitiesClearsTheOneChosenBefore() throws Exception {
        signIn();
        add(1);
        dashboard();
        View next = filledCartNext();
        // Goa has no cities, so loading it clears Pune and checkout asks for a city again.
        choose(next, R.id.spinner_state, "Goa");
        StandIn.waitFor("the cities", () -> !StandIn.loading());
        expect(next, "please select city");
        choose(next, R.id.spinner_state, "Maharashtra");
        choose(next, R.id.spinner_city, "Pune");
        // In the same way, Canada has no states, so the chosen state is cleared.
        choose(next, R.id.spinner_country, "Canada");
        StandIn.waitFor("the states", () -> !StandIn.loading());
        expect(next, "please select state");
    }

    @Test
    public void backWhileTheAddressIsLookedUpStaysOnTheCart() throws Exception {
        signIn();
        add(1);
        dashboard();
        // Clicks without idle, so back is pressed while the address lookup is still pending.
        filledCartNext().findViewById(R.id.b_checkout).performClick();
        back();
        CountDownLatch lookedUp = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(lookedUp::countDown); // runs once the address lookup is done
        // Blocks for at most 10 seconds.
        lookedUp.await(10, TimeUnit.SECONDS);
        // Runs whatever the finished lookup posted to the main thread; the cart must still be on
        // screen afterwards.
        idle();
        assertEquals(Cart.class, current().getClass());
    }

    @Test
    public void checkoutTakesTheDeliveryDetailsToCartDetails() throws Exception {
        signIn();
        add(1);
        dashboard();
        CartDetails details = deliveryDetails();
        assertEquals("Asha Rao", text(details.getView(), R.id.tv_firstName));
        assertEquals("12 MG Road, Shivaji Nagar", text(details.getView(), R.id.tv_emails_));
        assertEquals("9876543210", text(details.getView(), R.id.tv_mobile_));
        // The coordinates and city_id arrive as strings in the fragment's arguments, taken from
        // the address lookup for Pune.
        assertEquals("18.5204", details.getArguments().getString("latitude"));
        assertEquals("73.8567", details.getArguments().getString("longitude"));
        assertEquals("2", details.getArguments().getString("city_id"));
        assertEquals("8GB DDR4 RAM", text(row(R.id.rv_card, 0, 1), R.id.tv_name_of_image));
        assertEquals("Amount Payable : 2500 Rs.", text(details.getView(), R.id.tv_amount_payable));
    }

    @Test
    public void placingTheOrderTurnsTheCartIntoOnePendingOrder() throws Exception {
        signIn();
        add(1);
        add(4);
        dashboard();
        View details = deliveryDetails().getView();
        // Waits until both cart rows are bound in the details list before the order is placed.
        row(R.id.rv_card, 1, 2);
        click(details, R.id.b_checkout);
        // A placed order leads back to the hardware grid.
        screen(PurchaseHardware.class);
        assertEquals("Your order has been placed", ShadowToast.getTextOfLatestToast());
        StandIn.waitFor("the badge reset", () -> "0".equals(badge()));
        assertEquals("Your cart is empty", api("cart-item-list", "").get("message").getAsString());
        JsonObject order = api("order-detail", "order_id=1").getAsJsonObject("result");
        assertEquals("pending", order.get("order_status").getAsString());
        // 2500 + 1450 = 3950, one of each product.
        assertEquals(3950, order.get("sub_total").getAsInt());
        assertEquals("Ring the bell", order.get("special_instructions").getAsString());
        assertEquals(2, order.getAsJsonArray("items").size());
    }
}

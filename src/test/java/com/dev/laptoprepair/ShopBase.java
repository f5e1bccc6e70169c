/*
 * Shared Robolectric helpers for the shop tests, built around one DashboardActivity and the
 * StandIn backend. A test calls signIn to get a token, optionally seeds data through api, then
 * opens the dashboard with dashboard or signedIn. After that, the drawer, screen, row and click
 * helpers move through fragments in the containerdashboard container. Each UI step drains the main
 * looper so clicks and fragment changes take effect before the next check. StandIn.reset runs
 * before every test, so carts and orders never carry over.
 */
package com.dev.laptoprepair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

// Shared steps of the shop tests: a signed-in customer on the dashboard, the app's views, and the stand-in's state.
@RunWith(RobolectricTestRunner.class)
public abstract class ShopBase {
    DashboardActivity activity;
    /**
     * Set only by signIn and sent with every api call, so api must not be used before signIn.
     */
    private String token;

    @Before
    public void setUp() {
        StandIn.reset();
    }

    void signedIn() {
        signIn();
        dashboard();
    }

    void signIn() {
        // Fixed customer credentials; every cart and order the tests read belongs to this token.
        token = StandIn.signIn("user", "customer@example.com", "customer123").getToken();
    }

    void dashboard() {
        dashboard(null);
    }

    // Opens the dashboard and closes its greeting dialog, shown once 400 ms after the start.
    void dashboard(Intent intent) {
        activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // 500 ms passes the dialog's 400 ms delay, so getLatestDialog already holds the greeting
        // when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_no);
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void drawer(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerdashboard);
    }

    <T extends Fragment> T screen(Class<T> type) {
        // Hands StandIn.waitFor a check that the container now holds this type, then casts the
        // same fragment.
        StandIn.waitFor(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    RecyclerView list(int listId) {
        return current().getView().findViewById(listId);
    }

    // The row at that position of the list, once the list has count rows.
    View row(int listId, int position, int count) {
        RecyclerView list = list(listId);
        // The check needs exactly count items, not at least count, so rows still loading are not
        // read.
        StandIn.waitFor(count + " rows", () -> {
            if (list.getAdapter() == null || list.getAdapter().getItemCount() != count) return false;
            // Scrolling first lets an off-screen row get a view holder;
            // findViewHolderForAdapterPosition gives null for unbound rows.
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    View rowShowing(int listId, int textId, String text) {
        RecyclerView list = list(listId);
        StandIn.waitFor("the rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The count is read once; each row call then waits for that same count again.
        for (int i = 0, count = list.getAdapter().getItemCount(); i < count; i++) {
            View row = row(listId, i, count);
            if (text(row, textId).equals(text)) return row;
        }
        // Reached when every row was checked and none showed the text.
        throw new AssertionError("no row shows " + text);
    }

    // Purchase hardware from the drawer, once its grid shows every product.
    void hardware() {
        drawer(R.id.nav_purchse_hardware);
        screen(PurchaseHardware.class);
        // The grid is ready once row 0 of its 6 products is bound.
        row(R.id.recyclerView_product, 0, 6);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    String badge() {
        return text(activity.getWindow().getDecorView(), R.id.hotlist_hot);
    }

    View cartBadge() {
        StandIn.waitFor("the cart badge", () -> activity.findViewById(R.id.hotlist_hot) != null);
        ((View) activity.findViewById(R.id.hotlist_hot).getParent()).performClick();
        idle();
        return screen(Cart.class).getView();
    }

    void add(int productId) throws Exception {
        api("add-to-cart", "product_id=" + productId + "&quantity=1");
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, it is already dismissed, or it has no message view.
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }

    static void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    // The stand-in's answer to a call of this customer (the test's own look at the data, or a step set up by hand).
    JsonObject api(String path, String form) {
        return StandIn.api(path, token, form);
    }
}

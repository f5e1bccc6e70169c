/*
 * Exercises browsing and the cart for a customer: the home categories, PurchaseHardware's product
 * grid and its search, ProductDetails, and adding to the cart. Results are checked both on screen
 * and through the cart-item-list API. Most tests start from signedIn and hardware, which leave the
 * product grid showing; the catalogue has six products, so row(..., 5, 6) serves as a check that
 * the whole list is back. Two tests build their object directly: ProductListAdapter, fed
 * hand-written JSON to test its filter, and PurchaseHardware, placed into the dashboard container
 * with a category argument.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dev.laptoprepair.Adaptor.ProductListAdapter;
import com.dev.laptoprepair.dto.ProductListDto;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

// Browsing the shop and adding to the cart.
public class ShopTest extends ShopBase {

    @Test
    public void productCategoryOnHomeShowsItsProductsInAGrid() {
        signedIn();
        // The category is found by its label rather than its position, so the order of categories
        // on home doesn't matter.
        rowShowing(R.id.recycler_view_home, R.id.tv_user, "Spare Parts").performClick();
        screen(Product.class);
        View third = row(R.id.recyclerView_product, 2, 3);
        assertEquals("Laptop Battery", text(third, R.id.tv_product_name));
        // Prices in the grid carry the "Rs. " prefix.
        assertEquals("Rs. 3100", text(third, R.id.tv_product_price));
    }

    @Test
    public void purchaseHardwareFromDrawerOrMyOrdersListsEveryProduct() {
        signedIn();
        hardware();
        assertEquals("Rs. 900", text(rowShowing(R.id.recyclerView_product, R.id.tv_product_name, "Laptop Bag"), R.id.tv_product_price));
        drawer(R.id.nav_myorder);
        screen(MyOrders.class);
        ((Toolbar) activity.findViewById(R.id.toolbar_dashboard)).getMenu().performIdentifierAction(R.id.add_req, 0);
        // The toolbar's add_req item on MyOrders opens the same PurchaseHardware list, again with
        // all six products.
        screen(PurchaseHardware.class);
        row(R.id.recyclerView_product, 5, 6);
    }

    @Test
    public void searchFiltersTheGridAndAddsTheProductShown() throws Exception {
        signedIn();
        hardware();
        EditText search = activity.findViewById(R.id.et_search);
        // The query "45" leaves two products, with Laptop Charger 65W first.
        search.setText("45");
        assertEquals("Laptop Charger 65W", text(row(R.id.recyclerView_product, 0, 2), R.id.tv_product_name));
        search.setText("mouse");
        // With "mouse" only one product is left, and its add button is tapped from the filtered
        // grid.
        click(row(R.id.recyclerView_product, 0, 1), R.id.b_addtocart);
        // Adding answers with a dialog, whose text is polled because the answer comes from another
        // thread; the badge then counts one product.
        StandIn.waitFor("the answer", () -> "Product added to your cart".equals(dialogText()));
        assertEquals("1", badge());
        assertEquals("Wireless Mouse", api("cart-item-list", "").getAsJsonArray("result").get(0).getAsJsonObject().get("product_name").getAsString());
        // Clearing the query brings back all six products.
        search.setText("");
        row(R.id.recyclerView_product, 5, 6);
    }

    @Test
    public void productCardOpensItsDetails() {
        signedIn();
        hardware();
        rowShowing(R.id.recyclerView_product, R.id.tv_product_name, "Laptop Battery").performClick();
        View details = screen(ProductDetails.class).getView();
        // The details load on their own, so the name is polled before the other fields are read.
        StandIn.waitFor("the product", () -> text(details, R.id.tv_name_pdet).equals("Laptop Battery"));
        assertEquals("Rs. 3100", text(details, R.id.tv_rate_pdet));
        assertEquals("Spare Parts", text(details, R.id.tv_nameManu_pdet));
        assertEquals("6-cell replacement battery.", text(details, R.id.tv_desc_pdet));
        // Even with no product image the view must end up with a drawable, so a null drawable
        // means loading hasn't finished.
        StandIn.waitFor("the noimage placeholder", () -> ((ImageView) details.findViewById(R.id.iv_image_pdet)).getDrawable() != null);
        // back returns to the product grid, so a second product can be opened from it.
        back();
        rowShowing(R.id.recyclerView_product, R.id.tv_product_name, "Wireless Mouse").performClick(); // no category name
        View mouse = screen(ProductDetails.class).getView();
        StandIn.waitFor("the mouse", () -> text(mouse, R.id.tv_name_pdet).equals("Wireless Mouse"));
    }

    @Test
    public void addToCartCountsProductsAndRaisesTheQuantityOfOneAddedAgain() throws Exception {
        signedIn();
        hardware();
        rowShowing(R.id.recyclerView_product, R.id.tv_product_name, "8GB DDR4 RAM").performClick();
        View details = screen(ProductDetails.class).getView();
        // The same product is added twice; each dialog is dismissed before the next add, and the
        // badge stays at 1 because it counts distinct products, not units.
        for (int i = 0; i < 2; i++) {
            click(details, R.id.tv_add_to_cart);
            StandIn.waitFor("the answer", () -> "Product added to your cart".equals(dialogText()));
            dismissDialog();
            assertEquals("1", badge());
        }
        back();
        // A second, different product raises the badge to 2.
        click(rowShowing(R.id.recyclerView_product, R.id.tv_product_name, "Laptop Charger 65W"), R.id.b_addtocart);
        StandIn.waitFor("the new count", () -> badge().equals("2"));
        JsonArray cart = api("cart-item-list", "").getAsJsonArray("result");
        // The RAM row comes first with quantity 2, and the charger row follows with 1.
        assertEquals(2, cart.get(0).getAsJsonObject().get("no_of_products").getAsInt());
        assertEquals(1, cart.get(1).getAsJsonObject().get("no_of_products").getAsInt());
    }

    @Test
    public void guestIsAskedToLoginInsteadOfAddingToCart() {
        // The splash starts without a signed-in session; three seconds of looper time let its
        // delayed step run before the user choice is tapped.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        splash.findViewById(R.id.linlayout_user).performClick();
        idle();
        splash.findViewById(R.id.b_guest_sign_in).performClick();
        // The guest path starts the dashboard through an intent, which is handed to dashboard to
        // open.
        dashboard(shadowOf(splash).getNextStartedActivity());
        hardware();
        click(row(R.id.recyclerView_product, 0, 6), R.id.b_addtocart);
        // For a guest the add button answers with a login prompt instead of changing a cart.
        assertEquals("Please login", dialogText());
    }

    @Test
    public void searchCopesWithProductsWithoutNameOrPrice() {
        // Of these three products, one has no price and one has no name; filtering must cope with
        // both and keep only the bag.
        ProductListDto products = new Gson().fromJson("{\"result\":[{\"id\":6,\"product_name\":\"Laptop Bag\",\"product_price\":900},"
                + "{\"id\":7,\"product_name\":\"Docking Station\"},{\"id\":8,\"product_price\":1200}]}", ProductListDto.class);
        // The same list is passed as both of the first two arguments, with the application as
        // context and the last two arguments null.
        ProductListAdapter adapter = new ProductListAdapter(products.getResult(), products.getResult(), RuntimeEnvironment.getApplication(), null, null);
        adapter.getFilter().filter("bag");
        // A Filter publishes its results back on the main looper, so idle lets the count update
        // before it is read.
        idle();
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void purchaseHardwareOfACategoryListsItsProducts() {
        signedIn();
        Bundle arguments = new Bundle();
        // With type "product" and category_id "3", PurchaseHardware must list just that category:
        // three products, with Laptop Bag third.
        arguments.putString("type", "product");
        arguments.putString("category_id", "3");
        PurchaseHardware accessories = new PurchaseHardware();
        accessories.setArguments(arguments);
        // The fragment replaces the dashboard's container as a navigation would, and screen then
        // waits for it.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.containerdashboard, accessories).commit();
        screen(PurchaseHardware.class);
        assertEquals("Laptop Bag", text(row(R.id.recyclerView_product, 2, 3), R.id.tv_product_name));
    }
}

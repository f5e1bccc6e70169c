// Stand-in for the app's backend, which can't be had here: the shop (products, each user's cart, orders).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class Shop {
    static void register() {
        Api.on("purchage-hardware", req -> req.ok(req.get("category_id").isEmpty() ? table("products")
                : Store.where(table("products"), "category_id", req.get("category_id"))));
        Api.on("product-detail", Shop::productDetail);
        Api.auth("add-to-cart", Shop::addToCart);
        Api.auth("cart-item-list", Shop::cartList);
        Api.auth("edit-cart", Shop::editCart);
        Api.auth("remove-cart", req -> {
            JsonObject row = cartRow(req, req.get("cart_id"));
            if (row == null) return req.fail("This item is not in your cart");
            table("cart").remove(row);
            return req.ok("Item removed from the cart", total(req));
        });
        Api.auth("create-order", Shop::createOrder);
        Api.auth("my-orders", Shop::myOrders);
        Api.auth("order-detail", Shop::orderDetail);
        Api.auth("cancel_order", Shop::cancelOrder);
    }

    private static JsonArray table(String name) {
        return Store.table("shop", name);
    }

    private static int userId(Api.Req req) {
        return req.user.get("id").getAsInt();
    }

    private static JsonArray myCart(Api.Req req) {
        return Store.where(table("cart"), "user_id", userId(req));
    }

    private static JsonObject cartRow(Api.Req req, String cartId) {
        JsonObject row = Store.find(table("cart"), "id", cartId);
        return row != null && row.get("user_id").getAsInt() == userId(req) ? row : null;
    }

    private static JsonObject product(JsonObject cartRow) {
        return Store.find(table("products"), "id", Store.str(cartRow, "product_id"));
    }

    private static int total(Api.Req req) {
        int total = 0;
        for (JsonElement row : myCart(req)) {
            total += product(row.getAsJsonObject()).get("product_price").getAsInt() * row.getAsJsonObject().get("quantity").getAsInt();
        }
        return total;
    }

    private static JsonObject productDetail(Api.Req req) {
        JsonObject product = Store.find(table("products"), "id", req.get("product_id"));
        return product == null ? req.fail("Product not found") : req.ok(product);
    }

    private static JsonObject addToCart(Api.Req req) {
        JsonObject product = Store.find(table("products"), "id", req.get("product_id"));
        int quantity = Integer.parseInt(req.get("quantity"));
        if (product == null) return req.fail("Product not found");
        JsonObject row = null;
        for (JsonElement mine : myCart(req)) {
            if (Store.str(mine.getAsJsonObject(), "product_id").equals(Store.str(product, "id"))) row = mine.getAsJsonObject();
        }
        int had = row == null ? 0 : row.get("quantity").getAsInt();
        if (quantity < 1 || had + quantity > 200) return req.fail("You can have 1 to 200 of a product in your cart");
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", Store.nextId(table("cart")));
            row.addProperty("user_id", userId(req));
            row.add("product_id", product.get("id"));
            table("cart").add(row);
        }
        row.addProperty("quantity", had + quantity);
        return req.ok("Product added to your cart", myCart(req).size());
    }

    private static JsonObject cartList(Api.Req req) {
        JsonArray result = new JsonArray();
        for (JsonElement element : myCart(req)) {
            JsonObject row = element.getAsJsonObject();
            JsonObject item = item(product(row), row.get("quantity"), "no_of_products");
            item.add("cart_id", row.get("id"));
            result.add(item);
        }
        if (result.size() == 0) return req.fail("Your cart is empty");
        JsonObject answer = req.ok(result);
        answer.addProperty("total", total(req));
        return answer;
    }

    private static JsonObject item(JsonObject product, JsonElement quantity, String quantityKey) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"product_name", "product_price", "product_image"}) item.add(key, product.get(key));
        item.add(quantityKey, quantity);
        return item;
    }

    private static JsonObject editCart(Api.Req req) {
        JsonObject row = cartRow(req, req.get("cart_id"));
        int quantity = Integer.parseInt(req.get("quantity"));
        if (row == null) return req.fail("This item is not in your cart");
        if (quantity < 1 || quantity > 200) return req.fail("You can have 1 to 200 of a product in your cart");
        row.addProperty("quantity", quantity);
        return req.ok("Cart updated", total(req));
    }

    private static JsonObject createOrder(Api.Req req) {
        JsonArray rows = new JsonArray();
        JsonArray items = new JsonArray();
        int total = 0;
        for (JsonElement id : JsonParser.parseString(req.get("cart_ids").isEmpty() ? "[]" : req.get("cart_ids")).getAsJsonArray()) {
            JsonObject row = cartRow(req, id.getAsString());
            if (row == null) return req.fail("An item of this order is no longer in your cart");
            JsonObject item = item(product(row), row.get("quantity"), "quantity");
            total += item.get("product_price").getAsInt() * item.get("quantity").getAsInt();
            rows.add(row);
            items.add(item);
        }
        if (items.size() == 0) return req.fail("Your cart is empty");
        JsonObject order = new JsonObject();
        order.addProperty("id", Store.nextId(table("orders")));
        order.addProperty("user_id", userId(req));
        order.addProperty("user_name", (Store.str(req.user, "first_name") + " " + Store.str(req.user, "last_name")).trim());
        for (String key : new String[]{"name", "mobile_number", "address", "comment", "country_id", "state_id", "city_id"}) {
            order.addProperty(key, req.get(key));
        }
        order.addProperty("status", "pending");
        order.addProperty("sub_total", total);
        order.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.add("items", items);
        table("orders").add(order);
        for (JsonElement row : rows) table("cart").remove(row);
        JsonObject result = new JsonObject();
        result.add("order_id", order.get("id"));
        return req.ok("Your order has been placed", result);
    }

    private static JsonObject myOrders(Api.Req req) {
        List<JsonElement> newestFirst = Store.where(table("orders"), "user_id", userId(req)).asList();
        Collections.reverse(newestFirst);
        JsonArray result = new JsonArray();
        for (JsonElement element : req.onPage(newestFirst)) {
            JsonObject order = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("order_id", order.get("id"));
            for (String key : new String[]{"user_name", "created_at", "status"}) row.add(key, order.get(key));
            row.add("product_image", order.getAsJsonArray("items").get(0).getAsJsonObject().get("product_image"));
            result.add(row);
        }
        return result.size() == 0 ? req.fail("No orders found") : req.ok(result);
    }

    private static JsonObject myOrder(Api.Req req) {
        JsonObject order = Store.find(table("orders"), "id", req.get("order_id"));
        return order != null && order.get("user_id").getAsInt() == userId(req) ? order : null;
    }

    private static JsonObject orderDetail(Api.Req req) {
        JsonObject order = myOrder(req);
        if (order == null) return req.fail("Order not found");
        JsonObject result = new JsonObject();
        result.add("order_id", order.get("id"));
        result.add("order_status", order.get("status"));
        result.add("sub_total", order.get("sub_total"));
        result.add("special_instructions", order.get("comment"));
        result.add("created_at", order.get("created_at"));
        result.add("items", order.get("items"));
        return req.ok(result);
    }

    private static JsonObject cancelOrder(Api.Req req) {
        JsonObject order = myOrder(req);
        if (order == null) return req.fail("Order not found");
        if (!Store.str(order, "status").equals("pending")) return req.fail("Only a pending order can be canceled");
        order.addProperty("status", "canceled");
        return req.ok("Your order has been canceled", new JsonObject());
    }
}

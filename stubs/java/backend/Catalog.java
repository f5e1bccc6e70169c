// Stand-in for the app's backend, which can't be had here: the catalog (categories, adverts, about us, contact,
// our apps), feedback and the cart count.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Catalog {
    static void register() {
        Api.on("categories", req -> req.ok(Store.table("catalog", "categories")));
        Api.on("advertisements", req -> req.ok(Store.table("catalog", "advertisements")));
        Api.on("about-us", req -> req.ok(Store.data("catalog").get("about_us")));
        Api.on("contact-here", req -> req.ok(Store.data("catalog").get("contact")));
        Api.on("our_apps", Catalog::ourApps);
        Api.auth("send-feedback", Catalog::sendFeedback);
        Api.auth("cart-count", Catalog::cartCount);
        // For tests: the feedback kept so far.
        Api.on("standin/feedback", req -> req.ok(Store.table("catalog", "feedback")));
    }

    private static JsonObject ourApps(Api.Req req) {
        JsonArray page = new JsonArray();
        for (JsonElement app : req.onPage(Store.table("catalog", "our_apps").asList())) page.add(app);
        return page.size() == 0 ? req.fail("No more apps") : req.ok(page);
    }

    private static JsonObject sendFeedback(Api.Req req) {
        if (req.get("feedback").isEmpty()) return req.fail("Please write your feedback");
        JsonArray feedback = Store.table("catalog", "feedback");
        JsonObject row = new JsonObject();
        row.addProperty("id", Store.nextId(feedback));
        row.add("user_id", req.user.get("id"));
        row.addProperty("feedback", req.get("feedback"));
        feedback.add(row);
        return req.ok("Thank you for your feedback", new JsonObject());
    }

    // The number of rows of this user in the shop's cart table, once the shop's data exists.
    private static JsonObject cartCount(Api.Req req) {
        boolean shop = Catalog.class.getResource("/backend/shop.json") != null;
        JsonObject result = new JsonObject();
        result.addProperty("cart_count", shop ? Store.where(Store.table("shop", "cart"), "user_id", Store.str(req.user, "id")).size() : 0);
        return req.ok(result);
    }
}

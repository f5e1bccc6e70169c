// Stand-in for the app's backend, which can't be had here: the service catalog (brands, services, problems) and the
// customers' repair requests (create, list, cancel, detail, complete and pay).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Requests {
    static void register() {
        Api.on("brands", Requests::brands);
        Api.on("sub-categories", Requests::subCategories);
        Api.on("problems", req -> list(req, Store.where(catalog("problems"), "service_id", req.get("service_id")),
                new String[]{"id", "problem"}, "No problem found"));
        Api.auth("create-request", Requests::create);
        Api.auth("requests", Requests::mine);
        Api.auth("cancel_request", Requests::cancel);
        Api.auth("request-detail", Requests::detail);
        Api.auth("request-complete-user", Requests::complete);
    }

    private static JsonArray requests() {
        return Store.table("requests", "requests");
    }

    private static JsonArray catalog(String name) {
        return Store.table("requests", name);
    }

    private static JsonObject list(Api.Req req, JsonArray rows, String[] keys, String none) {
        if (rows.size() == 0) return req.fail(none);
        JsonArray result = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject item = new JsonObject();
            for (String key : keys) item.add(key, row.getAsJsonObject().get(key));
            result.add(item);
        }
        return req.ok(result);
    }

    private static JsonObject brands(Api.Req req) {
        JsonArray rows = req.get("type").equals("service") ? Store.where(catalog("brands"), "category_id", req.get("category_id")) : new JsonArray();
        JsonObject answer = list(req, rows, new String[]{"id", "category_id", "brand_name", "brand_image"}, "No service found");
        for (JsonElement brand : rows.size() == 0 ? rows : answer.getAsJsonArray("result")) brand.getAsJsonObject().addProperty("type", "service");
        return answer;
    }

    // Services of a brand, or for type "product" the shop's products of the category.
    private static JsonObject subCategories(Api.Req req) {
        if (req.get("type").equals("product")) {
            return list(req, Store.where(Store.table("shop", "products"), "category_id", req.get("category_id")),
                    new String[]{"id", "product_name", "product_price", "product_image"}, "No product found");
        }
        return list(req, Store.where(Store.where(catalog("services"), "category_id", req.get("category_id")), "brand_id", req.get("brand_id")),
                new String[]{"id", "service_name", "service_image", "type"}, "No service found");
    }

    private static JsonObject create(Api.Req req) throws Exception {
        if (!Store.str(req.user, "user_type").equals("user")) return req.fail("Only a customer can ask for a repair");
        if (req.get("problem").isEmpty()) return req.fail("Please select a problem");
        if (!req.get("mobile_number").matches("\\d{10,14}")) return req.fail("Please enter a valid mobile number");
        if (req.get("address").length() < 10) return req.fail("Please enter complete address");
        if (Places.city(req.get("state_id"), req.get("city_id")) == null) return req.fail("Please select your city");
        JsonObject problem = Store.find(catalog("problems"), "id", req.get("problem_id"));
        JsonObject row = new JsonObject();
        row.addProperty("id", Store.nextId(requests()));
        row.add("user_id", req.user.get("id"));
        JsonObject engineer = engineerIn(req.get("city_id"));
        row.add("staff_id", engineer == null ? new JsonPrimitive(0) : engineer.get("id"));
        row.add("service_id", problem == null ? new JsonPrimitive(0) : problem.get("service_id"));
        row.addProperty("request_type", req.get("request_type"));
        for (String key : new String[]{"problem", "description", "address", "country_id", "state_id", "city_id", "from_time", "to_time", "mobile_number"}) {
            row.addProperty(key, req.get(key));
        }
        row.addProperty("status", "pending");
        row.addProperty("latitude", req.get("lat").isEmpty() ? "0.0" : req.get("lat"));
        row.addProperty("longitude", req.get("long").isEmpty() ? "0.0" : req.get("long"));
        row.addProperty("date", req.get("request_date"));
        String image = req.file("request_image");
        row.addProperty("request_image", image == null ? "" : image);
        row.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        row.add("items", new JsonArray());
        requests().add(row);
        if (engineer != null) notify(engineer, row);
        return req.ok(engineer == null ? "Your request has been received; an engineer will be assigned soon"
                : "Your request has been sent to our engineer", new JsonObject());
    }

    // The verified engineer of that city with the fewest pending or in-process requests (the lowest id on a tie).
    private static JsonObject engineerIn(String cityId) {
        JsonObject best = null;
        long bestOpen = 0;
        for (JsonElement row : Store.where(Store.users(), "city_id", cityId)) {
            JsonObject user = row.getAsJsonObject();
            if (!Store.str(user, "user_type").equals("staff_member") || !Store.str(user, "mobile_verification_status").equals("Verified")) continue;
            long open = 0;
            for (JsonElement request : Store.where(requests(), "staff_id", Store.str(user, "id"))) {
                String status = Store.str(request.getAsJsonObject(), "status");
                if (status.equals("pending") || status.equals("inprocess")) open++;
            }
            if (best == null || open < bestOpen) {
                best = user;
                bestOpen = open;
            }
        }
        return best;
    }

    private static void notify(JsonObject engineer, JsonObject request) {
        JsonArray notifications = Store.table("staff", "notifications");
        JsonObject row = new JsonObject();
        row.addProperty("id", Store.nextId(notifications));
        row.add("user_id", engineer.get("id"));
        row.addProperty("type", "User Request");
        row.addProperty("title", "New repair request");
        row.addProperty("message", "New request #" + Store.str(request, "id") + ": " + Store.str(request, "problem"));
        row.add("request_id", request.get("id"));
        row.addProperty("task_id", 0);
        row.addProperty("read_status", 0);
        row.add("created_at", request.get("created_at"));
        notifications.add(row);
    }

    // The customer's requests but the canceled ones, newest first, PAGE rows a page.
    private static JsonObject mine(Api.Req req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : Store.where(requests(), "user_id", Store.str(req.user, "id"))) {
            if (!Store.str(row.getAsJsonObject(), "status").equals("canceled")) rows.add(row.getAsJsonObject());
        }
        rows.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "created_at")).thenComparing(r -> r.get("id").getAsInt()).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject row : req.onPage(rows)) {
            JsonObject item = new JsonObject();
            item.add("id", row.get("id"));
            item.add("request_id", row.get("id"));
            item.add("request_status", row.get("status"));
            item.add("request_type", row.get("request_type"));
            item.add("name", req.user.get("first_name"));
            for (String key : new String[]{"address", "mobile_number", "problem", "request_image", "created_at"}) item.add(key, row.get(key));
            result.add(item);
        }
        return result.size() == 0 ? req.fail("No request found") : req.ok(result);
    }

    // The caller's own request of that id (as customer, or as its engineer), or null.
    private static JsonObject own(Api.Req req) {
        JsonObject row = Store.find(requests(), "id", req.get("request_id"));
        String owner = Store.str(req.user, "user_type").equals("staff_member") ? "staff_id" : "user_id";
        return row != null && !req.get("request_id").isEmpty() && Store.str(row, owner).equals(Store.str(req.user, "id")) ? row : null;
    }

    private static JsonObject cancel(Api.Req req) {
        JsonObject row = Store.str(req.user, "user_type").equals("user") ? own(req) : null;
        if (row == null) return req.fail("No such request of yours");
        String status = Store.str(row, "status");
        if (!status.equals("pending") && !status.equals("inprocess")) return req.fail("This request can no longer be canceled");
        if (req.get("comment").isEmpty()) return req.fail("Please add remark.");
        row.addProperty("status", "canceled");
        row.addProperty("comment", req.get("comment"));
        return req.ok("Your request has been canceled", new JsonObject());
    }

    // For a customer the engineer's name, mobile and pictures; for the engineer the customer's.
    private static JsonObject detail(Api.Req req) {
        JsonObject row = own(req);
        if (row == null) return req.fail("No such request of yours");
        boolean staff = Store.str(req.user, "user_type").equals("staff_member");
        JsonObject other = Store.user(Store.str(row, staff ? "user_id" : "staff_id"));
        JsonObject result = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "mobile_number", "profile_picture", "photo_id"}) {
            result.addProperty(key, other == null ? "" : Store.str(other, key));
        }
        if (staff) {
            result.addProperty("mobile_number", Store.str(row, "mobile_number"));
            result.addProperty("photo_id", "");
        }
        result.add("request_id", row.get("id"));
        result.add("request_status", row.get("status"));
        result.addProperty("request_date", Store.str(row, "date"));
        for (String key : new String[]{"address", "from_time", "to_time", "problem", "description", "created_at", "latitude", "longitude",
                "rating", "comment", "payment_mode", "transaction_details"}) {
            result.addProperty(key, Store.str(row, key));
        }
        result.add("request_item", row.get("items"));
        return req.ok(result);
    }

    private static JsonObject complete(Api.Req req) {
        JsonObject row = Store.str(req.user, "user_type").equals("user") ? own(req) : null;
        if (row == null) return req.fail("No such request of yours");
        if (!Store.str(row, "status").equals("completed_by_staff")) return req.fail("The engineer has not completed this request yet");
        double rating = req.get("rating").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(req.get("rating")) : 0;
        if (rating < 1 || rating > 5) return req.fail("Please give a rating");
        if (req.get("message").isEmpty()) return req.fail("Please enter your feedback");
        String mode = req.get("payment_mode");
        if (!mode.equals("Cash") && !mode.equals("Online")) return req.fail("Please choose how you pay");
        if (mode.equals("Online") && req.get("transaction_details").isEmpty()) return req.fail("The online payment has no transaction");
        row.addProperty("status", "completed");
        row.addProperty("rating", rating);
        row.addProperty("comment", req.get("message"));
        row.addProperty("payment_mode", mode);
        row.addProperty("transaction_details", req.get("transaction_details"));
        return req.ok("Thank you for your feedback", new JsonObject());
    }
}

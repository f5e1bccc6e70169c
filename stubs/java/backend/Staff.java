// Stand-in for the app's backend, which can't be had here: the engineer's work (the repair requests assigned to
// him, their invoices, the tasks the admin gives him, his notifications and his position).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class Staff {
    static void register() {
        staff("staff/request-count", req -> req.ok(mine(requests(), "staff_id", req.user.get("id"), r -> is(r, "status", "pending")).size()));
        staff("staff/notification-count", req -> req.ok(mine(notifications(), "user_id", req.user.get("id"), n -> is(n, "read_status", "0")).size()));
        staff("staff/requests", req -> page(req, mine(requests(), "staff_id", req.user.get("id"), filter(req, "request_status", "created_at")),
                Staff::requestRow, "No request found"));
        staff("staff/change-request-status", Staff::changeRequest);
        staff("staff/accept_cancel_request", Staff::cancelRequest);
        staff("add-request-item", Staff::addItems);
        staff("staff/tasks", req -> page(req, mine(tasks(), "mobile_number", req.user.get("mobile_number"), filter(req, "task_status", "start_date")),
                Staff::taskRow, "No task found"));
        staff("staff/change-task-status", Staff::changeTask);
        staff("cancel_task", Staff::cancelTask);
        staff("task-detail", Staff::taskDetail);
        staff("notifications", Staff::notificationList);
        staff("staff/read-notifications", Staff::readNotification);
        staff("staff/update-location", Staff::updateLocation);
    }

    private static void staff(String name, Api.Handler handler) {
        Api.auth(name, req -> is(req.user, "user_type", "staff_member") ? handler.handle(req) : req.fail("Only an engineer can do this"));
    }

    private static JsonArray requests() {
        return Store.table("requests", "requests");
    }

    private static JsonArray tasks() {
        return Store.table("staff", "tasks");
    }

    private static JsonArray notifications() {
        return Store.table("staff", "notifications");
    }

    private static boolean is(JsonObject row, String key, String value) {
        return Store.str(row, key).equals(value);
    }

    private static List<JsonObject> mine(JsonArray rows, String key, JsonElement owner, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : Store.where(rows, key, owner.getAsString())) {
            if (test.test(row.getAsJsonObject())) found.add(row.getAsJsonObject());
        }
        return found;
    }

    // The row of that id in the caller's rows, or null.
    private static JsonObject own(Api.Req req, JsonArray rows, String idKey, String ownerKey, String userKey) {
        JsonObject row = Store.find(rows, "id", req.get(idKey));
        return row != null && !req.get(idKey).isEmpty() && is(row, ownerKey, Store.str(req.user, userKey)) ? row : null;
    }

    // Status "all" (or none) is every row but the canceled ones, "completed" also takes "completed_by_staff";
    // from_date / to_date ("yyyy-MM-dd", may be blank) bound the day of dateKey.
    private static Predicate<JsonObject> filter(Api.Req req, String statusKey, String dateKey) {
        String status = req.get(statusKey);
        LocalDate from = day(req.get("from_date"));
        LocalDate to = day(req.get("to_date"));
        return row -> {
            String rowStatus = Store.str(row, "status");
            boolean statusOk = status.isEmpty() || status.equals("all") ? !rowStatus.equals("canceled")
                    : status.equals("completed") ? rowStatus.startsWith("completed") : rowStatus.equals(status);
            LocalDate date = day(Store.str(row, dateKey));
            return statusOk && (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to));
        };
    }

    private static LocalDate day(String text) {
        String[] parts = text.trim().split("[-\\s]");
        return text.trim().isEmpty() ? null : LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private interface View {
        JsonObject of(JsonObject row);
    }

    // Newest first, PAGE rows a page; a page past the end answers success false.
    private static JsonObject page(Api.Req req, List<JsonObject> rows, View view, String none) {
        rows.sort(Comparator.comparing((JsonObject row) -> Store.str(row, "created_at")).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject row : req.onPage(rows)) result.add(view.of(row));
        return result.size() == 0 ? req.fail(none) : req.ok(result);
    }

    private static JsonObject requestRow(JsonObject r) {
        JsonObject customer = Store.user(Store.str(r, "user_id"));
        JsonObject row = new JsonObject();
        row.add("id", r.get("id"));
        row.add("request_id", r.get("id"));
        row.addProperty("request_status", Store.str(r, "status"));
        row.addProperty("request_type", Store.str(r, "request_type"));
        row.addProperty("name", customer == null ? "" : (Store.str(customer, "first_name") + " " + Store.str(customer, "last_name")).trim());
        for (String key : new String[]{"address", "mobile_number", "problem", "request_image", "created_at"}) row.addProperty(key, Store.str(r, key));
        return row;
    }

    private static JsonObject changeRequest(Api.Req req) {
        JsonObject r = own(req, requests(), "request_id", "staff_id", "id");
        if (r == null) return req.fail("This request is not assigned to you");
        String from = Store.str(r, "status");
        String to = req.get("status");
        if (!(from.equals("pending") && to.equals("inprocess") || from.equals("inprocess") && to.equals("completed_by_staff"))) {
            return req.fail("A " + from + " request can't be set to " + to);
        }
        if (to.equals("completed_by_staff") && r.getAsJsonArray("items").size() == 0) return req.fail("Please prepare the invoice first");
        r.addProperty("status", to);
        return req.ok(to.equals("inprocess") ? "Request accepted" : "Request completed", new JsonObject());
    }

    private static JsonObject cancelRequest(Api.Req req) {
        JsonObject r = own(req, requests(), "request_id", "staff_id", "id");
        if (r == null) return req.fail("This request is not assigned to you");
        if (!req.get("status").equals("canceled")) return req.fail("Unknown status");
        if (req.get("comment").isEmpty()) return req.fail("Please add remark.");
        if (!is(r, "status", "pending") && !is(r, "status", "inprocess")) return req.fail("A " + Store.str(r, "status") + " request can't be canceled");
        r.addProperty("status", "canceled");
        r.addProperty("comment", req.get("comment"));
        return req.ok("Request canceled", new JsonObject());
    }

    // item_detail: [{"itemname": .., "amount": ..}]; the rows replace the request's invoice.
    private static JsonObject addItems(Api.Req req) {
        JsonObject r = own(req, requests(), "request_id", "staff_id", "id");
        if (r == null) return req.fail("This request is not assigned to you");
        if (!is(r, "status", "inprocess")) return req.fail("Only a request in process can be invoiced");
        JsonArray items = new JsonArray();
        for (JsonElement element : JsonParser.parseString(req.get("item_detail").isEmpty() ? "[]" : req.get("item_detail")).getAsJsonArray()) {
            JsonObject given = element.getAsJsonObject();
            String name = Store.str(given, "itemname").trim();
            double amount = Double.parseDouble(Store.str(given, "amount"));
            if (name.isEmpty() || amount < 0) return req.fail("Each item needs a name and an amount");
            JsonObject item = new JsonObject();
            item.addProperty("item_name", name);
            item.addProperty("amount", String.format("%.2f", amount));
            items.add(item);
        }
        if (items.size() == 0) return req.fail("Please add a Item.");
        r.add("items", items);
        return req.ok("Invoice saved", new JsonObject());
    }

    private static JsonObject taskRow(JsonObject t) {
        JsonObject row = new JsonObject();
        row.add("task_id", t.get("id"));
        for (String key : new String[]{"task_name", "priority", "status", "start_date", "created_at"}) row.addProperty(key, Store.str(t, key));
        return row;
    }

    private static JsonObject changeTask(Api.Req req) {
        JsonObject t = own(req, tasks(), "task_id", "mobile_number", "mobile_number");
        if (t == null) return req.fail("This task is not yours");
        String from = Store.str(t, "status");
        String to = req.get("status");
        if (!(from.equals("pending") && to.equals("inprocess") || from.equals("inprocess") && to.equals("completed"))) {
            return req.fail("A " + from + " task can't be set to " + to);
        }
        t.addProperty("status", to);
        return req.ok(to.equals("inprocess") ? "Task started" : "Task completed", new JsonObject());
    }

    private static JsonObject cancelTask(Api.Req req) {
        JsonObject t = own(req, tasks(), "task_id", "mobile_number", "mobile_number");
        if (t == null) return req.fail("This task is not yours");
        if (!req.get("status").equals("canceled")) return req.fail("Unknown status");
        if (!is(t, "status", "pending") && !is(t, "status", "inprocess")) return req.fail("A " + Store.str(t, "status") + " task can't be canceled");
        t.addProperty("status", "canceled");
        t.addProperty("comment", req.get("comment"));
        return req.ok("Task canceled", new JsonObject());
    }

    private static JsonObject taskDetail(Api.Req req) {
        JsonObject t = own(req, tasks(), "task_id", "mobile_number", "mobile_number");
        if (t == null) return req.fail("This task is not yours");
        JsonObject result = new JsonObject();
        result.add("task_id", t.get("id"));
        result.addProperty("task_status", Store.str(t, "status"));
        for (String key : new String[]{"task_name", "start_date", "end_date", "priority", "description", "image"}) result.addProperty(key, Store.str(t, key));
        return req.ok(result);
    }

    // Newest first, PAGE rows a page; a page past the end answers success with no rows, and only an engineer
    // without any notification answers success false.
    private static JsonObject notificationList(Api.Req req) {
        List<JsonObject> rows = mine(notifications(), "user_id", req.user.get("id"), n -> true);
        rows.sort(Comparator.comparing((JsonObject n) -> Store.str(n, "created_at")).thenComparing(n -> n.get("id").getAsInt()).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject n : req.onPage(rows)) {
            JsonObject row = new JsonObject();
            row.add("notification_id", n.get("id"));
            row.add("task_id", ref(n, "task_id"));
            row.add("request_id", ref(n, "request_id"));
            row.addProperty("description", Store.str(n, "message"));
            row.addProperty("created_at", Store.str(n, "created_at"));
            row.addProperty("read_status", Store.str(n, "read_status"));
            result.add(row);
        }
        return rows.isEmpty() ? req.fail("No notification found") : req.ok(result);
    }

    // The id a notification names, or null when it names none (null, "" or 0).
    private static JsonElement ref(JsonObject row, String key) {
        return Store.str(row, key).matches("0?") ? JsonNull.INSTANCE : row.get(key);
    }

    private static JsonObject readNotification(Api.Req req) {
        JsonObject n = own(req, notifications(), "notification_id", "user_id", "id");
        if (n == null) return req.fail("No notification found");
        n.addProperty("read_status", 1);
        return req.ok("Notification read", new JsonObject());
    }

    // Kept on the engineer's account as his position.
    private static JsonObject updateLocation(Api.Req req) {
        double lat = Double.parseDouble(req.get("lat"));
        double lng = Double.parseDouble(req.get("long"));
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return req.fail("Invalid position");
        req.user.addProperty("position_lat", req.get("lat"));
        req.user.addProperty("position_long", req.get("long"));
        return req.ok("Location updated", new JsonObject());
    }
}

// Stand-in for the app's backend place lists (countries, states, cities) and for Google's geocoding web service,
// which can't be had here: an address gets the coordinates of the city of this table that it names (a city kept
// without coordinates is one the geocoder can't place, as Google too has no answer for some places).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

final class Places {
    static void register() {
        Api.on("countries", req -> list(req, "countries", null, null));
        Api.on("states", req -> list(req, "states", "country_id", req.get("country_id")));
        Api.on("cities", req -> list(req, "cities", "state_id", req.get("state_id")));
        Api.on("maps/api/geocode/json", req -> geocode(req.get("address")));
    }

    // The city of that id in that state, or null.
    static JsonObject city(String stateId, String cityId) {
        JsonObject city = Store.find(Store.table("places", "cities"), "id", cityId);
        return city != null && Store.str(city, "state_id").equals(stateId) ? city : null;
    }

    private static JsonObject list(Api.Req req, String table, String key, String value) {
        JsonArray rows = key == null ? Store.table("places", table) : Store.where(Store.table("places", table), key, value);
        if (rows.size() == 0) return req.fail("No " + table + " found");
        JsonArray result = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject item = new JsonObject();
            item.add("id", row.getAsJsonObject().get("id"));
            item.add("name", row.getAsJsonObject().get("name"));
            result.add(item);
        }
        return req.ok(result);
    }

    /**
     * Unlike Google's geocoding service, which needs an API key (REQUEST_DENIED without one),
     * answers INVALID_REQUEST to an empty address and adds formatted_address, place_id and address
     * components to each result, this stub ignores any key, gives ZERO_RESULTS there and sends
     * only geometry.location.
     */
    private static JsonObject geocode(String address) {
        JsonObject best = null;
        for (JsonElement row : Store.table("places", "cities")) {
            String name = Store.str(row.getAsJsonObject(), "name");
            boolean named = row.getAsJsonObject().has("lat") && Pattern.compile("(?i)(^|\\W)" + Pattern.quote(name) + "($|\\W)").matcher(address).find();
            if (named && (best == null || name.length() > Store.str(best, "name").length())) best = row.getAsJsonObject();
        }
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        if (best != null) {
            JsonObject location = new JsonObject();
            location.add("lat", best.get("lat"));
            location.add("lng", best.get("lng"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.add("geometry", geometry);
            results.add(result);
        }
        answer.add("results", results);
        answer.addProperty("status", best == null ? "ZERO_RESULTS" : "OK");
        return answer;
    }
}

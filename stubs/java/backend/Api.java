// Stand-in for the app's backend, which can't be had here: the table of its endpoints.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Api {
    public interface Handler {
        JsonObject handle(Req req) throws Exception;
    }

    // The rows of a page of the app's paged lists.
    static final int PAGE = 10;
    private static final Gson GSON = new Gson();
    private static final Map<String, Handler> handlers = new HashMap<>();

    // name: the path after webServiceDirectory (e.g. "cart-count"), or a full path without its leading "/".
    public static void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    // Like on(), but only for a caller signed in with a live token.
    public static void auth(String name, final Handler handler) {
        on(name, req -> req.user == null ? req.fail("Your session has ended, please sign in again") : handler.handle(req));
    }

    static Handler find(String name) {
        return handlers.get(name);
    }

    public static final class Req {
        public final Map<String, String> form;
        final Map<String, Part> files;
        public final String token;
        // the signed-in caller (a row of Store.users()), or null
        public final JsonObject user;

        Req(Map<String, String> form, Map<String, Part> files, String token) {
            this.form = form;
            this.files = files;
            this.token = token;
            this.user = token == null ? null : Store.byToken(token);
        }

        // The trimmed form field, "" when missing or sent as "null".
        public String get(String name) {
            String value = form.get(name);
            return value == null || value.equals("null") ? "" : value.trim();
        }

        // The "page" field as a page number from 1; a missing or malformed one is page 1.
        public int page() {
            return get("page").matches("\\d{1,4}") ? Math.max(1, Integer.parseInt(get("page"))) : 1;
        }

        // The rows of the asked page, PAGE a page; none past the end.
        public <T> List<T> onPage(List<T> rows) {
            int from = Math.min(rows.size(), (page() - 1) * PAGE);
            return rows.subList(from, Math.min(rows.size(), from + PAGE));
        }

        // Keeps the uploaded file of that field and gives its served name, or null when none was sent.
        public String file(String name) throws IOException {
            Part part = files.get(name);
            return part == null || part.content.length == 0 ? null : Store.save(part.fileName, part.content);
        }

        public JsonObject ok(Object result) {
            return ok("Success", result);
        }

        public JsonObject ok(String message, Object result) {
            return answer(true, message, result);
        }

        public JsonObject fail(String message) {
            return answer(false, message, new JsonObject());
        }

        private static JsonObject answer(boolean success, String message, Object result) {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", success);
            answer.addProperty("message", message);
            answer.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
            return answer;
        }
    }

    static final class Part {
        final String fileName;
        final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}

// Stand-in for the app's backend, which can't be had here: its in-memory data, seeded from /backend/*.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class Store {
    static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, JsonObject> files = new HashMap<>();
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static File uploads;
    private static int uploadCount;

    // The data of /backend/<name>.json, loaded from the seed on first use after a reset.
    public static synchronized JsonObject data(String name) {
        JsonObject data = files.get(name);
        if (data == null) {
            InputStream in = Store.class.getResourceAsStream("/backend/" + name + ".json");
            if (in == null) throw new IllegalStateException("no seed /backend/" + name + ".json");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            files.put(name, data);
        }
        return data;
    }

    public static JsonArray table(String file, String name) {
        return data(file).getAsJsonArray(name);
    }

    public static JsonObject find(JsonArray rows, String key, Object value) {
        for (JsonElement row : rows) {
            if (str(row.getAsJsonObject(), key).equals(String.valueOf(value))) return row.getAsJsonObject();
        }
        return null;
    }

    public static JsonArray where(JsonArray rows, String key, Object value) {
        JsonArray found = new JsonArray();
        for (JsonElement row : rows) {
            if (str(row.getAsJsonObject(), key).equals(String.valueOf(value))) found.add(row);
        }
        return found;
    }

    public static int nextId(JsonArray rows) {
        int max = 0;
        for (JsonElement row : rows) max = Math.max(max, row.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    public static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static JsonArray users() {
        return table("accounts", "users");
    }

    public static JsonObject user(Object id) {
        return find(users(), "id", id);
    }

    public static synchronized String newToken(JsonObject user) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        tokens.put(token, user.get("id").getAsInt());
        return token;
    }

    public static synchronized JsonObject byToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : user(id);
    }

    public static synchronized void endToken(String token) {
        tokens.remove(token);
    }

    public static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Keeps an uploaded file and gives the name it is served by under any image base.
    static synchronized String save(String fileName, byte[] content) throws IOException {
        if (uploads == null) uploads = Files.createTempDirectory("standin-uploads").toFile();
        int dot = fileName.lastIndexOf('.');
        String name = "upload" + (++uploadCount) + (dot < 0 ? ".jpg" : fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", ""));
        Files.write(new File(uploads, name).toPath(), content);
        return name;
    }

    static synchronized File uploaded(String name) {
        File file = uploads == null ? null : new File(uploads, name);
        return file != null && file.isFile() ? file : null;
    }

    public static synchronized void reset() {
        files.clear();
        tokens.clear();
    }
}

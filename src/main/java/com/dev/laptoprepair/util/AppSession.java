/*
 * Keeps session data in one private SharedPreferences file. Every getter reads the file fresh, and
 * every setter writes through apply. UrlDto and UserDTO are stored as Gson JSON strings and parsed
 * again on each get, so each call returns a new object. Changing a returned object has no effect
 * until it is passed back to its setter. Strings fall back to a default when unset; booleans
 * default to false.
 */
package com.dev.laptoprepair.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dev.laptoprepair.dto.UrlDto;
import com.dev.laptoprepair.dto.UserDTO;
import com.google.gson.Gson;

public class AppSession {
    private static final String PREF_NAME = "laptop_repair_session";
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public AppSession(Context context) {
        // Uses the application context, so no Activity is held. Every AppSession instance opens
        // the same file and sees the others' writes.
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, so the getter falls back to its default. For example,
     * setFCMToken(null) makes getFCMToken return "".
     */
    private void put(String key, String value) {
        if (value == null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getUserType() {
        // Returns "user" when nothing was stored or the value was cleared with null.
        return prefs.getString("user_type", "user");
    }

    public void setUserType(String userType) {
        put("user_type", userType);
    }

    public UrlDto getUrls() {
        // A missing key gives a null string, and Gson returns null for it, so callers must
        // null-check, as SelfLocationUpdate2 does.
        return gson.fromJson(prefs.getString("urls", null), UrlDto.class);
    }

    public void setUrls(UrlDto urls) {
        // Null clears the key; otherwise the object is serialized with its SerializedName keys, so
        // getUrls reads it back the same way.
        put("urls", urls == null ? null : gson.toJson(urls));
    }

    public UserDTO getUser() {
        return gson.fromJson(prefs.getString("user", null), UserDTO.class);
    }

    public void setUser(UserDTO user) {
        // Same round trip as setUrls. Fields the server never sent are simply absent in the stored
        // JSON.
        put("user", user == null ? null : gson.toJson(user));
    }

    // Staff member signed in.
    public boolean isLogin() {
        return prefs.getBoolean("login", false);
    }

    public void setLogin(boolean login) {
        // This staff flag is independent of login_user; both can be true at once.
        put("login", login);
    }

    // Customer signed in.
    public boolean isLoginUser() {
        return prefs.getBoolean("login_user", false);
    }

    public void setLoginUser(boolean loginUser) {
        put("login_user", loginUser);
    }

    public String getFCMToken() {
        // Returns an empty string until a token is stored.
        return prefs.getString("fcm_token", "");
    }

    public void setFCMToken(String token) {
        put("fcm_token", token);
    }

    public String getCartCount() {
        // The count is stored as text with default "0"; callers parse it if they need a number.
        return prefs.getString("cart_count", "0");
    }

    public void setCartCount(String cartCount) {
        put("cart_count", cartCount);
    }

    public boolean isRememberMe() {
        return prefs.getBoolean("remember_me", false);
    }

    public void setRememberMe(boolean rememberMe) {
        put("remember_me", rememberMe);
    }

    public String getLoginId() {
        return prefs.getString("login_id", "");
    }

    public void setLoginId(String loginId) {
        put("login_id", loginId);
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public Uri getImageUri() {
        String uri = prefs.getString("image_uri", null);
        // Stored as the Uri's string form and parsed back, so a missing key yields null rather
        // than an empty Uri.
        return uri == null ? null : Uri.parse(uri);
    }

    public void setImageUri(Uri imageUri) {
        put("image_uri", imageUri == null ? null : imageUri.toString());
    }

    public String getImagePath() {
        return prefs.getString("image_path", "");
    }

    public void setImagePath(String imagePath) {
        put("image_path", imagePath);
    }

    public String getCropImagePath() {
        return prefs.getString("crop_image_path", "");
    }

    public void setCropImagePath(String cropImagePath) {
        put("crop_image_path", cropImagePath);
    }

    public String getLanguage() {
        // No setter in this class writes "language", so this returns "en" unless that key already
        // exists in the file.
        return prefs.getString("language", "en");
    }
}

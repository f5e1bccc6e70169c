// Stand-in for the app's backend, which can't be had here: accounts (sign-up, sign-in, mobile verification,
// passwords, profile).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Accounts {
    static void register() {
        Api.on("login", Accounts::login);
        Api.on("registration", Accounts::registration);
        Api.on("mobile-verification", Accounts::verify);
        Api.on("forgot-resend-code", req -> sendCode(req, "A new verification code has been sent"));
        Api.on("forgot-password", req -> sendCode(req, "A verification code has been sent to your mobile number"));
        Api.on("reset-forgot-password", Accounts::resetPassword);
        Api.auth("change-mobile-number", Accounts::changeMobile);
        Api.auth("logout", req -> {
            Store.endToken(req.token);
            return req.ok("Logged out successfully", new JsonObject());
        });
        Api.auth("profile", req -> req.ok(view(req.user, null)));
        Api.auth("edit-profile", Accounts::editProfile);
    }

    // The account as the app sees it: every stored field but the password, plus the token when given.
    static JsonObject view(JsonObject user, String token) {
        JsonObject view = user.deepCopy();
        view.remove("password_sha256");
        if (token != null) view.addProperty("token", token);
        return view;
    }

    private static JsonObject account(String userType, String key, String value) {
        for (JsonElement row : Store.users()) {
            JsonObject user = row.getAsJsonObject();
            if (!value.isEmpty() && Store.str(user, "user_type").equals(userType) && Store.str(user, key).equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private static String newCode(JsonObject user) {
        String code = String.valueOf(1000 + Store.RANDOM.nextInt(9000));
        user.addProperty("mobile_verification_code", code);
        return code;
    }

    private static JsonObject login(Api.Req req) {
        String userType = req.get("user_type");
        JsonObject user = req.get("email").isEmpty() ? account(userType, "mobile_number", req.get("mobile_number"))
                : account(userType, "email", req.get("email"));
        if (user == null) return req.fail("No account was found with these details");
        if (!Store.str(user, "password_sha256").equals(Store.hash(req.get("password")))) return req.fail("The password is incorrect");
        return req.ok("Logged in successfully", view(user, Store.newToken(user)));
    }

    private static JsonObject registration(Api.Req req) throws Exception {
        String userType = req.get("user_type");
        String mobile = req.get("mobile_number");
        boolean staff = userType.equals("staff_member");
        if (!staff && !userType.equals("user")) return req.fail("Unknown user type");
        if (req.get("first_name").isEmpty()) return req.fail("Please enter your name");
        if (!mobile.matches("\\d{6,15}")) return req.fail("Please enter a valid mobile number");
        if (req.get("password").length() < 6) return req.fail("The password must have at least 6 characters");
        if (account(userType, "mobile_number", mobile) != null) return req.fail("This mobile number is already registered");
        if (account(userType, "email", req.get("email")) != null) return req.fail("This email is already registered");
        if (staff && Places.city(req.get("state_id"), req.get("city_id")) == null) return req.fail("Please select your city");
        JsonObject user = new JsonObject();
        user.addProperty("id", Store.nextId(Store.users()));
        user.addProperty("first_name", req.get("first_name"));
        user.addProperty("last_name", "");
        user.addProperty("email", req.get("email"));
        user.addProperty("country_code", req.get("country_code"));
        user.addProperty("mobile_number", mobile);
        user.addProperty("user_type", userType);
        user.addProperty("password_sha256", Store.hash(req.get("password")));
        String picture = req.file("profile_picture");
        user.addProperty("profile_picture", picture == null ? "" : picture);
        String photoId = req.file("photo_id");
        user.addProperty("photo_id", photoId == null ? "" : photoId);
        user.addProperty("photo_id_number", req.get("photo_id_number"));
        user.addProperty("address", req.get("address"));
        user.addProperty("landmark", "");
        user.addProperty("lat", req.get("lat"));
        user.addProperty("long", req.get("long"));
        user.addProperty("country_id", req.get("country_id"));
        user.addProperty("state_id", req.get("state_id"));
        user.addProperty("city_id", req.get("city_id"));
        user.addProperty("mobile_verification_status", "NotVerified");
        newCode(user);
        Store.users().add(user);
        return req.ok("Registered successfully, please verify your mobile number", view(user, Store.newToken(user)));
    }

    private static JsonObject verify(Api.Req req) {
        JsonObject user = account(req.get("user_type"), "mobile_number", req.get("mobile_number"));
        if (user == null) return req.fail("This mobile number is not registered");
        if (!Store.str(user, "mobile_verification_code").equals(req.get("mobile_verification_code"))) {
            return req.fail("The verification code is incorrect");
        }
        user.addProperty("mobile_verification_status", "Verified");
        return req.ok("Your mobile number has been verified", view(user, null));
    }

    private static JsonObject sendCode(Api.Req req, String message) {
        JsonObject user = account(req.get("user_type"), "mobile_number", req.get("mobile_number"));
        if (user == null) return req.fail("This mobile number is not registered");
        JsonObject result = new JsonObject();
        result.addProperty("verification-code", newCode(user));
        return req.ok(message, result);
    }

    private static JsonObject resetPassword(Api.Req req) {
        JsonObject user = account(req.get("user_type"), "mobile_number", req.get("mobile_number"));
        if (user == null) return req.fail("This mobile number is not registered");
        if (!Store.str(user, "mobile_verification_code").equals(req.get("mobile_verification_code"))) {
            return req.fail("The verification code is incorrect");
        }
        if (req.get("password").length() < 6) return req.fail("The password must have at least 6 characters");
        user.addProperty("password_sha256", Store.hash(req.get("password")));
        newCode(user);
        return req.ok("Your password has been changed, please sign in", new JsonObject());
    }

    private static JsonObject changeMobile(Api.Req req) {
        String mobile = req.get("mobile_number");
        if (!mobile.matches("\\d{6,15}")) return req.fail("Please enter a valid mobile number");
        if (!Store.str(req.user, "mobile_verification_code").equals(req.get("mobile_verification_code"))) {
            return req.fail("The verification code is incorrect");
        }
        JsonObject holder = account(Store.str(req.user, "user_type"), "mobile_number", mobile);
        if (holder != null && holder != req.user) return req.fail("This mobile number is already registered");
        req.user.addProperty("mobile_number", mobile);
        req.user.addProperty("mobile_verification_status", "Verified");
        return req.ok("Your mobile number has been changed", view(req.user, req.token));
    }

    private static JsonObject editProfile(Api.Req req) throws Exception {
        JsonObject user = req.user;
        if (req.get("first_name").isEmpty()) return req.fail("Please enter your name");
        JsonObject holder = account(Store.str(user, "user_type"), "email", req.get("email"));
        if (holder != null && holder != user) return req.fail("This email is already registered");
        for (String key : new String[]{"first_name", "last_name", "email", "address", "landmark", "lat", "long"}) {
            if (req.form.containsKey(key)) user.addProperty(key, req.get(key));
        }
        if (Places.city(req.get("state_id"), req.get("city_id")) != null) {
            user.addProperty("country_id", req.get("country_id"));
            user.addProperty("state_id", req.get("state_id"));
            user.addProperty("city_id", req.get("city_id"));
        }
        for (String key : new String[]{"profile_picture", "photo_id"}) {
            String file = req.file(key);
            if (file != null) user.addProperty(key, file);
        }
        return req.ok("Your profile has been updated", view(user, req.token));
    }
}

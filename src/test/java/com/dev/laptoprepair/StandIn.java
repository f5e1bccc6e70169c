/*
 * Runs the backend that every test talks to and gives the tests ways to reach it. start launches
 * it once per JVM and routes the app's HTTP and HTTPS there through the proxy system properties;
 * reset restores its seed data before each test; signIn, api and call reach it the way the app
 * does. waitFor lets tests cope with the app's requests finishing on other threads: it runs the
 * main looper and polls a condition until it holds or ten seconds pass. loading reports whether a
 * progress dialog is still up, so waits can also require that no answer is pending.
 */
package com.dev.laptoprepair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dev.laptoprepair.dto.UrlDto;
import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.util.AppSession;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.Proxy;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in backend (stubs/java/backend) once per JVM and points the app's HTTP and HTTPS
 * at it. Robolectric may load this class once per sandbox, so the running server is found through
 * the proxy settings it left in the system properties.
 */
public final class StandIn {
    /**
     * Upper bound for waitFor, in milliseconds, so a stuck condition fails with a timeout message
     * rather than hanging the run.
     */
    private static final long TIMEOUT_MS = 10000;

    public static synchronized void start() {
        // A system property, not a static field, marks a running server, because a fresh copy of
        // this class in another sandbox starts with empty statics but sees the same system
        // properties.
        if (System.getProperty("standin.port") != null) return;
        try {
            // The port in use is read back from server.port rather than taken from the argument.
            backend.Server server = backend.Server.start(0);
            String port = String.valueOf(server.port);
            // Both schemes go through the server as a proxy, so the app's connections reach it
            // without the app's URLs changing.
            System.setProperty("http.proxyHost", server.host);
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", server.host);
            System.setProperty("https.proxyPort", port);
            // The server's trust store is installed for the whole JVM, so HTTPS through it
            // validates.
            System.setProperty("javax.net.ssl.trustStore", server.trustStore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", backend.Server.TRUST_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "JKS");
            // Set last, so a start that fails part way leaves the marker unset and the next call
            // tries again.
            System.setProperty("standin.port", port);
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in backend did not start", e);
        }
    }

    // Starts the stand-in if needed and puts its data back to the seed.
    public static void reset() {
        start();
        try {
            // The reset goes straight to the server's host and port and bypasses the proxy
            // settings through NO_PROXY.
            URL url = new URL("http", System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("standin.port")), "/standin/reset");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            // Anything but 200 fails the setup rather than letting a test run on data left by the
            // one before.
            if (connection.getResponseCode() != 200) throw new IllegalStateException("reset answered " + connection.getResponseCode());
            connection.getInputStream().close();
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in backend could not be reset", e);
        }
    }

    // Runs the main looper until the condition holds (the app's requests finish on other threads).
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is fixed before the first poll, so the total wait stays bounded whatever
        // the condition costs.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Idling first delivers results that the app's threads posted to the main looper, so a
            // condition already met returns after a single pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out after " + TIMEOUT_MS / 1000 + " s waiting for " + what);
            try {
                // The short sleep gives background requests time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError("Interrupted while waiting for " + what, e);
            }
        }
    }

    // A progress loader of HttpRequestHandler is showing, so an answer is still to come.
    public static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts as loading only while it is showing and the first child of its
            // content view is a ProgressBar.
            if (dialog.isShowing() && ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar) return true;
        }
        return false;
    }

    // Leaves the session as the app's Login leaves it after a sign-in of that account ("user" or "staff_member"),
    // with the base URL loaded as SplashActivity loads it.
    public static UserDTO signIn(String userType, String email, String password) {
        start();
        AppSession session = new AppSession(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        // The base URL answer is fetched and stored first, because the login address is built from
        // its web service directory.
        session.setUrls(gson.fromJson(call("http://api.example/service/base_url", null, null), UrlDto.class));
        // Email and password are URL-encoded; userType is sent as given.
        String body = "email=" + enc(email) + "&password=" + enc(password) + "&user_type=" + userType;
        JsonObject answer = gson.fromJson(call(session.getUrls().getResult().getWebServiceDirectory() + "login", body, null), JsonObject.class);
        UserDTO user = gson.fromJson(answer.get("result"), UserDTO.class);
        session.setUserType(userType);
        session.setUser(user);
        // Only one of the two login flags ends up true: setLogin for "staff_member", setLoginUser
        // for "user".
        session.setLogin(userType.equals("staff_member"));
        session.setLoginUser(userType.equals("user"));
        return user;
    }

    private static String enc(String value) {
        try {
            // The checked encoding exception is wrapped so that enc can be used inline while
            // building form bodies.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A call to the stand-in's web service directory as the app makes it (Bearer token when given), to look at its data.
    public static JsonObject api(String path, String token, String form) {
        // The reply is parsed as one JSON object; token may be null for calls made without one,
        // such as the customer login in StaffTest.
        return new Gson().fromJson(call("http://api.example/api/" + path, form, token), JsonObject.class);
    }

    // A GET (no form) or form POST through the proxy settings: the answer's text.
    public static String call(String url, String form, String token) {
        try {
            // No proxy is passed here, so the connection follows the proxy system properties that
            // start set.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
            // A form makes the request a POST with a urlencoded body; without one it stays a GET.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // HttpURLConnection throws when the body of an error status is read, so such answers
            // end in the IllegalStateException below.
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) text.append(buffer, 0, n);
                return text.toString();
            }
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in backend did not answer " + url, e);
        }
    }
}

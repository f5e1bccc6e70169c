package com.dev.laptoprepair;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in backend (stubs/java/backend) once per JVM and points the app's HTTP and HTTPS
 * at it. Robolectric may load this class once per sandbox, so the running server is found through
 * the proxy settings it left in the system properties.
 */
public final class StandIn {
    private static final long TIMEOUT_MS = 10000;

    public static synchronized void start() {
        if (System.getProperty("standin.port") != null) return;
        try {
            backend.Server server = backend.Server.start(0);
            String port = String.valueOf(server.port);
            System.setProperty("http.proxyHost", server.host);
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", server.host);
            System.setProperty("https.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", server.trustStore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", backend.Server.TRUST_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "JKS");
            System.setProperty("standin.port", port);
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in backend did not start", e);
        }
    }

    // Starts the stand-in if needed and puts its data back to the seed.
    public static void reset() {
        start();
        try {
            URL url = new URL("http", System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("standin.port")), "/standin/reset");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            if (connection.getResponseCode() != 200) throw new IllegalStateException("reset answered " + connection.getResponseCode());
            connection.getInputStream().close();
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in backend could not be reset", e);
        }
    }

    // Runs the main looper until the condition holds (the app's requests finish on other threads).
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out after " + TIMEOUT_MS / 1000 + " s waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError("Interrupted while waiting for " + what, e);
            }
        }
    }
}

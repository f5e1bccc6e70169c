/*
 * Checks the app's start: the splash fetches the base URL into AppSession, then shows the Welcome
 * screen after its delay. Each test resets the backend first, builds SplashActivity with
 * Robolectric, and advances the main looper's clock to get past the delay. The other tests close
 * the cleartext route to show the base URL arrives over HTTPS, start with a stored version string
 * containing a dot, and leave during the splash to show that its delayed navigation is dropped.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dev.laptoprepair.dto.UrlDto;
import com.dev.laptoprepair.util.AppSession;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // reset also starts the backend, so the proxy properties are in place before any activity
        // is built.
        StandIn.reset();
    }

    @Test
    public void splashLoadsBaseUrlThenShowsWelcome() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SplashScreen"));
        System.out.println("Screen: SplashScreen");
        AppSession session = new AppSession(activity);
        // The base URL comes from a background request, so the session is polled until it holds
        // it.
        StandIn.waitFor("the base URL", () -> session.getUrls() != null);
        assertEquals("http://api.example/api/", session.getUrls().getResult().getWebServiceDirectory());

        // Three seconds of looper time pass the splash's delay, after which the Welcome fragment
        // must be present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Welcome"));
        System.out.println("Screen: Welcome");
    }

    // With no cleartext route to the server (its http proxy port is closed), the base URL still loads.
    @Test
    public void baseUrlIsFetchedOverHttps() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The socket takes a free port and closes when the try ends, so the property points at a
        // port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            StandIn.waitFor("the base URL", () -> new AppSession(activity).getUrls() != null);
        } finally {
            // Putting the old port back keeps later tests in the same JVM on a working route, even
            // if the wait failed.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void startWithAStoredDottedVersionShowsTheSplash() {
        // The answer is fetched over https, and its latest_app_version is changed from "1" to
        // "1.2" before being stored for the splash to find.
        String answer = StandIn.call("https://api.example/service/base_url", null, null).replace("\"latest_app_version\":\"1\"", "\"latest_app_version\":\"1.2\"");
        new AppSession(RuntimeEnvironment.getApplication()).setUrls(new Gson().fromJson(answer, UrlDto.class));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SplashScreen"));
    }

    // An engineer leaves the app by Back (and Yes) during the splash: the delayed navigation no longer runs.
    @Test
    public void leavingDuringTheSplashCancelsItsNavigation() {
        StandIn.signIn("staff_member", "engineer@example.com", "engineer123");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        // Yes on the exit dialog leaves the app; the controller then takes the activity through
        // pause, stop and destroy.
        controller.get().dialogExit.findViewById(R.id.tv_yes).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Even after the delay has passed, no activity may have been started.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}

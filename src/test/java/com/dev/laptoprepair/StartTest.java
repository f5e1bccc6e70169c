package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dev.laptoprepair.util.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void splashLoadsBaseUrlThenShowsWelcome() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SplashScreen"));
        System.out.println("Screen: SplashScreen");
        AppSession session = new AppSession(activity);
        StandIn.waitFor("the base URL", () -> session.getUrls() != null);
        assertEquals("http://api.example/api/", session.getUrls().getResult().getWebServiceDirectory());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Welcome"));
        System.out.println("Screen: Welcome");
    }
}

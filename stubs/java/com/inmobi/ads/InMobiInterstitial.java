// Stand-in for the InMobi Ads SDK (com.inmobi.monetization:inmobi-ads:7.2.7), which is served but can't load
// here: its classes (Java 7 class files without stack map frames) fail the JVM's bytecode verifier under Robolectric.
// Never ready: every load fails with NETWORK_UNREACHABLE, reported on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class InMobiInterstitial {
    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
        void onAdReceived(InMobiInterstitial ad);
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
        void onAdDisplayFailed(InMobiInterstitial ad);
        void onAdWillDisplay(InMobiInterstitial ad);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
        void onAdDismissed(InMobiInterstitial ad);
        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final InterstitialAdListener2 listener;

    /**
     * Discards context and placementId, so no ad is ever requested.
     */
    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE)));
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Shows nothing and calls onAdDisplayFailed at once on the calling thread, where the SDK shows
     * the loaded ad full screen.
     */
    public void show() {
        listener.onAdDisplayFailed(this);
    }
}

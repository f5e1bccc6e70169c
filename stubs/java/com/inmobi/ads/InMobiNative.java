// Stand-in for the InMobi Ads SDK (com.inmobi.monetization:inmobi-ads:7.2.7), which is served but can't load
// here: its classes (Java 7 class files without stack map frames) fail the JVM's bytecode verifier under Robolectric.
// Never loads (the app only builds one in code that nothing calls): every load fails with NETWORK_UNREACHABLE.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;

public final class InMobiNative {
    private final NativeAdEventListener listener;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.listener = listener;
    }

    public void setVideoEventListener(VideoEventListener listener) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE)));
    }

    public void destroy() {
    }

    /**
     * These getters give null or 0 here, where the SDK returns the loaded ad's assets.
     */
    public String getAdIconUrl() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public String getAdCtaText() {
        return null;
    }

    public float getAdRating() {
        return 0;
    }

    /**
     * Returns a new empty View on each call and ignores convertView, parent and width, where the
     * SDK renders the ad.
     */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        return new View(context);
    }

    public void reportAdClickAndOpenLandingPage() {
    }
}

// Stand-in for the InMobi Ads SDK (com.inmobi.monetization:inmobi-ads:7.2.7), which is served but can't load
// here: its classes (Java 7 class files without stack map frames) fail the JVM's bytecode verifier under Robolectric.
// An empty banner view: every load fails with NETWORK_UNREACHABLE, reported on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public final class InMobiBanner extends RelativeLayout {
    public enum AnimationType { ROTATE_HORIZONTAL_AXIS }

    private BannerAdEventListener listener;

    /**
     * Discards placementId, and no ad is ever requested.
     */
    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    /**
     * Ignored here, where the SDK animates between banner refreshes.
     */
    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE));
        });
    }
}

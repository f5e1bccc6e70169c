// Stand-in for the InMobi Ads SDK (com.inmobi.monetization:inmobi-ads:7.2.7), which is served but can't load
// here: its classes (Java 7 class files without stack map frames) fail the JVM's bytecode verifier under Robolectric.
// Nothing is set up: no ad network is reached.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    /**
     * Ignores all three arguments, where the SDK starts up with them.
     */
    public static void init(Context context, String accountId, JSONObject consent) {
    }
}

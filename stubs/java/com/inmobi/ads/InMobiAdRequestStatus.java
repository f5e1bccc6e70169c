// Stand-in for the InMobi Ads SDK (com.inmobi.monetization:inmobi-ads:7.2.7), which is served but can't load
// here: its classes (Java 7 class files without stack map frames) fail the JVM's bytecode verifier under Robolectric.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    public enum StatusCode { NETWORK_UNREACHABLE }

    public InMobiAdRequestStatus(StatusCode code) {
    }

    /**
     * Gives the same text for any code, because the constructor discards the code.
     */
    public String getMessage() {
        return "The ad network can't be reached here";
    }
}

// Stand-in for the Google Mobile Ads SDK's ad-debug-logging state.
package adsutil;

public final class AdDebugState {
    public static final Object lock = new Object();
    // Whether the enablement below has been worked out since the last reset.
    public static boolean adLoggingEnabled;
    // Whether ad debug logging is on.
    public static boolean adDebugEnabled;

    private AdDebugState() {
    }
}

// Stand-in for the Google Mobile Ads SDK's client logger.
package adsutil;

import android.util.Log;

public final class AdLogger {
    private AdLogger() {
    }

    public static void log(String message) {
        Log.w("Ads", message);
    }
}

// Stand-in for the Google Mobile Ads SDK's ad-debug-logging manager.
package adsdebug;

import android.content.Context;
import android.util.Log;

import adsutil.AdDebugState;

public final class DebugLogManager {
    private DebugLogManager() {
    }

    /** Works out debug-logging enablement again after a reset; the stand-in follows the "Ads" log level. */
    public static void resetLogging(Context context) {
        synchronized (AdDebugState.lock) {
            AdDebugState.adDebugEnabled = Log.isLoggable("Ads", Log.DEBUG);
            AdDebugState.adLoggingEnabled = true;
        }
    }
}

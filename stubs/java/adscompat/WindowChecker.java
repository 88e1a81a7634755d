// Stand-in for the base of the Google Mobile Ads SDK's per-API-level window helpers.
package adscompat;

import android.app.Activity;
import android.content.res.Configuration;

public class WindowChecker {
    /** Before multi-window support the answer is always no. */
    public boolean isMultiWindowActive(Activity activity, Configuration configuration) {
        return false;
    }
}

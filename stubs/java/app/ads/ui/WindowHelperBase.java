// Stand-in for the Google Mobile Ads SDK's API-26 window helper, between MultiWindowChecker and CutoutWindowHelper.
package app.ads.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class WindowHelperBase extends MultiWindowChecker {
    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Before API 28 there is no stream minimum to ask for. */
    public int getMinVolume(AudioManager audioManager) {
        return 0;
    }

    /** Before API 28 there is no display cutout to set up. */
    public void setupCutout(Activity activity) {
    }
}

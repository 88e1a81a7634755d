/*
 * Reports a status bar height of zero while a configured boolean setting is on, and otherwise uses
 * the parent class's height.
 */
package app.ads.ui;

import android.content.Context;

import adsconfig.AdsSettings;

import com.google.android.gms.internal.ads.J9;

public final class CutoutSupportHelper extends CutoutWindowHelper {
    @Override
    public final int getStatusBarHeight(Context context) {
        if (((Boolean) AdsSettings.INSTANCE.flags.a(J9.K9)).booleanValue()) {
            return 0;
        }
        return super.getStatusBarHeight(context);
    }
}

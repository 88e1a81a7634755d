/*
 * Decides whether an activity is in multi-window mode. Two configured boolean settings choose the
 * method. With the first setting off the answer is always false, and with the second on the
 * platform's isInMultiWindowMode decides. Otherwise the full display size is compared against the
 * configuration's window size in pixels.
 */
package app.ads.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import adscore.AdsApp;
import adsconfig.AdsServices;
import adsconfig.AdsSettings;
import adsutil.DisplayHelper;
import adscompat.WindowChecker;

import com.google.android.gms.internal.ads.J9;

public class MultiWindowChecker extends WindowChecker {
    @Override
    public final boolean isMultiWindowActive(Activity activity, Configuration configuration) {
        if (!((Boolean) AdsSettings.INSTANCE.flags.a(J9.P5)).booleanValue()) {
            return false;
        }
        AdsSettings settings = AdsSettings.INSTANCE;
        if (((Boolean) settings.flags.a(J9.R5)).booleanValue()) {
            return activity.isInMultiWindowMode();
        }
        DisplayHelper displayHelper = AdsServices.INSTANCE.displayHelper;
        int heightPx = DisplayHelper.getHeightPx(activity, configuration.screenHeightDp);
        int screenWidthDp = configuration.screenWidthDp;
        int widthPx = DisplayHelper.getWidthPx(activity.getResources().getDisplayMetrics(), screenWidthDp);
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService("window");
        ScreenState screenState = AdsApp.INSTANCE.screenState;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        // A missing status_bar_height resource gives identifier 0, which leaves the status bar
        // height at 0.
        int identifier = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (identifier > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(identifier);
        }
        // Adding 0.5 before Math.round rounds half steps up: density 2.75 gives 3, and 2.0 gives
        // round(2.5) = 3.
        int density = (int) Math.round(activity.getResources().getDisplayMetrics().density + 0.5);
        int threshold = ((Integer) settings.flags.a(J9.N5)).intValue() * density;
        // The status bar height is added to the configuration height before comparing; with a
        // threshold of 60, a display height of 2400 against 2200 + 80 differs by 120 and reports
        // multi-window.
        return Math.abs(heightPixels - (heightPx + statusBarHeight)) > threshold
                || Math.abs(widthPixels - widthPx) > threshold;
    }
}

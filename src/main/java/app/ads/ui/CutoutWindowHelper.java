/*
 * Records the display cutout geometry once and controls how an activity's window lays out around
 * the cutout. When enabled, setupCutout lets the window extend into the cutout on the short edges
 * and installs a decor-view insets listener. That listener, applyCutoutInsets, saves the cutout
 * bounds the first time it runs, sets the window to stay out of the cutout and passes the insets
 * on to the view. Both methods check getCutoutInfo() for null, so once any value is stored, even
 * an empty one, setupCutout no longer changes the window.
 */
package app.ads.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import windowcompat.WindowFlags;
import adscore.AdsApp;
import adsconfig.AdsSettings;

import com.google.android.gms.internal.ads.Cf;
import com.google.android.gms.internal.ads.J9;

import java.util.Locale;

public class CutoutWindowHelper extends WindowHelperBase {
    public static final WindowInsets applyCutoutInsets(Activity activity, View view, WindowInsets windowInsets) {
        AdsApp companion = AdsApp.INSTANCE;
        Cf settings = companion.settings;
        Cf settings2 = companion.settings;
        // A null value means nothing is recorded yet; an empty string records that the insets
        // carried no cutout.
        if (settings.i().getCutoutInfo() == null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            String str = "";
            if (displayCutout != null) {
                CutoutInfo cutoutInfo = settings2.i();
                // Each bounding rect becomes "left,top,right,bottom", and "|" goes only between
                // entries; for example, rects (0,0,100,80) and (980,0,1080,80) give
                // "0,0,100,80|980,0,1080,80".
                for (Rect next : displayCutout.getBoundingRects()) {
                    Locale us = Locale.US;
                    int left = next.left;
                    int top = next.top;
                    int right = next.right;
                    String bounds = new StringBuilder().append(left).append(",").append(top).append(",").append(right)
                            .append(",").append(next.bottom).toString();
                    if (!TextUtils.isEmpty(str)) {
                        str = str.concat("|");
                    }
                    str = str.concat(bounds);
                }
                cutoutInfo.setCutoutInfo(str);
            } else {
                settings2.i().setCutoutInfo("");
            }
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 2: the window never extends into the cutout area
        if (WindowFlags.get(attributes) != 2) {
            WindowFlags.set(attributes, 2);
            window.setAttributes(attributes);
        }
        return view.onApplyWindowInsets(windowInsets);
    }

    @Override
    public final int getMinVolume(AudioManager am) {
        return am.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final void setupCutout(final Activity activity) {
        if (((Boolean) AdsSettings.INSTANCE.flags.a(J9.D1)).booleanValue()
                && AdsApp.INSTANCE.settings.i().getCutoutInfo() == null
                && !activity.isInMultiWindowMode()) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 1: the window extends into the cutout area on the short edges
            if (WindowFlags.get(layoutParams) != 1) {
                WindowFlags.set(layoutParams, 1);
                window.setAttributes(layoutParams);
            }
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(
                (view, insets) -> applyCutoutInsets(activity, view, insets)
            );
        }
    }
}

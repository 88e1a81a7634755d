// Stand-in for the Google Mobile Ads SDK's dp-to-pixel helper.
package adsutil;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DisplayHelper {
    public static int getHeightPx(Context context, int dp) {
        return getWidthPx(context.getResources().getDisplayMetrics(), dp);
    }

    public static int getWidthPx(DisplayMetrics metrics, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}

/*
 * Builds the WorkManager-prefixed log tag for battery-not-low tracker messages once, when the
 * class loads.
 */
package app.constraints;

import kotlin.jvm.internal.Intrinsics;

import androidx.work.Logger;

public abstract class BatteryNotLowTag {

    public static final String BATTERY_NOT_LOW_TAG;

    static {
        String tag = Logger.tagWithPrefix("BatteryNotLowTracker");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"BatteryNotLowTracker\")");
        BATTERY_NOT_LOW_TAG = tag;
    }
}

/*
 * Builds the WorkManager-prefixed log tag for battery-charging tracker messages once, when the
 * class loads.
 */
package app.constraints;

import kotlin.jvm.internal.Intrinsics;

import androidx.work.Logger;

public abstract class BatteryChargingTag {

    public static final String BATTERY_CHARGING_TAG;

    static {
        String tag = Logger.tagWithPrefix("BatteryChrgTracker");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"BatteryChrgTracker\")");
        BATTERY_CHARGING_TAG = tag;
    }
}

/*
 * Reports whether the battery is not low. readState computes the starting value from the sticky
 * battery broadcast's level and status. After that, handleIntent sets the state from the
 * battery-okay and battery-low broadcasts without reading the level again.
 */
package app.constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.work.Logger;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/** WorkManager's battery-not-low tracker: true above 15 % or while the status is unknown. */
public final class BatteryNotLowTracker extends BroadcastConstraintTracker {

    public BatteryNotLowTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Object readState() {
        Intent intent = this.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no sticky broadcast the answer is false, the opposite of the unknown-status case
        // below.
        if (intent == null) {
            Logger.get().error(BatteryNotLowTag.BATTERY_NOT_LOW_TAG, "getInitialState - null intent received");
            return false;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // The level over the scale gives a float fraction: level 15 of scale 100 gives 0.15, which
        // is not above 0.15, so the result is false unless the status is unknown; 16 gives 0.16
        // and true. With both extras missing, -1 / -1 gives 1.0 and true.
        float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return status == BatteryManager.BATTERY_STATUS_UNKNOWN || level > 0.15f;
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        return filter;
    }

    @Override
    public void handleIntent(Intent intent) {
        Logger.get().debug(BatteryNotLowTag.BATTERY_NOT_LOW_TAG, "Received " + intent.getAction());
        if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            updateState(true);
        } else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            updateState(false);
        }
    }
}

/*
 * Reports whether the device is charging as a Boolean state. readState takes the starting value
 * from the sticky battery broadcast, and handleIntent then moves it through updateState on each
 * charging or discharging broadcast. Only readState counts a full battery as true, because
 * handleIntent has no case for it.
 */
package app.constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.work.Logger;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/** WorkManager's charging tracker: true while the device charges or is full. */
public final class BatteryChargingTracker extends BroadcastConstraintTracker {

    public BatteryChargingTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Object readState() {
        // The sticky BATTERY_CHANGED broadcast holds the current status; without one, not charging.
        Intent intent = this.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            Logger.get().error(BatteryChargingTag.BATTERY_CHARGING_TAG, "getInitialState - null intent received");
            return false;
        }
        // An absent status extra reads as -1, which matches neither constant, so the result is
        // false.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    @Override
    public IntentFilter getIntentFilter() {
        // Only the two actions that handleIntent reacts to are listed; ACTION_BATTERY_CHANGED is
        // read once in readState and is not in this filter.
        IntentFilter filter = new IntentFilter(BatteryManager.ACTION_CHARGING);
        filter.addAction(BatteryManager.ACTION_DISCHARGING);
        return filter;
    }

    @Override
    public void handleIntent(Intent intent) {
        Logger.get().debug(BatteryChargingTag.BATTERY_CHARGING_TAG, "Received " + intent.getAction());
        // Any other action leaves the state unchanged.
        if (BatteryManager.ACTION_CHARGING.equals(intent.getAction())) {
            updateState(true);
        } else if (BatteryManager.ACTION_DISCHARGING.equals(intent.getAction())) {
            updateState(false);
        }
    }
}

/*
 * Reports whether storage is not low. readState asks for the sticky broadcast that matches its own
 * filter, and handleIntent then sets the state from the storage-ok and storage-low broadcasts.
 */
package app.constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.work.Logger;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/** WorkManager's storage-not-low tracker: false while the sticky DEVICE_STORAGE_LOW broadcast stands. */
public final class StorageNotLowTracker extends BroadcastConstraintTracker {

    public StorageNotLowTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Object readState() {
        // Registering a null receiver only returns the sticky intent that matches the filter.
        // Because both actions are in it, the returned intent is whichever storage broadcast is
        // sticky, and no intent at all counts as not low.
        Intent intent = this.appContext.registerReceiver(null, getIntentFilter());
        return intent == null || !Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction());
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        return filter;
    }

    @Override
    public void handleIntent(Intent intent) {
        Logger.get().debug(StorageNotLowTag.STORAGE_NOT_LOW_TAG, "Received " + intent.getAction());
        if (Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction())) {
            updateState(true);
        } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
            updateState(false);
        }
    }
}

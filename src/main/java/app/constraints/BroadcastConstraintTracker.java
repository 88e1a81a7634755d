/*
 * Tracks a constraint through a broadcast receiver. Starting registers one DispatchReceiver of
 * type 0 with the subclass's intent filter, and stopping unregisters it. The receiver passes each
 * intent to handleIntent. The base class starts tracking for the first listener and stops after
 * the last, so the receiver is registered only while listeners exist.
 */
package app.constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.work.Logger;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public abstract class BroadcastConstraintTracker extends BaseConstraintTracker {

    public final DispatchReceiver receiver;

    public BroadcastConstraintTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
        this.receiver = new DispatchReceiver(0, this);
    }

    public abstract IntentFilter getIntentFilter();

    public abstract void handleIntent(Intent intent);

    @Override // app.constraints.BaseConstraintTracker
    public final void startTracking() {
        Logger.get().debug(BroadcastReceiverTag.BROADCAST_RECEIVER_TAG, getClass().getSimpleName() + ": registering receiver");
        // Registering and unregistering both go through the application context, so the two calls
        // act on the same context.
        this.appContext.registerReceiver(this.receiver, getIntentFilter());
    }

    @Override // app.constraints.BaseConstraintTracker
    public final void stopTracking() {
        Logger.get().debug(BroadcastReceiverTag.BROADCAST_RECEIVER_TAG, getClass().getSimpleName() + ": unregistering receiver");
        this.appContext.unregisterReceiver(this.receiver);
    }
}

/*
 * Tracks the active network's state. The constructor fetches the ConnectivityManager once from the
 * application context, and readState asks NetworkStates for the current state. Each connectivity
 * broadcast triggers a fresh read that is passed on through updateState.
 */
package app.constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.work.Logger;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/** WorkManager's broadcast network tracker: each CONNECTIVITY_ACTION reads the active network's state again. */
public final class NetworkStateTrackerPre24 extends BroadcastConstraintTracker {

    public final ConnectivityManager connectivityManager;

    public NetworkStateTrackerPre24(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
        this.connectivityManager = (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Object readState() {
        return NetworkStates.getNetworkState(this.connectivityManager);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Logger.get().debug(NetworkStates.NETWORK_STATE_TAG, "Network broadcast received");
            // The broadcast's own extras are not used; the state is read again from the manager,
            // so the pushed value is the same as what readState returns.
            updateState(readState());
        }
    }
}

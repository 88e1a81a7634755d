/*
 * Robolectric tests for the constraint trackers. Each tracker gets a listener, then a broadcast,
 * and the test checks the values the listener heard in order. The network tracker is driven
 * through the shadow connectivity manager.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstraintTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tasks run inline on the calling thread, so tracker work has finished when each call returns.
     */
    private final WorkManagerTaskExecutor executor = new WorkManagerTaskExecutor(Runnable::run);

    private List<Object> listen(BaseConstraintTracker tracker, String action) {
        List<Object> heard = new ArrayList<>();
        // The expected lists hold two values: the state when the listener is added, then the state
        // after the broadcast.
        tracker.addListener(heard::add);
        context.sendBroadcast(new Intent(action));
        // Runs the main looper so the tracker's receiver handles the broadcast before the list is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @Test
    public void broadcastsChangeTrackerStateAndReachListeners() {
        assertEquals(List.of(false, true), listen(new BatteryChargingTracker(context, executor), BatteryManager.ACTION_CHARGING));
        assertEquals(List.of(false, true), listen(new BatteryNotLowTracker(context, executor), Intent.ACTION_BATTERY_OKAY));
        // Storage starts as not low (true) and turns false on DEVICE_STORAGE_LOW, the opposite
        // direction from the two battery trackers.
        assertEquals(List.of(true, false), listen(new StorageNotLowTracker(context, executor), Intent.ACTION_DEVICE_STORAGE_LOW));
        // The network goes away: the tracker reads the state again and the listener hears it.
        NetworkStateTrackerPre24 network = new NetworkStateTrackerPre24(context, executor);
        List<Object> states = new ArrayList<>();
        network.addListener(states::add);
        // With no active network, the tracker reads a disconnected state once the broadcast
        // arrives.
        shadowOf(network.connectivityManager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The first state comes from Robolectric's default network, which is connected.
        assertEquals(true, ((NetworkState) states.get(0)).isConnected());
        assertEquals(false, ((NetworkState) states.get(1)).isConnected());
    }
}

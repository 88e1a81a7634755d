/*
 * Builds a WorkManager NetworkState from ConnectivityManager's view of the active network and
 * holds the network-tracker log tag. Connected and not-roaming come from the active NetworkInfo,
 * validated comes from the active network's capabilities, and metered comes from the manager.
 */
package app.constraints;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.impl.constraints.NetworkState;

import kotlin.jvm.internal.Intrinsics;

import androidx.work.Logger;

public abstract class NetworkStates {

    public static final String NETWORK_STATE_TAG;

    static {
        String tag = Logger.tagWithPrefix("NetworkStateTracker");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"NetworkStateTracker\")");
        NETWORK_STATE_TAG = tag;
    }

    public static final NetworkState getNetworkState(ConnectivityManager connectivityManager) {
        Intrinsics.checkNotNullParameter(connectivityManager, "<this>");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        boolean validated = false;
        // If reading capabilities throws SecurityException, the error is logged and validated
        // stays false, but the other three fields are still filled in.
        try {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            // 16 is NET_CAPABILITY_VALIDATED.
            boolean hasCapability = networkCapabilities != null ? networkCapabilities.hasCapability(16) : false;
            validated = hasCapability;
        } catch (SecurityException e) {
            Logger.get().error(NETWORK_STATE_TAG, "Unable to validate active network", e);
        }
        boolean metered = connectivityManager.isActiveNetworkMetered();
        // With no active network info, both connected and notRoaming are false.
        boolean notRoaming = activeNetworkInfo != null && !activeNetworkInfo.isRoaming();
        return new NetworkState(connected, validated, metered, notRoaming);
    }
}

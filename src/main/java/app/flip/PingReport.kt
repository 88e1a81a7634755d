package app.flip

import android.os.SystemClock
import app.subscription.TimedResult
import com.v2ray.ang.ui.MainActivity

/**
 * Records one server's test result for the location screen and logs it. Runs on the main thread,
 * where the activity's maps are read; index is the server's position in the tested list.
 */
internal class PingReport(
    private val activity: MainActivity,
    private val key: String,
    private val delay: Long,
    private val result: TimedResult,
    private val countryCode: String,
    private val index: Int,
    private val servers: List<*>,
) {
    operator fun invoke() {
        activity.serverPings[key] = delay
        // Test times are on elapsedRealtime and tied to the network they were measured on, as
        // ActivityTask reads them.
        activity.testTimes[key] = SystemClock.elapsedRealtime()
        activity.testNetworkKeys[key] = activity.currentNetworkKey()
        activity.pingFailures[key] = result.reason
        activity.testedCount = minOf(activity.testedCount + 1, servers.size)
        activity.totalTests = servers.size
        MainActivity.log(
            "TEST",
            "Node ${index + 1}: ${MainActivity.countryName(countryCode)} " +
                if (delay >= 0L) "$delay ms" else result.reason
        )
        activity.requestStateUpdate()
    }
}

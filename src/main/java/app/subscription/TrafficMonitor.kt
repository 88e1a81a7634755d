package app.subscription

import android.app.Service
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

/**
 * Per-second traffic accounting. While the scope is active and the core is
 * running, sums the uplink and downlink counters of the given tags every
 * second and sends the rates, totals and elapsed time as JSON (message 201).
 */
class TrafficMonitor(
    private val tags: List<String>,
    private val service: Service,
) {
    /** elapsedRealtime when monitoring started — origin for elapsed time. */
    private var startedAt = 0L
    private var lastSampleTime = 0L
    private var uploadTotal = 0L
    private var downloadTotal = 0L

    suspend operator fun CoroutineScope.invoke() {
        // Reset on every invocation so a restarted monitor reports totals and elapsed time from
        // zero, not from an earlier run.
        startedAt = SystemClock.elapsedRealtime()
        lastSampleTime = startedAt
        uploadTotal = 0L
        downloadTotal = 0L
        if (!isActive) return
        if (!CoreManager.v2RayPoint.isRunning) return
        delay(1000L)

        while (true) {
            val now = SystemClock.elapsedRealtime()
            var up = 0L
            var down = 0L
            val elapsed = try {
                for (tag in tags) {
                    up += CoreManager.v2RayPoint.queryStats(tag, "uplink")
                    down += CoreManager.v2RayPoint.queryStats(tag, "downlink")
                }
                // Totals grow only after every tag was read; a failure partway through drops that
                // sample's partial sums.
                uploadTotal += up
                downloadTotal += down
                (now - lastSampleTime).coerceAtLeast(1)
            } catch (_: Exception) {
                // Skip this sample
                null
            }
            if (elapsed != null) {
                // Scales to a per-second rate, e.g. up = 5000 over elapsed = 2000 ms gives 2500.
                // Elapsed is at least 1, so it never divides by zero.
                val upRate = up * 1000 / elapsed
                val downRate = down * 1000 / elapsed
                NotificationUtils.sendMessage(
                    201,
                    service,
                    JSONObject()
                        .put("upRate", upRate)
                        .put("downRate", downRate)
                        .put("upTotal", uploadTotal)
                        .put("downTotal", downloadTotal)
                        .put("elapsed", now - startedAt)
                        .toString(),
                )
                // Advanced only after a sent sample, so a skipped sample widens the next interval.
                lastSampleTime = now
            }
            if (!isActive) break
            if (!CoreManager.v2RayPoint.isRunning) break
            delay(1000L)
        }
    }
}

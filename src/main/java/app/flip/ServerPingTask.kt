/*
 * Probes one server under a mutex shared with other probes, so probes holding the same mutex run
 * one at a time. Inside the lock it looks up the country code, runs NodeProbe on the main thread,
 * measures the delay, then reports through PingReport on the main thread. The top-level function
 * wraps this in a receiver block for async.
 */
package app.flip

import com.v2ray.ang.ui.MainActivity
import app.subscription.TimedResult
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ServerPingTask(
    private val controller: Mutex,
    private val activity: MainActivity,
    private val serverKey: String,
    private val retries: Int,
    private val servers: List<*>
) {
    suspend fun run(scope: CoroutineScope): Pair<String, Long> {
        controller.withLock {
            // The check comes after the lock is acquired, so a task cancelled while it waited does
            // no work.
            scope.ensureActive()
            val key = serverKey
            val attempts = retries
            val countryCode = activity.serverCountryCodes[key] ?: "ZZ"
            withContext(Dispatchers.Main) {
                NodeProbe(activity, countryCode, attempts).invoke()
            }
            // A negative delay means the server did not answer
            val delay = MainActivity.measureDelay(activity, key)
            // A delay of 120 gives "ok", 0 also gives "ok", and -1 gives "no_reply".
            val timedResult = TimedResult(delay, if (delay >= 0L) "ok" else "no_reply")
            withContext(Dispatchers.Main) {
                PingReport(activity, key, delay, timedResult, countryCode, attempts, servers).invoke()
            }
            // Returning from inside withLock still releases the mutex before the pair reaches the
            // caller.
            return Pair(key, delay)
        }
    }
}

/** One server's probe as a coroutine block, in the form ConnectSuspendTask hands to async. */
@Suppress("UNUSED_PARAMETER")
fun ServerPingTask(
    controller: Mutex,
    activity: MainActivity,
    serverKey: String,
    retries: Int,
    servers: List<*>,
    completion: Continuation<*>?,
): suspend CoroutineScope.() -> Pair<String, Long> = { ServerPingTask(controller, activity, serverKey, retries, servers).run(this) }

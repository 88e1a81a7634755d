/*
 * Holds the suspend bodies behind WorkManager foreground and constraint handling, a timed VPN
 * connect, reward claiming, server pings and a table-change flow. The class keeps no state of its
 * own: each method works on its parameters, and most write results back into the MainActivity they
 * are given. runConnect has two outcomes. Either the connect coroutine reports the outcome and
 * sets resultHandled, or the finally block completes connectResult, runs cleanup and shows a
 * status. The connect flags are reset in both cases.
 */
package app.vpn.connect

import androidx.concurrent.futures.await
import androidx.work.ForegroundUpdater as v_2
import androidx.work.Logger
import android.content.Context
import android.os.SystemClock
import androidx.work.ListenableWorker
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec
import app.flip.VpnConnectionJob as ConnectCleanupCoroutine
import app.flip.FlipConnectCoroutine as ConnectCoroutine
import app.promo.PromoActivationCoroutine
import app.flip.NodeProbe
import app.flip.ServerPingTask
import app.flip.withContext
import app.subscription.AccountTask
import app.subscription.RewardCoroutine
import com.google.common.util.concurrent.ListenableFuture
import com.v2ray.ang.dto.ProfileItem
import com.v2ray.ang.ui.MainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import androidx.work.impl.awaitWithin
import java.util.concurrent.Callable
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ConnectSuspendTask {

    suspend fun runForeground(
        worker: ListenableWorker,
        spec: WorkSpec,
        foregroundUpdater: v_2,
        context: Context,
    ): Any? {

        val workerClassName = spec.workerClassName

        val foregroundInfoFuture = worker.foregroundInfoAsync

        // A null ForegroundInfo fails the call with IllegalStateException before any notification
        // is touched.
        val foregroundInfo = foregroundInfoFuture.awaitWithin(worker)
            ?: throw IllegalStateException("Worker was marked important ($workerClassName) but did not provide ForegroundInfo")

        Logger.get().debug(Logger.tagWithPrefix("WorkForegroundRunnable"), "Updating notification for $workerClassName")

        val notification = foregroundUpdater.setForegroundAsync(context, worker.id, foregroundInfo)

        // Suspends until the foreground update finishes; a failure from setForegroundAsync is
        // rethrown here.
        return notification.await()
    }

    suspend fun runConstraints(
        tracker: WorkConstraintsTracker,
        spec: WorkSpec,
        counter: AtomicInteger,
        future: ListenableFuture<*>,
    ) {

        // Emissions that are not ConstraintsNotMet are skipped, so this suspends until constraints
        // first become unmet.
        val reason = tracker.track(spec).filterIsInstance<ConstraintsState.ConstraintsNotMet>().first().reason

        // The reason is stored before the cancel, so code that reacts to the cancelled future can
        // already read why it stopped.
        counter.set(reason)

        future.cancel(true)
    }

    /**
     * The raw continuation goes to runWorker, and its return value, either a result or the
     * suspension marker, becomes this call's result.
     */
    suspend fun runTracking(
        worker: ConstraintTrackingWorker,
        delegate: ListenableWorker,
        tracker: WorkConstraintsTracker,
        spec: WorkSpec,
    ) = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
        // runWorker is private to the library's worker; its compiled form is called as its own block did.
        ConstraintTrackingWorker::class.java.getDeclaredMethod("runWorker", ListenableWorker::class.java, WorkConstraintsTracker::class.java, WorkSpec::class.java, Continuation::class.java)
            .apply { isAccessible = true }.invoke(worker, delegate, tracker, spec, continuation)
    }

    suspend fun runConnect(activity: MainActivity) {

        val CANCEL = "Connection cancelled."

        val RETRY_HINT = "Check your connection and try again."

        val FAILED = "Connection failed"

        // Set by the connect coroutine once it has reported the outcome itself
        val resultHandled = Ref.BooleanRef()

        var errorMessage = RETRY_HINT

        try {

            // A three-minute limit (180000 ms). TimeoutCancellationException extends
            // CancellationException, so it must be caught first to get its own message.
            withTimeout(180_000L, ConnectCoroutine(activity, resultHandled, null))

        } catch (e: TimeoutCancellationException) {

            errorMessage = "Connection timed out. Choose another country or refresh locations."

            MainActivity.log("WARN", "Connection attempt reached its time limit")

        } catch (e: CancellationException) {

            // Any other cancellation maps to CANCEL, which later picks the title "Disconnected"
            // instead of FAILED.
            errorMessage = CANCEL

            MainActivity.log("INFO", CANCEL)

        } catch (e: Exception) {

            // Messages carrying a URL are not shown to the user
            errorMessage = if (e is IllegalStateException && e.message?.contains("://") != true) {
                // An IllegalStateException whose message lacks "://" shows that message, or keeps
                // RETRY_HINT if it has none. Every other exception keeps RETRY_HINT.
                e.message ?: errorMessage
            } else {
                errorMessage
            }

            MainActivity.log("ERROR", "Connect failed: ${e.javaClass.simpleName}; $errorMessage")

        } finally {

            if (!resultHandled.element) {
                // Anything awaiting connectResult gets false when the connect coroutine did not
                // report an outcome itself.
                activity.connectResult?.complete(false)
            }

            if (!resultHandled.element) {
                // NonCancellable lets the cleanup run its own suspending steps even though this
                // coroutine may already be cancelled.
                withContext(NonCancellable, ConnectCleanupCoroutine(activity, null, 4))
            }

            // These resets run whether or not resultHandled is set, so the next connect starts
            // with cleared flags.
            activity.isConnecting = false

            activity.isConnectPending = false

            activity.connectJob = null

            activity.connectingCountryCode = "ZZ"

            if (!resultHandled.element) {

                activity.connectionState = "idle"

                // For example, after a timeout the title is "Connection failed" with the time-out
                // text; after cancellation it is "Disconnected".
                activity.showStatus(if (errorMessage == CANCEL) "Disconnected" else FAILED, errorMessage)
            }

            activity.updateUi()
        }
    }

    suspend fun runReward(activity: MainActivity, association: String, associationType: String, inviteCode: String?) {

        try {

            if (associationType == "spin") {

                withContext(Dispatchers.IO, AccountTask(activity, null, 5))

            } else {

                // Non-spin rewards need a non-null inviteCode. A null one throws here and is
                // reported through the failure branch.
                withContext(Dispatchers.IO, RewardCoroutine(activity, inviteCode!!, null, 0))
            }

            val msg = if (associationType == "spin") "Reward added to your VPN time"
            else "Invitation saved. Use VPN for 60 seconds to qualify."

            activity.showRewardResult(associationType, association, true, msg, false)

        } catch (e: Exception) {

            // Cancellation is rethrown so a cancelled claim propagates instead of showing as a
            // failed reward.
            if (e is CancellationException) throw e

            val msg = e.message ?: "Please try again"

            activity.showRewardResult(associationType, association, false, msg, false)
        }
    }

    suspend fun runSpread(scope: CoroutineScope, servers: List<String>, limiter: kotlinx.coroutines.sync.Mutex, instance: MainActivity): List<Any?> {

        // All pings start before any is awaited, and results come back in server order. An empty
        // list gives an empty result, and a failure in any ping makes awaitAll throw.
        return servers.mapIndexed { i, server ->

            scope.async(
                Dispatchers.IO,
                block = ServerPingTask(limiter, instance, server, i, servers, null),
            )

        }.awaitAll()
    }

    suspend fun runPing(instance: MainActivity, profileItem: ProfileItem, serverKey: String, pingKey: String) {

        val server = profileItem.server ?: ""

        // A missing or non-numeric port, such as "abc", becomes 0; a missing server becomes an
        // empty host.
        val port = profileItem.serverPort?.toIntOrNull() ?: 0

        val latency = withContext(Dispatchers.IO, NodeProbe(instance, server, port, null, 3))

        // A probe that ends after the activity stops, the VPN disconnects or another server is
        // chosen is dropped, so its latency is never recorded under the wrong server.
        if (instance.isActivityActive && instance.isConnected && serverKey == instance.selectedServerKey()) {

            instance.activePing = latency.millis

            instance.pingByKey[pingKey] = latency.millis

            instance.pingNoteByKey[pingKey] = latency.reason

            // elapsedRealtime counts from boot and ignores wall-clock changes, so ping ages stay
            // comparable.
            instance.pingTimeByKey[pingKey] = SystemClock.elapsedRealtime()

            instance.pingServerByKey[pingKey] = serverKey

            instance.prefs().edit().putLong("activePing", latency.millis).apply()

            instance.updateUi()
        }
    }

    suspend fun runTableFlow(collector: FlowCollector<*>, database: WorkDatabase_Impl, tableNames: Array<String>, query: Callable<*>) {

        // coroutineScope returns only after every coroutine the block launches in this scope has
        // finished.
        coroutineScope { @Suppress("UNCHECKED_CAST") PromoActivationCoroutine(database, collector as FlowCollector<Any?>, tableNames, query).invoke(this) }
    }
}

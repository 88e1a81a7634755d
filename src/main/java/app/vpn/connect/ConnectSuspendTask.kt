package app.vpn.connect

import C0.e_2
import H1.t_2
import H1.v_2
import android.content.Context
import android.os.SystemClock
import androidx.work.ListenableWorker
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.main.ConnectCleanupCoroutine
import app.main.ConnectCoroutine
import app.flip.NodeProbe
import app.flip.ServerPingTask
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
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import y1.E_2

class ConnectSuspendTask {

    suspend fun runForeground(
        worker: ListenableWorker,
        spec: G1.r_2,
        foregroundUpdater: v_2,
        context: Context,
    ): Any? {

        val workerClassName = spec.c

        val foregroundInfoFuture = worker.foregroundInfoAsync

        val foregroundInfo = E_2.a(foregroundInfoFuture, worker)
            ?: throw IllegalStateException("Worker was marked important ($workerClassName) but did not provide ForegroundInfo")

        x1.t_2.e().a(t_2.a, "Updating notification for $workerClassName")

        val notification = foregroundUpdater.a(context, worker.id, foregroundInfo)

        return X5.b_2.c(notification)
    }

    suspend fun runConstraints(
        tracker: C1.o_2,
        spec: G1.r_2,
        counter: AtomicInteger,
        future: ListenableFuture<*>,
    ) {

        val reason = K1.h_2.a(tracker, spec)

        // The reason is stored before cancelling so code reacting to the cancellation can read it.
        counter.set(reason)

        future.cancel(true)
    }

    suspend fun runTracking(
        worker: ConstraintTrackingWorker,
        delegate: ListenableWorker,
        tracker: C1.o_2,
        spec: G1.r_2,
    ) = ConstraintTrackingWorker.b(worker, delegate, tracker, spec)

    suspend fun runConnect(activity: MainActivity) {

        val CANCEL = "Connection cancelled."

        val RETRY_HINT = "Check your connection and try again."

        val FAILED = "Connection failed"

        // Set by the connect coroutine once it has reported the outcome itself
        val resultHandled = Ref.BooleanRef()

        var errorMessage = RETRY_HINT

        try {

            // 180_000 ms is a three-minute limit on the whole connect attempt; hitting it throws
            // TimeoutCancellationException rather than returning.
            withTimeout(180_000L, ConnectCoroutine(activity, resultHandled, null))

        } catch (e: TimeoutCancellationException) {

            errorMessage = "Connection timed out. Choose another country or refresh locations."

            MainActivity.log("WARN", "Connection attempt reached its time limit")

        } catch (e: CancellationException) {

            errorMessage = CANCEL

            MainActivity.log("INFO", CANCEL)

        } catch (e: Exception) {

            // Messages carrying a URL are not shown to the user
            errorMessage = if (e is IllegalStateException && e.message?.contains("://") != true) {
                e.message ?: errorMessage
            } else {
                errorMessage
            }

            MainActivity.log("ERROR", "Connect failed: ${e.javaClass.simpleName}; $errorMessage")

        } finally {

            // Each step guarded by resultHandled is skipped when the connect coroutine already
            // reported the outcome, so the result is never completed or announced twice.
            if (!resultHandled.element) {
                activity.connectResult?.complete(false)
            }

            if (!resultHandled.element) {
                // NonCancellable lets cleanup suspend and finish even when this coroutine was
                // cancelled or timed out.
                withContext(NonCancellable, ConnectCleanupCoroutine(activity, null, 4))
            }

            activity.isConnecting = false

            activity.isConnectPending = false

            activity.connectJob = null

            activity.connectingCountryCode = "ZZ"

            if (!resultHandled.element) {

                activity.connectionState = "idle"

                // A user cancel shows as "Disconnected", and every other failure shows as
                // "Connection failed".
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

                // Non-spin rewards require inviteCode; a null one throws here and is reported as a
                // failed reward.
                withContext(Dispatchers.IO, RewardCoroutine(activity, inviteCode!!, null, 0))
            }

            val msg = if (associationType == "spin") "Reward added to your VPN time"
            else "Invitation saved. Use VPN for 60 seconds to qualify."

            activity.showRewardResult(associationType, association, true, msg, false)

        } catch (e: Exception) {

            // Rethrown so cancellation propagates instead of being shown as a failed reward.
            if (e is CancellationException) throw e

            val msg = e.message ?: "Please try again"

            activity.showRewardResult(associationType, association, false, msg, false)
        }
    }

    suspend fun runSpread(scope: CoroutineScope, servers: List<String>, limiter: H5.k_2, instance: MainActivity): List<Any?> {

        // One probe per server runs on IO, and awaitAll returns results in the same order as
        // servers, rethrowing the first failure.
        return servers.mapIndexed { i, server ->

            scope.async(
                Dispatchers.IO,
                block = ServerPingTask(limiter, instance, server, i, servers, null),
            )

        }.awaitAll()
    }

    suspend fun runPing(instance: MainActivity, profileItem: ProfileItem, serverKey: String, pingKey: String) {

        // A missing host becomes an empty string and a missing or non-numeric port becomes 0
        // before probing.
        val server = profileItem.server ?: ""

        val port = profileItem.serverPort?.toIntOrNull() ?: 0

        val latency = withContext(Dispatchers.IO, NodeProbe(instance, server, port, null, 3))

        // The result is dropped if the screen closed, the tunnel dropped or another server was
        // selected while probing.
        if (instance.isActivityActive && instance.isConnected && serverKey == instance.selectedServerKey()) {

            instance.activePing = latency.millis

            instance.pingByKey[pingKey] = latency.millis

            instance.pingNoteByKey[pingKey] = latency.reason

            instance.pingTimeByKey[pingKey] = SystemClock.elapsedRealtime()

            instance.pingServerByKey[pingKey] = serverKey

            instance.prefs().edit().putLong("activePing", latency.millis).apply()

            instance.updateUi()
        }
    }

    suspend fun runTableFlow(collector: FlowCollector<*>, database: WorkDatabase_Impl, tableNames: Array<String>, query: A2.g) {

        coroutineScope(e_2(database, collector, tableNames, query, null))
    }
}

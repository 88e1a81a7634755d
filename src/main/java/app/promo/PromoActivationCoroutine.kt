package app.promo

import app.subscription.AccountSync
import androidx.work.impl.WorkDatabase_Impl
import com.v2ray.ang.ui.MainActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.Executor

// Runs one of four coroutine bodies, chosen by [branch].
class PromoActivationCoroutine private constructor(
    private val branch: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
) : suspend (Any?) -> Any? {

    /**
     * Branch 1 fills all five slots in order; runWorkTask reads each by position.
     */
    constructor(
        owner: V1.f_2,
        request: N1.u_2,
        scheduler: W1.g,
        callback: N1.h_2,
        listener: N1.m_2?,
    ) : this(1, owner, request, scheduler, callback, listener)

    /**
     * Branch 3 leaves second null; runQuery reads first, third, fourth and fifth.
     */
    constructor(
        db: WorkDatabase_Impl,
        collector: FlowCollector<Any?>,
        tableNames: Array<String>,
        callable: A2.g,
    ) : this(3, db, null, collector, tableNames, callable)

    /**
     * Branch 2 leaves first null; activate reads second through fifth.
     */
    constructor(
        mainActivity: MainActivity,
        code: String?,
        deviceId: String,
        email: String,
    ) : this(2, null, mainActivity, code, deviceId, email)

    constructor(
        migrations: List<*>,
        cleanUps: ArrayList<Any?>,
    ) : this(0, null, null, null, migrations, cleanUps)

    /**
     * Each branch casts the slots its own constructor filled, so the branch number and slot layout
     * must match or a ClassCastException follows.
     */
    override suspend operator fun invoke(argument: Any?): Any? {
        return when (branch) {
            0 -> applyMigrations(argument)
            1 -> runWorkTask()
            2 -> activate()
            else -> runQuery(argument as CoroutineScope)
        }
    }

    private suspend fun activate(): Any? {
        val mainActivity = second as MainActivity
        val code = third as String?
        val deviceId = fourth as String
        val email = fifth as String
        try {
            // The code has to be present before the activation request is made
            code!!
            val result: JSONObject = AccountSync.activatePromoProfile()
            // A pending code is shown with success false and the final flag true.
            if (result.optBoolean("promoPending")) {
                mainActivity.showPromoResult(
                    deviceId,
                    email,
                    false,
                    "Code saved for verification. Connect VPN to activate it.",
                    true,
                )
            } else {
                // The one-time sync worker is scheduled only for a bootstrap session.
                if (AccountSync.isBootstrapSession()) {
                    AccountSync.runOneTimeAccountSyncWorker(mainActivity, null)
                }
                MainActivity.appendLog("INFO", "Promo account synchronized")
                // A replayed redemption still counts as success; only the message differs.
                val message = if (result.optBoolean("redemptionReplayed")) {
                    "This code was already activated. Your account is synchronized."
                } else {
                    "Code activated successfully. Your Premium access is updated."
                }
                mainActivity.showPromoResult(deviceId, email, true, message, false)
            }
        } catch (e: Exception) {
            // Only the exception class name is logged, never its message.
            MainActivity.appendLog("ERROR", "Activation failed: ".plus(e.javaClass.simpleName))
            // Messages that contain a URL are replaced by a generic one
            val message = e.message?.takeIf { !it.contains("://") }
                ?: "Network error. Please try again."
            mainActivity.showPromoResult(deviceId, email, false, message, false)
        }
        // Runs after both the success and the failure path, including a caught
        // CancellationException.
        mainActivity.finishPromoActivation()
        return Unit
    }

    private suspend fun runWorkTask(): Any? {
        val owner = first as V1.f_2
        // fifth != null passes whether a listener was supplied.
        return D.i0_2(
            owner,
            (second as N1.u_2).d.a,
            0,
            owner,
            third as W1.g,
            fourth as N1.h_2,
            fifth != null,
        ).g()
    }

    private fun applyMigrations(startingData: Any?): Any? {
        val migrations = fourth as List<*>
        for (migration in migrations) {
            // No migration type is ever instantiated, so a non-null entry cannot be cast to one
            if (migration != null) {
                throw ClassCastException()
            }
            throw NullPointerException()
        }
        return startingData
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runQuery(scope: CoroutineScope): Any? {
        val db = first as WorkDatabase_Impl
        // CONFLATED keeps at most one pending signal, so several table changes before a rerun
        // collapse into one.
        val observerChannel = Channel<Unit>(Channel.CONFLATED)
        val observer = G1.e_2(fourth as Array<String>, observerChannel)
        // Seeding one signal makes the query run once before any table change.
        observerChannel.trySend(Unit)
        // A transaction element in the context can never be cast to its type
        if (scope.coroutineContext[e1.o_2.V] != null) {
            throw ClassCastException()
        }
        // The dispatcher is built once per db and cached under this key; later calls reuse it.
        val dispatcher = db.j.getOrPut("QueryDispatcher") {
            val executor: Executor = db.b
                ?: throw UninitializedPropertyAccessException(
                    "lateinit property internalQueryExecutor has not been initialized"
                )
            executor.asCoroutineDispatcher()
        } as CoroutineDispatcher
        // Rendezvous channel: the producer suspends until emitAll takes each result.
        val resultChannel = Channel<Any?>()
        scope.launch(
            dispatcher,
            block = K1.c_2(db, observer, observerChannel, fifth as A2.g, resultChannel, null)
                as suspend CoroutineScope.() -> Unit,
        )
        (third as FlowCollector<Any?>).emitAll(resultChannel)
        return Unit
    }
}

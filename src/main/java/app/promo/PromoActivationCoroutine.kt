/*
 * Packs four unrelated suspend bodies behind one function type: each constructor fixes a branch
 * number and fills some of five untyped slots, and invoke dispatches on the branch. Branch 0 runs
 * a migration list over the argument, branch 1 runs an image request through the loader's
 * interceptors, branch 2 redeems a promo code and reports the outcome to MainActivity, and branch
 * 3 reruns a database query on table invalidations and emits each result. Each body casts only the
 * slots its own constructor set, so the slot layout of a constructor and its body must change
 * together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.promo

import app.subscription.AccountSync
import androidx.room.InvalidationTracker
import androidx.room.TransactionElement
import androidx.work.impl.WorkDatabase_Impl
import coil3.intercept.RealInterceptorChain
import com.v2ray.ang.ui.MainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.Callable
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
     * Branch 1 fills all five slots. The listener is only tested for null, and that test becomes a
     * boolean argument of the chain.
     */
    constructor(
        owner: coil3.request.ImageRequest,
        request: coil3.RealImageLoader,
        scheduler: coil3.size.Size,
        callback: coil3.EventListener,
        listener: coil3.Image?,
    ) : this(1, owner, request, scheduler, callback, listener)

    /**
     * Branch 3 leaves the second slot null and puts the collector in the third slot, the table
     * names in the fourth and the query in the fifth.
     */
    constructor(
        db: WorkDatabase_Impl,
        collector: FlowCollector<Any?>,
        tableNames: Array<String>,
        callable: Callable<*>,
    ) : this(3, db, null, collector, tableNames, callable)

    /**
     * Branch 2 leaves the first slot null, so the activity sits in the second slot.
     */
    constructor(
        mainActivity: MainActivity,
        code: String?,
        deviceId: String,
        email: String,
    ) : this(2, null, mainActivity, code, deviceId, email)

    /**
     * Only the fourth slot, which holds the migrations, is read by the migration body.
     */
    constructor(
        migrations: List<*>,
        cleanUps: ArrayList<Any?>,
    ) : this(0, null, null, null, migrations, cleanUps)

    /**
     * The argument is used only by branches 0 and 3. Branch 3 needs a CoroutineScope here and
     * otherwise fails with ClassCastException.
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
            // The activation call takes no arguments from this class. A missing code or a failed
            // request both end in the generic catch below.
            val result: JSONObject = AccountSync.activatePromoProfile()
            // A pending promo shows a non-success result and skips the account sync entirely.
            if (result.optBoolean("promoPending")) {
                mainActivity.showPromoResult(
                    deviceId,
                    email,
                    false,
                    "Code saved for verification. Connect VPN to activate it.",
                    true,
                )
            } else {
                // The one-time sync worker is started only for a bootstrap session.
                if (AccountSync.isBootstrapSession()) {
                    AccountSync.runOneTimeAccountSyncWorker(mainActivity, null)
                }
                MainActivity.appendLog("INFO", "Promo account synchronized")
                // A replayed redemption still counts as success; only the wording differs.
                val message = if (result.optBoolean("redemptionReplayed")) {
                    "This code was already activated. Your account is synchronized."
                } else {
                    "Code activated successfully. Your Premium access is updated."
                }
                mainActivity.showPromoResult(deviceId, email, true, message, false)
            }
        } catch (e: CancellationException) {
            // Rethrow cancellation so the coroutine stops instead of showing a failed activation.
            throw e
        } catch (e: Exception) {
            // Only the exception's class name is logged, never its message.
            MainActivity.appendLog("ERROR", "Activation failed: ".plus(e.javaClass.simpleName))
            // Messages that contain a URL are replaced by a generic one
            val message = e.message?.takeIf { !it.contains("://") }
                ?: "Network error. Please try again."
            // For example, a message such as "Invalid code" is shown unchanged, while a null
            // message or one that contains "://" is shown as the generic network error.
            mainActivity.showPromoResult(deviceId, email, false, message, false)
        }
        // Runs after both the success and the failure path.
        mainActivity.finishPromoActivation()
        return Unit
    }

    private suspend fun runWorkTask(): Any? {
        val owner = first as coil3.request.ImageRequest
        // The chain starts at interceptor index 0, and the owner request serves as both the
        // initial and the current request.
        return RealInterceptorChain(
            owner,
            (second as coil3.RealImageLoader).components.interceptors,
            0,
            owner,
            third as coil3.size.Size,
            fourth as coil3.EventListener,
            fifth != null,
        ).proceed()
    }

    private fun applyMigrations(startingData: Any?): Any? {
        val migrations = fourth as List<*>
        // Any element, null or not, throws on the first pass, so the starting data comes back
        // unchanged only when the list is empty.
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
        // Because the channel is conflated it holds at most one pending signal, so three
        // invalidations that arrive before the loop reads them cause a single rerun.
        val observerChannel = Channel<Unit>(Channel.CONFLATED)
        val observer = object : InvalidationTracker.Observer(fourth as Array<String>) { override fun onInvalidated(tables: Set<String>) { observerChannel.trySend(Unit) } }
        // The seeded signal makes the query run once straight away, before any table changes.
        observerChannel.trySend(Unit)
        // A transaction element in the context can never be cast to its type
        if (scope.coroutineContext[TransactionElement.Key] != null) {
            throw ClassCastException()
        }
        // The dispatcher is cached in backingFieldMap under "QueryDispatcher", so every later
        // query on this database reuses the one built from queryExecutor.
        val dispatcher = db.backingFieldMap.getOrPut("QueryDispatcher") {
            val executor: Executor = db.queryExecutor
                ?: throw UninitializedPropertyAccessException(
                    "lateinit property internalQueryExecutor has not been initialized"
                )
            executor.asCoroutineDispatcher()
        } as CoroutineDispatcher
        // This is a rendezvous channel, so each send waits until emitAll has handed the previous
        // result to the collector, and the query never runs ahead of collection.
        val resultChannel = Channel<Any?>()
        // Reruns the query on every table signal until the scope ends; the observer is removed either way.
        val queryLoop: suspend CoroutineScope.() -> Unit = {
            db.invalidationTracker.addObserver(observer)
            try {
                for (signal in observerChannel) resultChannel.send((fifth as Callable<*>).call())
            } finally {
                db.invalidationTracker.removeObserver(observer)
            }
        }
        // The loop runs in the caller's scope but on the query dispatcher, while emitAll below
        // collects on the calling coroutine.
        scope.launch(
            dispatcher,
            block = queryLoop
                as suspend CoroutineScope.() -> Unit,
        )
        (third as FlowCollector<Any?>).emitAll(resultChannel)
        return Unit
    }
}

/*
 * Packs nine suspend bodies into one SuspendLambda, selected by caseIndex, each working on the
 * object held in target. create builds a fresh instance of the same case around a new completion
 * and invoke runs it, so every launch starts at resumeLabel 0. Each body sets resumeLabel before a
 * suspending call that receives this task as its continuation, and returns COROUTINE_SUSPENDED if
 * that call suspends. On resume it checks the result for failure and finishes with the delivered
 * value. Cases cover draining a retrying flow, local or remote WorkManager work, mobile ads
 * initialization, timed ad cleanup, awaiting deferred values and stopping a VPN service.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import com.google.android.gms.ads.internal.client.AdFormatPreloader as J0_2
import com.google.android.gms.ads.internal.client.InitializeRunnable as K0_2
import com.google.android.gms.ads.internal.client.InitializationListenerBinder as L0_2
import com.google.android.gms.ads.internal.client.MobileAdsSettingManager as M0_2

import app.ads.AdCleaner
import app.flip.LogStore as AdLog
import app.subscription.AdsManager
import app.subscription.ContinuationHolder
import app.subscription.CoreManager as NativeCoreController
import app.subscription.NotificationUtils
import app.subscription.clearSocksAdRouting

import android.app.Activity
import android.content.ComponentName
import android.os.RemoteException
import android.util.Log

import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.concurrent.futures.await
import androidx.work.multiprocess.RemoteListenableDelegatingWorker
import androidx.work.multiprocess.parcelable.ParcelConverters
import androidx.work.multiprocess.parcelable.ParcelableRemoteWorkRequest
import androidx.work.multiprocess.parcelable.ParcelableResult

import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.internal.client.AdsExecutors
import com.google.android.gms.internal.ads.J9
import com.google.android.gms.internal.ads.Mc
import com.google.android.gms.internal.ads.ja
import com.v2ray.ang.service.V2RayVpnService

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.internal.NopCollector
import kotlinx.coroutines.withTimeout

/**
 * One coroutine body per [caseIndex]; [resumeLabel] records where a suspended body continues.
 */
@Suppress("EXPOSED_SUPER_CLASS")
class SuspendTask(
    val target: Any,
    completion: Continuation<*>?,
    val caseIndex: Int
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Marks the resume point within the current case; 0 means not yet started, and any value a
     * case does not expect ends in its IllegalStateException branch.
     */
    var resumeLabel: Int = 0

    /**
     * create ignores the scope argument; the copy it returns runs from label 0 with the given
     * continuation as its completion.
     */
    override fun invoke(value: CoroutineScope, ownerValue: Continuation<Any?>): Any? =
        (create(value, ownerValue) as SuspendTask).invokeSuspend(Result.success(Unit))

    /**
     * Each branch casts target to the type its body expects, so a wrong target fails here with
     * ClassCastException; every index above 7 maps to case 8.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (caseIndex) {
        0 -> SuspendTask(target as RetryCollector, completion, 0)
        1 -> SuspendTask(target as ConstraintTrackingWorker, completion, 1)
        2 -> SuspendTask(target as RemoteListenableDelegatingWorker, completion, 2)
        3 -> SuspendTask(target as Activity, completion, 3)
        4 -> SuspendTask(target as AdCleaner, completion, 4)
        5 -> SuspendTask(target as kotlinx.coroutines.Deferred<*>, completion, 5)
        6 -> SuspendTask(target as V2RayVpnService, completion, 6)
        7 -> SuspendTask(target as CompletableDeferred<*>, completion, 7)
        else -> SuspendTask(target as standin.misc.AwaitHolder, completion, 8)
    }

    @Suppress("RETURN_IN_FUNCTION_WITH_EXPRESSION_BODY")
    public override fun invokeSuspend(result: Result<Any?>): Any? = when (caseIndex) {
        0 -> {
            val suspended = COROUTINE_SUSPENDED
            when (resumeLabel) {
                0 -> {
                    result.throwOnFailure()
                    val retry = target as RetryCollector
                    resumeLabel = 1
                    // NopCollector discards every value, so this case only drives the retry loop
                    // to completion or failure.
                    if (retry.b(NopCollector, this) == suspended) suspended else Unit
                }
                1 -> {
                    result.throwOnFailure()
                    Unit
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }

        1 -> {
            when (resumeLabel) {
                0 -> {
                    result.throwOnFailure()
                    val worker = target as ConstraintTrackingWorker
                    resumeLabel = 1
                    (suspend { worker.doWork() }).startCoroutineUninterceptedOrReturn(this)
                }
                1 -> {
                    result.throwOnFailure()
                    // The value delivered on resume is the worker's result, returned unchanged.
                    result.getOrNull()
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }

        2 -> {
            val worker = target as RemoteListenableDelegatingWorker
            val client = worker.g
            val suspended = COROUTINE_SUSPENDED
            val response: Any? = when (resumeLabel) {
                0 -> {
                    result.throwOnFailure()

                    val packageName = worker.inputData.getString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME")
                    val className = worker.inputData.getString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME")
                    val workerName = worker.inputData.getString("androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME")

                    // All three input strings are required; a missing one fails the work with
                    // IllegalArgumentException before any remote call.
                    if (packageName == null) throw IllegalArgumentException("Need to specify a package name for the Remote Service.")
                    if (className == null) throw IllegalArgumentException("Need to specify a class name for the Remote Service.")
                    if (workerName == null) throw IllegalArgumentException("Need to specify a class name for the RemoteListenableWorker to delegate to.")

                    // The component name is also stored on the worker before the remote call is
                    // made.
                    val componentName = ComponentName(packageName, className).also { worker.h = it }
                    // The request is marshalled to bytes and started on the remote service; the
                    // returned future is awaited below.
                    val future = client.execute(componentName) { remote, callback -> remote.startWork(ParcelConverters.marshall(ParcelableRemoteWorkRequest(workerName, worker.workerParameters)), callback) }
                    resumeLabel = 1
                    val awaited = (suspend { future.await() }).startCoroutineUninterceptedOrReturn(this)
                    if (awaited == suspended) return suspended
                    awaited
                }
                1 -> {
                    result.throwOnFailure()
                    result.getOrNull()
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }

            // Both the direct path and the resumed path arrive here with the marshalled reply,
            // which is turned back into a result; client.b() is called before that result is
            // returned.
            val parcelableResult = ParcelConverters.unmarshall(response as ByteArray, ParcelableResult.CREATOR)
            androidx.work.Logger.get().debug("RemoteListenableDelegatingWorker", "Cleaning up")
            client.b()
            parcelableResult.result
        }

        3 -> {
            val suspended = COROUTINE_SUSPENDED
            when (resumeLabel) {
                0 -> {
                    result.throwOnFailure()
                    val activity = target as Activity
                    resumeLabel = 1
                    // The task suspends on a cancellable continuation that is resumed through
                    // ContinuationHolder, or directly if initialization has already finished.
                    val pending = CancellableContinuationImpl(this.intercepted(), 1)
                    pending.initCancellability()
                    val listener = ContinuationHolder(pending)
                    val settings = M0_2.d()
                    // Only the first caller starts initialization; later callers just register or resume.
                    run init@{
                        synchronized(settings.d) {
                            if (settings.f) {
                                settings.e.add(listener)
                                return@init
                            }
                            // This path also marks AdsManager initialized and resumes pending only
                            // while it is still active, so a cancelled caller is not resumed.
                            if (settings.g) {
                                settings.e()
                                AdsManager.initialized = true
                                if (pending.isActive) pending.resumeWith(Result.success(Unit))
                                return@init
                            }
                            // Setting f while still holding the lock makes concurrent callers take
                            // the queueing branch above.
                            settings.f = true
                            settings.e.add(listener)
                        }
                        if (activity == null) throw IllegalArgumentException("Context cannot be null.")
                        synchronized(settings.h) {
                            try {
                                settings.b(activity)
                                settings.i?.run {
                                    p1(L0_2(0, settings))
                                    V2(Mc())
                                }
                            } catch (e: RemoteException) {
                                Log.e("Ads", "MobileAdsSettingManager initialization failed", e)
                            }
                            J9.a(activity)
                            // Two flag pairs choose where initialization runs: executor a,
                            // executor b, or the calling thread; the second pair is checked only
                            // when the first condition fails.
                            if ((ja.a.v() as Boolean) &&
                                (J9.sc.let { adsconfig.AdsSettings.INSTANCE.flags.a(it) as Boolean })
                            ) {
                                Log.d("Ads", "Initializing on bg thread")
                                AdsExecutors.a.execute(K0_2(settings, 1))
                            } else if ((ja.b.v() as Boolean) &&
                                (J9.sc.let { adsconfig.AdsSettings.INSTANCE.flags.a(it) as Boolean })
                            ) {
                                AdsExecutors.b.execute(K0_2(settings, 0))
                            } else {
                                Log.d("Ads", "Initializing on calling thread")
                                settings.c()
                            }
                            // Preloaders for interstitial, rewarded and app-open formats are
                            // created here whichever thread runs initialization.
                            settings.a = J0_2(activity, AdFormat.INTERSTITIAL)
                            settings.b = J0_2(activity, AdFormat.REWARDED)
                            settings.c = J0_2(activity, AdFormat.APP_OPEN_AD)
                        }
                    }
                    // getResult returns COROUTINE_SUSPENDED until a listener resumes pending; if
                    // pending was already resumed inside the lock, the case completes without
                    // suspending.
                    if (pending.getResult() == suspended) suspended else Unit
                }
                1 -> {
                    result.throwOnFailure()
                    Unit
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }

        4 -> {
            val suspended = COROUTINE_SUSPENDED
            when (resumeLabel) {
                0 -> {
                    result.throwOnFailure()
                    try {
                        // clearSocksAdRouting is bounded to 8000 ms by withTimeout; a timeout or
                        // any other Exception is logged, and the ad release below still runs.
                        val cleanup: suspend CoroutineScope.() -> Unit = { clearSocksAdRouting() }
                        resumeLabel = 1
                        if ((suspend { withTimeout(8000L, cleanup) }).startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                    } catch (e: Exception) {
                        AdLog.log("ADS", "WebView proxy cleanup failed")
                    }
                }
                // Label 1 resumes after the timed cleanup; any failure is logged and execution
                // falls through to the release step.
                1 -> {
                    try {
                        result.throwOnFailure()
                    } catch (e: Exception) {
                        AdLog.log("ADS", "WebView proxy cleanup failed")
                    }
                }
                2 -> {
                    try {
                        result.throwOnFailure()
                    } catch (e: Exception) {
                        AdLog.log("ADS", "Ad cleanup deferred")
                    }
                    return Unit
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }

            try {
                val adCleaner = target as AdCleaner
                // Label 2 is set before release, so a suspended release resumes into the branch
                // that only logs failures and returns.
                resumeLabel = 2
                if (adCleaner.release(this) == suspended) return suspended
            } catch (e: Exception) {
                AdLog.log("ADS", "Ad cleanup deferred")
            }
            Unit
        }

        5 -> {
            val suspended = COROUTINE_SUSPENDED
            when (resumeLabel) {
                0 -> {
                    result.throwOnFailure()
                    val job = target as kotlinx.coroutines.Deferred<*>
                    // Whether await finishes directly or resumes at label 1, the awaited value is
                    // returned unchanged.
                    resumeLabel = 1
                    (suspend { (job as CompletableDeferred<*>).await() }).startCoroutineUninterceptedOrReturn(this).let { if (it == suspended) return suspended else it }
                }
                1 -> {
                    result.throwOnFailure()
                    result.getOrNull()
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }

        // The VPN stop body is split across stopVpnService and handleStopped.
        6 -> stopVpnService(result)

        7 -> {
            val suspended = COROUTINE_SUSPENDED
            when (resumeLabel) {
                0 -> {
                    result.throwOnFailure()
                    val deferred: CompletableDeferred<*> = target as CompletableDeferred<*>
                    resumeLabel = 1
                    (suspend { deferred.await() }).startCoroutineUninterceptedOrReturn(this).let { if (it == suspended) return suspended else it }
                }
                1 -> {
                    result.throwOnFailure()
                    result.getOrNull()
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }

        else -> {
            val suspended = COROUTINE_SUSPENDED
            when (resumeLabel) {
                0 -> {
                    result.throwOnFailure()
                    val store = (target as standin.misc.AwaitHolder).a
                    resumeLabel = 1
                    // W receives this task as its continuation, and its result is returned as is
                    // unless it suspends.
                    store.W(this).let { if (it == suspended) return suspended else it }
                }
                1 -> {
                    result.throwOnFailure()
                    result.getOrNull()
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }

    /**
     * Stops the tunnel worker, prepares and awaits the native core stop, then passes the Boolean
     * outcome to handleStopped; any failure cancels serviceScope before it is rethrown.
     */
    private fun stopVpnService(result: Result<Any?>): Any? {
        val service = target as V2RayVpnService
        val stopped: Any?
        when (resumeLabel) {
            0 -> {
                result.throwOnFailure()
                try {
                    try {
                        // A failure in stopTun2Socks is only logged, so the worker reference is
                        // still cleared and the core stop still runs.
                        service.tunnelWorker?.stopTun2Socks()
                    } catch (e: Exception) {
                        Log.e("com.example.tunnel", "Tunnel worker cleanup failed", e)
                    }
                    service.tunnelWorker = null
                    val controller = NativeCoreController
                    NativeCoreController.prepareStop()
                    // Label 1 is set before awaitStop, so its result, if delivered later, reaches
                    // the resume branch.
                    resumeLabel = 1
                    stopped = controller.awaitStop(this)
                    if (stopped == COROUTINE_SUSPENDED) return stopped
                } catch (e: Throwable) {
                    service.serviceScope.cancel()
                    throw e
                }
            }
            1 -> {
                try {
                    result.throwOnFailure()
                } catch (e: Throwable) {
                    service.serviceScope.cancel()
                    throw e
                }
                stopped = result.getOrNull()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return handleStopped(stopped)
    }

    /**
     * A true outcome marks the service stopped under its own lock and finishes the stop; false
     * sends message 202 saying the stop is still pending. The VPN interface is closed in both
     * cases.
     */
    private fun handleStopped(stopped: Any?): Any {
        val service = target as V2RayVpnService
        try {
            val isStopped = stopped as Boolean
            try {
                // A close failure is logged rather than thrown, so the stop outcome is still
                // handled.
                service.vpnInterface?.close()
            } catch (e: Exception) {
                Log.e("com.example.tunnel", "VPN interface close failed", e)
            }
            if (isStopped) {
                synchronized(service) { service.stopped = true }
                service.finishStop()
            } else {
                NotificationUtils.sendMessage(202, service, "Native core stop is still pending")
            }
        } catch (e: Throwable) {
            service.serviceScope.cancel()
            throw e
        }
        // serviceScope is also cancelled on the normal path, so every exit from handleStopped
        // leaves it cancelled.
        service.serviceScope.cancel()
        return Unit
    }
}

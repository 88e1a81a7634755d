// Stand-in for WorkManager 2.10's retry predicate of the unfinished-work listener
// (UnfinishedWorkListenerKt$maybeLaunchUnfinishedWorkListener$1), package-private in the real library:
// log the failure, wait longer after each attempt, then retry. a0 is the failure and b0 the attempt.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package standin.work

import androidx.work.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.delay

class UnfinishedWorkRetry(arity: Int, completion: Continuation<*>?) :
    SuspendLambda(arity, completion as Continuation<Any?>?) {
    @JvmField var a0: Throwable? = null
    @JvmField var b0: Long = 0L
    private var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        if (label == 0) {
            result.getOrThrow()
            Logger.get().error("WM-UnfinishedWorkListener", "Cannot check for unfinished work", a0!!)
            label = 1
            // 30 s per attempt so far, at most one hour.
            val waited = (suspend { delay(minOf((b0 + 1) * 30_000L, 3_600_000L)) }).startCoroutineUninterceptedOrReturn(this)
            if (waited == COROUTINE_SUSPENDED) return waited
        } else {
            result.getOrThrow()
        }
        return true
    }
}

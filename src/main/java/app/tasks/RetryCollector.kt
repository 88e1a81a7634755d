/*
 * Wraps a source flow either to retry it on failure or to run an action on each value before
 * forwarding it. In mode 0, b collects the source through catchImpl, which yields the upstream
 * failure or null. A non-null failure goes with the attempt count to an UnfinishedWorkRetry check:
 * true re-collects the source with the count raised by one, and false rethrows the failure. In
 * mode 1, each value is given to the stored suspend action first and then emitted to the caller's
 * collector. Progress across suspensions lives in an m_2 frame that stores the owner, the
 * collector, the failure and the attempt count.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import standin.flow.AnyFlow as g
import standin.flow.AnyFlowCollector as h_2
import standin.flow.RetryWhenCollectFrame as m_2
import kotlinx.coroutines.flow.catchImpl
import kotlinx.coroutines.flow.FlowCollector
import standin.work.UnfinishedWorkRetry

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Mode 0 re-collects [source] while the retry predicate accepts the failure;
 * mode 1 collects [source] through a wrapping collector built from [strategy].
 */
class RetryCollector : g {
    /**
     * 0 selects the retry loop in b and any other value selects the per-value action; the two
     * constructors set 0 and 1.
     */
    val mode: Int
    val source: g
    @Suppress("EXPOSED_PROPERTY_TYPE")
    val strategy: SuspendLambda

    constructor(source: g, predicate: UnfinishedWorkRetry) {
        mode = 0
        this.source = source
        strategy = predicate
    }

    override suspend fun collect(collector: FlowCollector<Any?>) = suspendCoroutineUninterceptedOrReturn<Unit> { b(collector, it) }

    fun b(collector: FlowCollector<Any?>, continuation: Continuation<*>): Any? {
        when (mode) {
            0 -> {
                val frame: m_2
                // A continuation that is already a frame with the sign bit of Z set is reused and
                // the bit is cleared; any other continuation gets a new frame that wraps it.
                if (continuation is m_2 && (continuation.Z and Int.MIN_VALUE) != 0) {
                    frame = continuation
                    frame.Z -= Int.MIN_VALUE
                } else {
                    frame = m_2(this, continuation)
                }
                var outcome = frame.Y
                val suspended = COROUTINE_SUSPENDED

                var attempt: Long
                var current: h_2
                var owner: RetryCollector

                val label = frame.Z
                // Z is 0 on the first call, 1 on return from a source collection, and 2 on return
                // from a suspended retry check.
                when (label) {
                    0 -> {
                        Result<Any?>(outcome).throwOnFailure()
                        attempt = 0L
                        owner = this
                        current = collector
                    }
                    1 -> {
                        attempt = frame.e0
                        current = frame.c0
                        owner = frame.b0
                        Result<Any?>(outcome).throwOnFailure()
                    }
                    2 -> {
                        val previousAttempt = frame.e0
                        val storedCause = frame.d0
                        current = frame.c0
                        owner = frame.b0
                        Result<Any?>(outcome).throwOnFailure()
                        // When a resumed retry check answers false, the failure saved in d0 before
                        // suspending is rethrown unchanged.
                        if (!(outcome as Boolean)) {
                            throw storedCause
                        }
                        attempt = previousAttempt + 1L
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }

                // State 1 already holds the collection result in outcome, so it goes straight to
                // the loop; states 0 and 2 start a new collection first.
                if (label != 1) {
                    frame.b0 = owner
                    frame.c0 = current
                    // d0 is cleared during collection because only the retry check needs the
                    // failure.
                    frame.d0 = null
                    frame.e0 = attempt
                    frame.Z = 1
                    outcome = (suspend { owner.source.catchImpl(current) }).startCoroutineUninterceptedOrReturn(frame)
                    if (outcome == suspended) return suspended
                }

                // Each iteration handles one failed collection. Example: if the check accepts
                // failures on attempts 0 and 1, a third collection runs with attempt 2, and if
                // that one completes, b returns Unit.
                while (true) {
                    // A null outcome means the upstream completed without failure.
                    val cause = outcome as Throwable? ?: return Unit
                    frame.b0 = owner
                    frame.c0 = current
                    frame.d0 = cause
                    frame.e0 = attempt
                    frame.Z = 2

                    // The check is built with this frame as its completion, so if it suspends, its
                    // answer resumes b in state 2 with the failure and the count already saved.
                    val retryCheck = UnfinishedWorkRetry(4, frame)
                    retryCheck.a0 = cause
                    retryCheck.b0 = attempt
                    val shouldRetry = retryCheck.invokeSuspend(Result.success(Unit))
                    if (shouldRetry == suspended) return suspended
                    // A false answer ends the retries by rethrowing the current failure to the
                    // caller.
                    if (!(shouldRetry as Boolean)) throw cause
                    attempt += 1L

                    frame.b0 = owner
                    frame.c0 = current
                    frame.d0 = null
                    frame.e0 = attempt
                    frame.Z = 1
                    outcome = (suspend { owner.source.catchImpl(current) }).startCoroutineUninterceptedOrReturn(frame)
                    if (outcome == suspended) return suspended
                }
            }
            else -> {
                // The action runs before each forward, so a value reaches the downstream collector
                // only after the action returns, and an exception from the action stops that value
                // from being emitted.
                val wrapped = object : FlowCollector<Any?> { override suspend fun emit(value: Any?) { (strategy as suspend (Any?) -> Unit)(value); collector.emit(value) } }
                val outcome = (suspend { source.collect(wrapped) }).startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
                return if (outcome != COROUTINE_SUSPENDED) Unit else outcome
            }
        }
    }

    constructor(source: g, action: Function2<Any?, Any?, Any?>) {
        mode = 1
        this.source = source
        strategy = action as SuspendLambda
    }
}

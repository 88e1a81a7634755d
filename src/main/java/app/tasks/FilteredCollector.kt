/*
 * Adapts a flow collector so each emitted value takes one of two paths, picked by the constructor.
 * In mode 0 a shared boolean ref starts false and a suspend predicate runs on each value. The
 * first value for which the predicate returns false flips the ref, and from then on every value,
 * that one included, goes straight to the downstream collector. In mode 1 each value is handed to
 * withContextUndispatched with the stored context, running a lambda that emits it downstream. emit
 * suspends through f, which keeps its progress in a frame continuation so it can resume after the
 * predicate or a downstream emit suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import standin.flow.AnyFlowCollector as h_2
import standin.flow.DropWhileEmitFrame as o_2

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

/**
 * Mode 0 drops values until the predicate first fails, then forwards everything;
 * mode 1 emits each value to the downstream collector inside a given context.
 */
class FilteredCollector : h_2 {
    /**
     * 0 selects the drop-while path in f and any other value selects the context-switching path;
     * the two constructors set 0 and 1.
     */
    val mode: Int
    /**
     * Holds the shared Ref.BooleanRef in mode 0 and the CoroutineContext in mode 1, so f casts it
     * according to mode.
     */
    val upstream: Any?
    val collector: Any?
    @Suppress("EXPOSED_PROPERTY_TYPE")
    val transform: SuspendLambda

    constructor(matched: Ref.BooleanRef, downstream: h_2, predicate: app.promo.SuspendTask) {
        mode = 0
        upstream = matched
        collector = downstream
        transform = predicate
    }

    override suspend fun emit(value: Any?) = suspendCoroutineUninterceptedOrReturn<Unit> { f(value, it) }

    fun f(value: Any?, continuation: Continuation<*>): Any? {
        when (mode) {
            0 -> {
                val frame: o_2
                // A continuation that is already a frame with the sign bit of c0 set is reused and
                // the bit is cleared; otherwise a new frame wraps the caller's continuation.
                if (continuation is o_2 && (continuation.c0 and Int.MIN_VALUE) != 0) {
                    frame = continuation
                    frame.c0 -= Int.MIN_VALUE
                } else {
                    frame = o_2(this, continuation)
                }

                var outcome = frame.a0
                val suspended = COROUTINE_SUSPENDED
                var element = value
                val owner: FilteredCollector
                // c0 picks the resume point: 0 on first entry, 1 after a direct downstream emit, 2
                // after the predicate, and 3 after the emit that follows a failed predicate.
                when (frame.c0) {
                    0 -> {
                        Result<Any?>(outcome).throwOnFailure()
                        // Once the ref is true the predicate is skipped, so values after the first
                        // rejected one are never tested.
                        if ((upstream as Ref.BooleanRef).element) {
                            val downstream = collector as h_2
                            frame.c0 = 1
                            if ((suspend { downstream.emit(element) }).startCoroutineUninterceptedOrReturn(frame) == suspended) return suspended
                            return Unit
                        }
                        val predicate = transform as app.promo.SuspendTask
                        // The collector and the value are saved in the frame because, if the
                        // predicate suspends, the resumed call reads them back in state 2.
                        frame.Y = this
                        frame.Z = element
                        frame.c0 = 2
                        outcome = predicate.invoke(element, frame)
                        if (outcome == suspended) return suspended
                        owner = this
                    }
                    1 -> {
                        Result<Any?>(outcome).throwOnFailure()
                        return Unit
                    }
                    2 -> {
                        element = frame.Z
                        owner = frame.Y
                        Result<Any?>(outcome).throwOnFailure()
                    }
                    3 -> {
                        Result<Any?>(outcome).throwOnFailure()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }

                // Example: for values 1, 2 and 3 with predicate results true, true and false, 1
                // and 2 are dropped, then 3 sets the ref and is emitted; a later value 4 takes the
                // shortcut above.
                if (!(outcome as Boolean)) {
                    (owner.upstream as Ref.BooleanRef).element = true
                    val downstream = owner.collector as h_2
                    // The saved fields are cleared before the final emit, since state 3 needs only
                    // the result.
                    frame.Y = null
                    frame.Z = null
                    frame.c0 = 3
                    if ((suspend { downstream.emit(element) }).startCoroutineUninterceptedOrReturn(frame) == suspended) return suspended
                }
                return Unit
            }
            else -> {
                val context = upstream as CoroutineContext
                val block = transform as suspend (Any?) -> Any?
                val outcome = (suspend { withContextUndispatched<Any?, Any?>(context, value, collector!!, block) }).startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
                return if (outcome != COROUTINE_SUSPENDED) Unit else outcome
            }
        }
    }

    constructor(downstream: h_2, context: CoroutineContext) {
        mode = 1
        upstream = context
        // threadContextElements is computed once here and passed to withContextUndispatched on
        // every emit, not recomputed for each value.
        collector = threadContextElements(context)
        val emitRef: suspend (Any?) -> Unit = { downstream.emit(it) }
        transform = emitRef as SuspendLambda
    }
}

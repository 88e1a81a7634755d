/*
 * Forwards each value from an upstream flow to the delegate, handling it according to variant.
 * Variant 0 treats every value as a StoreState: it emits the payload of Data, rethrows the
 * exception held by ReadException or Final, and fails on UnInitialized. Any other variant passes
 * on only ConstraintsNotMet values and silently drops the rest. f lets callers that hold an
 * explicit continuation drive emit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.promo

import androidx.work.impl.constraints.ConstraintsState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import standin.datastore.StoreState

class DataStoreFlowCollector(
    val delegate: FlowCollector<Any?>,
    val variant: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (variant) {
            // A value that is not a StoreState fails this cast with ClassCastException before any
            // branch is chosen.
            0 -> emitMappedState(value as StoreState)
            else -> {
                if (value is ConstraintsState.ConstraintsNotMet) {
                    delegate.emit(value)
                }
            }
        }
    }

    // The name Java frames (FetchContinuation) resume through: a frame resumed with its top label bit set
    // comes back after the downstream emit, the last step; any other call emits with a new frame.
    fun f(value: Any?, continuation: Continuation<Any?>): Any? {
        if (continuation is FetchContinuation && continuation.label < 0) {
            // Subtracting Int.MIN_VALUE clears the top bit, so the same frame is not taken for a
            // resume again; getOrThrow then rethrows a failure that the frame carried.
            continuation.label -= Int.MIN_VALUE
            Result<Any?>(continuation.result).getOrThrow()
            return Unit
        }
        return (suspend { emit(value) }).startCoroutineUninterceptedOrReturn(FetchContinuation(this, continuation))
    }

    private suspend fun emitMappedState(state: StoreState) {
        when (state) {
            is StoreState.ReadException -> throw state.readException
            is StoreState.Final -> throw state.finalException
            is StoreState.Data -> delegate.emit(state.value)
            is StoreState.UnInitialized -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            else -> throw NoWhenBranchMatchedException()
        }
    }
}

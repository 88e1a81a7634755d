@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.promo

import kotlinx.coroutines.sync.Mutex
import standin.datastore.SingleProcessStore
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class DataStoreUpdater(
    val mutex: Mutex,
    val initState: Ref.BooleanRef,
    val dataState: Ref.ObjectRef<Any?>,
    val storage: SingleProcessStore,
) {

    // The name Java frames (FlowContinuation) resume through: a frame resumed with its top label bit set
    // carries the finished update's result; any other call starts the update with a new frame.
    fun a(transform: PromoActivationCoroutine?, continuation: Continuation<Any?>): Any? {
        if (continuation is FlowContinuation && continuation.label < 0) {
            continuation.label -= Int.MIN_VALUE
            return Result<Any?>(continuation.value).getOrThrow()
        }
        return (suspend { updateData(transform!!) }).startCoroutineUninterceptedOrReturn(FlowContinuation(this, continuation))
    }

    suspend fun updateData(transform: PromoActivationCoroutine): Any? =
        mutex.withLock {
            // Allowed only before initialization completes; afterwards check throws
            // IllegalStateException.
            check(!initState.element) {
                "InitializerApi.updateData should not be called after initialization is complete."
            }

            val currentData = dataState.element
            val updatedData = transform.invoke(currentData)
            // Storage is written only when the result differs by equals.
            if (updatedData != currentData) {
                storage.j(updatedData)
                dataState.element = updatedData
            }
            dataState.element
        }
}

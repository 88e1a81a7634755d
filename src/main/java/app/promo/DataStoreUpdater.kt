package app.promo

import kotlinx.coroutines.sync.Mutex
import standin.datastore.SingleProcessStore
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

class DataStoreUpdater(
    val mutex: Mutex,
    val initState: Ref.BooleanRef,
    val dataState: Ref.ObjectRef<Any?>,
    val storage: SingleProcessStore,
) {

    // The name Java frames (FlowContinuation) resume through.
    suspend fun a(transform: PromoActivationCoroutine): Any? = updateData(transform)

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

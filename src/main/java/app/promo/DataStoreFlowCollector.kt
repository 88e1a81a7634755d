package app.promo

import kotlinx.coroutines.flow.FlowCollector

class DataStoreFlowCollector(
    val delegate: FlowCollector<Any?>,
    val variant: Int,
) : FlowCollector<Any?> {

    /**
     * Variant 0 unwraps state objects; any other variant forwards only C1.b_2 values and drops the
     * rest.
     */
    override suspend fun emit(value: Any?) {
        when (variant) {
            0 -> emitMappedState(value as C0.E_2)
            else -> {
                if (value is C1.b_2) {
                    delegate.emit(value)
                }
            }
        }
    }

    /**
     * Two state types rethrow their stored error, a_2 emits its value, F_2 is treated as
     * unreachable.
     */
    private suspend fun emitMappedState(state: C0.E_2) {
        when (state) {
            is C0.h_2 -> throw state.a
            is C0.g -> throw state.a
            is C0.a_2 -> delegate.emit(state.a)
            is C0.F_2 -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            else -> throw NoWhenBranchMatchedException()
        }
    }
}

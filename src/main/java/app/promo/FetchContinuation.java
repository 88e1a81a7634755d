/*
 * Holds the suspended state of the collector's f call. On resume it stores the result, marks
 * itself as resumed and calls f again with a null first argument and itself as the continuation.
 */
package app.promo;

import kotlin.coroutines.Continuation;

public final class FetchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final DataStoreFlowCollector collector;

    public FetchContinuation(DataStoreFlowCollector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        return o(obj);
    }

    // The frame's resume body, under the name the first build gave it.
    public final Object o(Object obj) {
        this.result = obj;
        // The sign bit flags this frame as a resumption and keeps that flag apart from the low
        // bits that hold the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.collector.f(null, this);
    }
}

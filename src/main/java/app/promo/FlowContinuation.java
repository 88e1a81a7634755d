/*
 * Holds the suspended state of the updater's a call, with several saved locals and an ObjectRef
 * kept across suspension. On resume it stores the value, marks itself as resumed and calls a again
 * with a null first argument and itself as the continuation.
 */
package app.promo;

import standin.datastore.SingleProcessStore;

public final class FlowContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object first;
    public kotlin.jvm.internal.Ref.ObjectRef ref;
    public Object second;
    public Object third;
    public int label;
    public Object value;
    public SingleProcessStore store;
    public final DataStoreUpdater updater;

    public FlowContinuation(DataStoreUpdater updater, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.updater = updater;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        return o(obj);
    }

    // The frame's resume body, under the name the first build gave it.
    public final Object o(Object obj) {
        this.value = obj;
        // The sign bit flags this frame as a resumption and keeps that flag apart from the low
        // bits that hold the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.updater.a(null, this);
    }
}

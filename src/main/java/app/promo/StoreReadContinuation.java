/*
 * Holds the suspended state of the static store call a, including a CompletableDeferred kept
 * across suspension. On resume it saves the value in data, marks itself as resumed and calls a
 * with the store, a null second argument and itself.
 */
package app.promo;

import standin.datastore.SingleProcessStore;

public final class StoreReadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object data;
    public int label;
    public SingleProcessStore scope;
    public Object result;
    public kotlinx.coroutines.CompletableDeferred deferred;
    public final SingleProcessStore store;

    public StoreReadContinuation(SingleProcessStore d, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.store = d;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        return o(obj);
    }

    // The frame's resume body, under the name the first build gave it.
    public final Object o(Object obj) {
        this.data = obj;
        // The sign bit flags this frame as a resumption and keeps that flag apart from the low
        // bits that hold the resume point.
        this.label |= Integer.MIN_VALUE;
        return SingleProcessStore.a(this.store, null, this);
    }
}

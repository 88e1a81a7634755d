/*
 * Holds the suspended state of the store's c call, which walks an iterator. The iterator, the
 * current task, two saved values and an updater stage are kept here between suspensions. On resume
 * it records the result, marks the frame as resumed and re-enters c.
 */
package app.promo;

import standin.datastore.SingleProcessStore;

import java.io.Serializable;
import java.util.Iterator;

public final class StoreIteratorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public SingleProcessStore owner;
    public Serializable task;
    public Iterator iterator;
    public Object first;
    public Object second;
    public DataStoreUpdater stage;
    public int label;
    public Object result;
    public final SingleProcessStore store;

    public StoreIteratorContinuation(SingleProcessStore d, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.store = d;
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
        return this.store.c(this);
    }
}

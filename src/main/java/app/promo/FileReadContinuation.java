/*
 * Holds the suspended state of the store's f call, including the open input stream across
 * suspension. On resume it records the result, marks itself as resumed and re-enters f on the
 * owning store with itself as the continuation.
 */
package app.promo;

import standin.datastore.SingleProcessStore;

import java.io.FileInputStream;

public final class FileReadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public SingleProcessStore store;
    public FileInputStream stream;
    public Object result;
    public final SingleProcessStore owner;

    public FileReadContinuation(SingleProcessStore d, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = d;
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
        return this.owner.f(this);
    }
}

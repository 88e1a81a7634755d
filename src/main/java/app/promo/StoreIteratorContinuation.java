package app.promo;

import C0.D_2;
import C0.w_2;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Holds the locals of D_2.c, including the iterator and stage, across suspensions.
 */
public final class StoreIteratorContinuation extends g5.c_2 {
    public D_2 owner;
    public Serializable task;
    public Iterator iterator;
    public Object first;
    public Object second;
    public w_2 stage;
    public int label;
    public Object result;
    public final D_2 store;

    public StoreIteratorContinuation(D_2 d, g5.c_2 continuation) {
        super(continuation);
        this.store = d;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // The top bit tells D_2.c to resume from this frame rather than start a new call.
        this.label |= Integer.MIN_VALUE;
        return this.store.c(this);
    }
}

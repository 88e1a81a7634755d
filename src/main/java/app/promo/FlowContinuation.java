package app.promo;

import C0.D_2;
import C0.w_2;

public final class FlowContinuation extends g5.c_2 {
    public Object first;
    public q5.m_2 ref;
    public Object second;
    public Object third;
    public int label;
    public Object value;
    public D_2 store;
    public final w_2 updater;

    public FlowContinuation(w_2 updater, g5.c_2 continuation) {
        super(continuation);
        this.updater = updater;
    }

    @Override
    public final Object o(Object obj) {
        this.value = obj;
        // The top bit tells updater.a to resume from this frame, with value as the result of the
        // suspended step.
        this.label |= Integer.MIN_VALUE;
        return this.updater.a(null, this);
    }
}

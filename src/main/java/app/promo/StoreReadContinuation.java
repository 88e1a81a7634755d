package app.promo;

import C0.D_2;

public final class StoreReadContinuation extends g5.c_2 {
    public Object data;
    public int label;
    public D_2 scope;
    public Object result;
    public z5.p_2 deferred;
    public final D_2 store;

    public StoreReadContinuation(D_2 d, g5.c_2 continuation) {
        super(continuation);
        this.store = d;
    }

    @Override
    public final Object o(Object obj) {
        this.data = obj;
        // The top bit tells D_2.a to resume with this frame and take data as the result of the
        // suspended step.
        this.label |= Integer.MIN_VALUE;
        return D_2.a(this.store, null, this);
    }
}

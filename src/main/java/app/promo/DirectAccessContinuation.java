package app.promo;

import C0.D_2;

public final class DirectAccessContinuation extends g5.c_2 {
    public int label;
    public D_2 store;
    public Object result;
    public final D_2 owner;

    public DirectAccessContinuation(D_2 d, g5.c_2 continuation) {
        super(continuation);
        this.owner = d;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // The top bit tells owner.d this is a resumption of the same frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.d(this);
    }
}

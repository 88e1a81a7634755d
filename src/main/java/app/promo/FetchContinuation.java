package app.promo;

import C0.r_2;

public final class FetchContinuation extends g5.c_2 {
    public Object result;
    public int label;
    public final r_2 collector;

    public FetchContinuation(r_2 collector, e5.c_2 continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // The top bit marks a resumption, so collector.f continues with this frame instead of
        // wrapping a new one.
        this.label |= Integer.MIN_VALUE;
        return this.collector.f(null, this);
    }
}

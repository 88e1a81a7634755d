package app.promo;

import C0.D_2;

import java.io.FileInputStream;

public final class FileReadContinuation extends g5.c_2 {
    public int label;
    public D_2 store;
    public FileInputStream stream;
    public Object result;
    public final D_2 owner;

    public FileReadContinuation(D_2 d, g5.c_2 continuation) {
        super(continuation);
        this.owner = d;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // The top bit makes owner.f resume here. The stream field carries the FileInputStream
        // across the suspension.
        this.label |= Integer.MIN_VALUE;
        return this.owner.f(this);
    }
}

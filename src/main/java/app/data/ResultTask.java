/*
 * Returns the stored decoder factory in a one-element list. Both kinds give the same result, so
 * kind has no effect on the output.
 */
package app.data;

import coil3.decode.Decoder;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ResultTask implements Function0 {
    public final int kind;
    public final Decoder.Factory target;

    public ResultTask(Decoder.Factory j0, int v) {
        this.kind = v;
        this.target = j0;
    }

    @Override  // p5.a_2
    public final Object invoke() {
        switch(this.kind) {
            case 0: {
                return CollectionsKt.listOf(this.target);
            }
            default: {
                return CollectionsKt.listOf(this.target);
            }
        }
    }
}

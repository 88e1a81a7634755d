package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens the collection's pending suppliers (kind 0) or finished suppliers (any other kind) into
 * one new list.
 */
public final class LazyListSupplier implements p5.a_2 {
    public final int kind;
    public final MediaCollection collection;

    public LazyListSupplier(MediaCollection mediaCollection0, int v) {
        this.kind = v;
        this.collection = mediaCollection0;
    }

    @Override  // p5.a_2
    public final Object a() {
        switch(this.kind) {
            case 0: {
                MediaCollection mediaCollection0 = this.collection;
                List list0 = mediaCollection0.pendingItems;
                ArrayList arrayList0 = new ArrayList();
                int v = list0.size();
                for(int v1 = 0; v1 < v; ++v1) {
                    // Each element must be a p5.a_2 whose a() yields a List, or the cast throws.
                    b5.p_2.b0(arrayList0, (List)((p5.a_2)list0.get(v1)).a());
                }
                // The source list is replaced only after every supplier has run. An exception
                // leaves the old list in place.
                mediaCollection0.pendingItems = b5.s_2.V;
                return arrayList0;
            }
            default: {
                MediaCollection mediaCollection1 = this.collection;
                List list1 = mediaCollection1.finishedItems;
                ArrayList arrayList1 = new ArrayList();
                int v2 = list1.size();
                for(int v3 = 0; v3 < v2; ++v3) {
                    b5.p_2.b0(arrayList1, (List)((p5.a_2)list1.get(v3)).a());
                }
                mediaCollection1.finishedItems = b5.s_2.V;
                return arrayList1;
            }
        }
    }
}

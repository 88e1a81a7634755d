/*
 * Flattens one of a MediaCollection's lists of list-producing functions into a single list, then
 * empties that list on the collection so each function runs at most once through this supplier.
 * Kind 0 reads pendingItems; any other kind reads finishedItems.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class LazyListSupplier implements Function0 {
    public final int kind;
    public final MediaCollection collection;

    public LazyListSupplier(MediaCollection mediaCollection0, int v) {
        this.kind = v;
        this.collection = mediaCollection0;
    }

    @Override  // p5.a_2
    public final Object invoke() {
        switch(this.kind) {
            case 0: {
                MediaCollection mediaCollection0 = this.collection;
                List list0 = mediaCollection0.pendingItems;
                ArrayList arrayList0 = new ArrayList();
                int v = list0.size();
                for(int v1 = 0; v1 < v; ++v1) {
                    // Each element must be a Function0 returning a List, and results are appended
                    // in list order, so functions giving [a, b] and [c] yield [a, b, c].
                    CollectionsKt.addAll(arrayList0, (List)((Function0)list0.get(v1)).invoke());
                }
                // Cleared only after every function has run; if one throws, pendingItems stays as
                // it was.
                mediaCollection0.pendingItems = CollectionsKt.emptyList();
                return arrayList0;
            }
            default: {
                MediaCollection mediaCollection1 = this.collection;
                List list1 = mediaCollection1.finishedItems;
                ArrayList arrayList1 = new ArrayList();
                int v2 = list1.size();
                for(int v3 = 0; v3 < v2; ++v3) {
                    CollectionsKt.addAll(arrayList1, (List)((Function0)list1.get(v3)).invoke());
                }
                // Same rule for finishedItems: it is emptied only after all its functions have
                // run.
                mediaCollection1.finishedItems = CollectionsKt.emptyList();
                return arrayList1;
            }
        }
    }
}

/*
 * Sorts strings so the value stored in the RouteCache map under the boolean key comes before every
 * other string. The lookup runs on each compare, so it sees the map's current contents. If nothing
 * is stored under the key, every non-null string compares equal.
 */
package app.subscription;

import java.util.Comparator;
import java.util.LinkedHashMap;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FlaggedFirstComparator implements Comparator {
    public final RouteCache store;
    public final boolean key;

    public FlaggedFirstComparator(RouteCache store, boolean key) {
        this.store = store;
        this.key = key;
    }

    @Override
    public final int compare(Object o, Object o1) {
        String first = (String) o;
        RouteCache store = this.store;
        LinkedHashMap map = (LinkedHashMap) store.values;
        boolean key = this.key;
        // The entry stored under the key sorts first.
        return ComparisonsKt.compareValues(!Intrinsics.areEqual(first, map.get(key)) ? 1 : 0,
                !Intrinsics.areEqual((String) o1, ((LinkedHashMap) store.values).get(key)) ? 1 : 0);
    }
}

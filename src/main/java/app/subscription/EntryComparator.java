package app.subscription;

import java.util.Comparator;
import java.util.Map;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/**
 * Compares in one of two orders, chosen by variant. Variant 0 sorts Map.Entry objects by String
 * key, ascending. Any other value sorts kotlin Pairs by their Integer second value, descending.
 * compareValues places null first.
 */
public final class EntryComparator implements Comparator {

    public final int variant;

    public EntryComparator(int variant) {
        this.variant = variant;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                return ComparisonsKt.compareValues((String) ((Map.Entry) obj).getKey(), (String) ((Map.Entry) obj2).getKey());
            default:
                // The arguments are swapped to reverse the order. For example, (a,5) against (b,9)
                // calls compareValues(9,5), which is greater than 0, so (b,9) sorts first.
                return ComparisonsKt.compareValues((Integer) ((Pair) obj2).getSecond(), (Integer) ((Pair) obj).getSecond());
        }
    }
}

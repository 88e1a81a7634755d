/*
 * Orders candidates wrapped in IndexedValue so that those which failed less than five minutes
 * before now come after the others. Any two candidates on the same side of that line compare
 * equal.
 */
package app.subscription;

import java.util.Comparator;

import kotlin.collections.IndexedValue;
import kotlin.comparisons.ComparisonsKt;

public final class FailureWindowComparator implements Comparator {
    public final long now;

    public FailureWindowComparator(long now) {
        this.now = now;
    }

    @Override
    public final int compare(Object o, Object o1) {
        Integer zero = 0;
        Integer one = 1;
        // Candidates that failed within the last five minutes sort after the rest.
        Candidate first = (Candidate) ((IndexedValue) o).getValue();
        long now = this.now;
        // Example: with now at 1,000,000 and failedAt at 800,000, the gap is 200,000 ms, which is
        // under 300,000, so the key is 1. A failedAt of 0 always gives 0.
        Integer firstRecent = first.failedAt > 0L && now - first.failedAt < 300000L ? one : zero;
        Candidate second = (Candidate) ((IndexedValue) o1).getValue();
        return ComparisonsKt.compareValues(firstRecent,
                second.failedAt > 0L && now - second.failedAt < 300000L ? one : zero);
    }
}

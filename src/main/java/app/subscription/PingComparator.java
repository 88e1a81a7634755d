/*
 * Orders candidates wrapped in IndexedValue first by the base comparator, then by recent ping,
 * lowest first. A ping counts only if it is not negative and was checked at a positive time
 * between 0 and 1,800,000 ms before now. Any other candidate gets Long.MAX_VALUE, so it sorts
 * after all measured ones, and two unmeasured candidates compare equal.
 */
package app.subscription;

import app.sorting.BaseComparator;

import java.util.Comparator;

import kotlin.collections.IndexedValue;
import kotlin.comparisons.ComparisonsKt;

public final class PingComparator implements Comparator {
    public final BaseComparator base;
    public final long now;

    public PingComparator(BaseComparator base, long now) {
        this.base = base;
        this.now = now;
    }

    @Override
    public final int compare(Object o, Object o1) {
        Long unmeasured = Long.MAX_VALUE;
        int compare = base.compare(o, o1);
        if (compare != 0) {
            return compare;
        }
        // A ping only counts if it was checked within the last 30 minutes.
        Candidate first = (Candidate) ((IndexedValue) o).getValue();
        long firstPing = first.ping;
        long now = this.now;
        Long firstKey;
        if (firstPing >= 0L) {
            long checkedAt = first.checkedAt;
            if (checkedAt > 0L) {
                long age = now - checkedAt;
                // The bound 1800001 admits an age of exactly 1,800,000 ms. A checkedAt later than
                // now gives a negative age and counts as unmeasured. Example: with now at
                // 2,000,000 and checkedAt at 500,000, the age is 1,500,000, so a ping of 40
                // becomes the key.
                if (0L <= age && age < 1800001L) {
                    firstKey = firstPing;
                } else {
                    firstKey = unmeasured;
                }
            } else {
                firstKey = unmeasured;
            }
        } else {
            firstKey = unmeasured;
        }
        Candidate second = (Candidate) ((IndexedValue) o1).getValue();
        long secondPing = second.ping;
        Long secondKey = unmeasured;
        if (secondPing >= 0L) {
            long checkedAt = second.checkedAt;
            if (checkedAt > 0L) {
                long age = now - checkedAt;
                if (0L <= age && age < 1800001L) {
                    secondKey = secondPing;
                }
            }
        }
        return ComparisonsKt.compareValues(firstKey, secondKey);
    }
}

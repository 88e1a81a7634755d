/*
 * Holds an immutable millisecond value with a non-null reason, compared by value. The one-argument
 * constructor sets millis to -1, the same failure form that ConnectivityCheck's (-1, reason) pairs
 * use.
 */
package app.subscription;

/** A millisecond value with a reason; the value is -1 when only a reason is given. */
public final class TimedResult {

    public final long millis;
    public final String reason;

    public TimedResult(final long millis, final String reason) {
        // A null reason throws at construction.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");
        this.millis = millis;
        this.reason = reason;
    }

    public TimedResult(final String reason) {
        this(-1L, reason);
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimedResult)) {
            return false;
        }
        final TimedResult result = (TimedResult) other;
        if (millis != result.millis) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(reason, result.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final long millis = this.millis;
        // Folds the long into an int by XOR-ing its two halves, multiplies by 31 and adds the
        // reason's hash. For example, millis 5 gives 155 plus reason.hashCode().
        return reason.hashCode() + (int) (millis ^ millis >>> 32) * 31;
    }

    @Override
    public final String toString() {
        return "Result(millis=" + millis + ", reason=" + reason + ")";
    }
}

/*
 * An immutable value holding the results of a network probe: the sample count, the count that
 * succeeded, and median and jitter figures. Equality covers all four fields. Note that the
 * constructor takes samples before ok, which is the reverse of the field order.
 */
package app.subscription;

public final class NetworkStats {
    public final int ok;
    public final int samples;
    public final long median;
    public final long jitter;

    public NetworkStats(int samples, int ok, long median, long jitter) {
        this.samples = samples;
        this.ok = ok;
        this.median = median;
        this.jitter = jitter;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkStats)) {
            return false;
        }
        NetworkStats networkStats = (NetworkStats) obj;
        if (this.samples != networkStats.samples) {
            return false;
        }
        if (this.ok != networkStats.ok) {
            return false;
        }
        return this.median == networkStats.median && this.jitter == networkStats.jitter;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds each long into an int by XOR-ing its upper and lower halves, using the usual 31
        // multiplier. For example, samples 2, ok 1, median 0 and jitter 0 give
        // ((2·31+1)·31+0)·31+0 = 60543.
        int result = ((this.samples * 31) + this.ok) * 31;
        long median = this.median;
        int combined = (result + ((int) (median ^ (median >>> 32)))) * 31;
        long jitter = this.jitter;
        return ((int) (jitter ^ (jitter >>> 32))) + combined;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Stats(samples=" + this.samples + ", ok=" + this.ok + ", median=" + this.median + ", jitter=" + this.jitter + ")";
    }
}

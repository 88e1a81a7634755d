/*
 * Immutable value record for one server candidate: its guid, a stable string, the last ping, and
 * when it was last checked and last failed. equals and hashCode use all five fields, so two
 * candidates match only when every field matches. toString prints the fields in data-class style.
 */
package app.subscription;

import com.google.android.gms.internal.play_billing.HashSupport;

import format.StringFormat;

import kotlin.jvm.internal.Intrinsics;

import strings.StringConcat;

public final class Candidate {
    public final String guid;
    public final String stable;
    /**
     * A negative ping means no measurement, and PingComparator then ranks the candidate as
     * unmeasured.
     */
    public final long ping;
    /**
     * A value of zero or less means never checked, and PingComparator then ignores the ping.
     */
    public final long checkedAt;
    /**
     * A value of zero or less means never failed, and FailureWindowComparator then never treats
     * the candidate as recently failed.
     */
    public final long failedAt;

    public Candidate(String guid, String stable, long ping, long checkedAt, long failedAt) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        Intrinsics.checkNotNullParameter(stable, "stable");
        this.guid = guid;
        this.stable = stable;
        this.ping = ping;
        this.checkedAt = checkedAt;
        this.failedAt = failedAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Candidate)) {
            return false;
        }
        Candidate candidate = (Candidate) other;
        if (!Intrinsics.areEqual(guid, candidate.guid)) {
            return false;
        }
        if (!Intrinsics.areEqual(stable, candidate.stable)) {
            return false;
        }
        if (ping != candidate.ping) {
            return false;
        }
        if (checkedAt != candidate.checkedAt) {
            return false;
        }
        return failedAt == candidate.failedAt;
    }

    @Override
    public final int hashCode() {
        // Folds guid and stable first with multiplier 31. Each long then adds its high half xored
        // with its low half, which keeps the hash consistent with equals.
        int hash = HashSupport.mixString(guid.hashCode() * 31, stable, 31);
        long ping = this.ping;
        long checkedAt = this.checkedAt;
        long failedAt = this.failedAt;
        return ((hash + (int) (ping ^ ping >>> 32)) * 31 + (int) (checkedAt ^ checkedAt >>> 32)) * 31
                + (int) (failedAt ^ failedAt >>> 32);
    }

    @Override
    public final String toString() {
        StringBuilder builder = StringConcat.start("Candidate(guid=", guid, ", stable=", stable, ", ping=");
        builder.append(ping);
        StringFormat.appendLong(builder, ", checkedAt=", checkedAt, ", failedAt=");
        return builder.append(failedAt).append(")").toString();
    }
}

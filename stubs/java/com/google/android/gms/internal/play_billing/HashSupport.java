// Stand-in for an R8-outlined hashCode step: adds a string's hash to the running hash, then multiplies.
package com.google.android.gms.internal.play_billing;

public final class HashSupport {
    private HashSupport() {
    }

    public static int mixString(int hash, String value, int factor) {
        return (hash + value.hashCode()) * factor;
    }
}

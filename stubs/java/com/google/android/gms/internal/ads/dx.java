// Stand-in for the Google Mobile Ads SDK's internal ad-quality data message (callers name it dx).
package com.google.android.gms.internal.ads;

public final class dx {
    private final String queryId;

    public dx(String queryId) {
        this.queryId = queryId;
    }

    /** The query id the data belongs to. */
    public String C() {
        return queryId;
    }
}

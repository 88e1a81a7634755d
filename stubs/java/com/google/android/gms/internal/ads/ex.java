// Stand-in for the Google Mobile Ads SDK's internal builder of the ad-quality store message (callers name it ex).
package com.google.android.gms.internal.ads;

public final class ex extends EK {
    ex(gx message) {
        super(message);
    }
}

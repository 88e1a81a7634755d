// Stand-in for the Google Mobile Ads SDK's internal mediation adapter creator (callers name it Mc).
package com.google.android.gms.internal.ads;

public final class Mc {
    // The stand-in has no mediation adapters to create.
}

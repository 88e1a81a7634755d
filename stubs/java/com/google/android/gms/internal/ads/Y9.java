// Stand-in for the Google Mobile Ads SDK's internal audio-becoming-noisy manager (callers name it Y9).
package com.google.android.gms.internal.ads;

public final class Y9 {
}

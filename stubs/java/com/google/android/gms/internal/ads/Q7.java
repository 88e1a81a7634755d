// Stand-in for a Google Mobile Ads SDK internal broadcast target (callers name it Q7; type 5 of DispatchReceiver).
package com.google.android.gms.internal.ads;

public interface Q7 {
    void d(int reason);
}

// Stand-in for a Google Mobile Ads SDK internal broadcast target (callers name it c7; type 4 of DispatchReceiver).
package com.google.android.gms.internal.ads;

public interface c7 {
    void c();
}

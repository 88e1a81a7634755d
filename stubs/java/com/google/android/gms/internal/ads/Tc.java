// Stand-in for the Google Mobile Ads SDK's internal remote mediation-adapter listener (callers name it Tc).
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface Tc {
    // Adapter ad closed.
    void d() throws RemoteException;

    // Adapter ad opened.
    void j() throws RemoteException;
}

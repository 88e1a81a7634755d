// Stand-in for the Google Mobile Ads SDK's remote settings-manager interface (the SDK's binder to its service).
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.Mc;

public interface RemoteSettingManager {
    // Registers the listener told when initialization completes.
    void p1(InitializationListenerBinder listener) throws RemoteException;

    // Hands over the mediation adapter creator.
    void V2(Mc adapterCreator) throws RemoteException;
}

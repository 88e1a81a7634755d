// Stand-in for the GMS internal Binder proxy base shared by the Ads SDK and Play Billing (callers name it D7).
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class D7 implements IInterface {
    public final IBinder W;
    // Interface descriptor written as the token of each call.
    public final String X;

    public D7(IBinder remote, String descriptor) {
        this.W = remote;
        this.X = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return W;
    }

    /** Runs transaction code with data and returns the reply, after checking it for a remote exception. */
    public final Parcel b1(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            W.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}

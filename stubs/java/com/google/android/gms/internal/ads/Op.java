// Stand-in for the Google Mobile Ads SDK's internal merged Runnable (callers name it Op).
package com.google.android.gms.internal.ads;

import android.content.Context;

import app.constraints.DispatchReceiver;

public final class Op implements Runnable {
    private final int kind;
    private final DispatchReceiver receiver;
    private final Context context;

    public Op(int kind, DispatchReceiver receiver, Context context) {
        this.kind = kind;
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        // Kind 4 handles a connectivity broadcast off the main thread.
        if (kind == 4) {
            ((Qq) receiver.target).c(context);
        }
    }
}

// Stand-in for the Google Mobile Ads SDK's internal protobuf-lite builder base (callers name it EK).
package com.google.android.gms.internal.ads;

public class EK {
    // The message being built.
    public Object W;
    private boolean built;

    protected EK(Object message) {
        this.W = message;
    }

    /** Copies the message before a change once build has handed it out. */
    public final void b() {
        if (built) {
            W = ((gx) W).copy();
            built = false;
        }
    }

    public final Object d() {
        built = true;
        return W;
    }
}

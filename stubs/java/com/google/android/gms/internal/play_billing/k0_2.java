// Stand-in for the Play Billing Library's internal protobuf-lite message builder (callers name it k0_2).
package com.google.android.gms.internal.play_billing;

public class k0_2 {
    // The message being built.
    public Object W;
    private boolean built;

    public k0_2(Message message) {
        this.W = message;
    }

    /** Copies the message before a change once it has been handed out by build. */
    public final void c() {
        if (built) {
            W = ((Message) W).copy();
            built = false;
        }
    }

    public final Object a() {
        built = true;
        return W;
    }

    /** Base of the stand-in messages. */
    public abstract static class Message implements Cloneable {
        Message copy() {
            try {
                return (Message) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

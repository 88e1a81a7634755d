// Stand-in for a Google Mobile Ads SDK internal merged Runnable (battery broadcast; R8 left it under this name).
package app.battery;

import app.constraints.DispatchReceiver;

import com.google.android.gms.internal.ads.Bs;

public final class BatteryRunnable implements Runnable {
    private final DispatchReceiver receiver;
    private final boolean notCharging;
    private final int kind;

    public BatteryRunnable(DispatchReceiver receiver, boolean notCharging, int kind) {
        this.receiver = receiver;
        this.notCharging = notCharging;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 3 records the charging state on the tracker's own thread.
        if (kind == 3) {
            ((Bs) receiver.target).notCharging = notCharging;
        }
    }
}

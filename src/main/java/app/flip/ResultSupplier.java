/*
 * Function0 whose kind picks the result: kinds 0 to 3 push a state update to the page (kind 1 also
 * calls syncStatus(true)) and return Unit, kind 4 returns the private keyguard SharedPreferences,
 * and any other kind returns a Boolean. get and notifyResult both just call invoke.
 */
package app.flip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.v2ray.ang.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResultSupplier implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public ResultSupplier(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                mainActivity.requestStateUpdate();
                break;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                mainActivity.requestStateUpdate();
                mainActivity.syncStatus(true);
                break;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                mainActivity.requestStateUpdate();
                break;
            }
            case 3: {
                MainActivity mainActivity = this.activity;
                mainActivity.requestStateUpdate();
                break;
            }
            case 4: {
                Context context = this.activity;
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = context.getSharedPreferences("keyguard", 0);
                return sharedPreferences;
            }
            default: {
                MainActivity mainActivity = this.activity;
                // True only when the resumed activity shows the home screen with a running,
                // verified tunnel, nothing busy, the latest state revision already shown, and the
                // state changed less than 25000 ms ago; a change 10 s ago can give true, one 30 s
                // ago always gives false.
                boolean z = false;
                if (mainActivity.resumed && !mainActivity.busy && mainActivity.vpnRunning && mainActivity.tunnelUp && kotlin.jvm.internal.Intrinsics.areEqual(mainActivity.currentScreen, "home") && mainActivity.stateRevision == mainActivity.shownRevision && SystemClock.elapsedRealtime() - mainActivity.stateChangedAt < 25000) {
                    z = true;
                }
                return Boolean.valueOf(z);
            }
        }
        return Unit.INSTANCE;
    }

    // Callers read the Boolean kind with get() and fire the state push kinds with notifyResult().
    public final Object get() {
        return invoke();
    }

    public final Object notifyResult() {
        return invoke();
    }
}

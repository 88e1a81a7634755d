/*
 * Receives a JavaScript evaluation result as text and, on a live activity, rebuilds the interface
 * when the page is loaded but did not answer "true"; otherwise it requests a state update.
 */
package app.flip;

import android.webkit.ValueCallback;

import com.v2ray.ang.ui.MainActivity;

public final class StateCheckCallback implements ValueCallback {
    public final MainActivity activity;

    public StateCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String str = (String) value;
        MainActivity mainActivity = this.activity;
        if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            // Before the page has loaded, any answer just leads to a state request.
            if (mainActivity.pageLoaded && !kotlin.jvm.internal.Intrinsics.areEqual(str, "true")) {
                MainActivity.log("WARN", "Interface state missing after resume; recovering");
                mainActivity.rebuildInterface(true);
            } else {
                mainActivity.requestStateUpdate();
            }
        }
    }
}

/*
 * Dialog button listener whose kind picks the action: kinds 0 to 2 treat target as a MainActivity,
 * and any other kind as an ActivityHolder whose activity is finished.
 */
package app.flip;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.v2ray.ang.ui.MainActivity;

import screens.ActivityHolder;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;

public final class DialogAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int with) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.target;
                // Cancel path: a waiting confirmation is completed with false before the
                // connection flags drop back to idle and the page is sent the new state.
                CompletableDeferred job = mainActivity.confirmation;
                if (job != null) {
                    job.complete(Boolean.FALSE);
                }
                mainActivity.connectPending = false;
                mainActivity.busy = false;
                mainActivity.connectionState = "idle";
                mainActivity.requestStateUpdate();
                break;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) this.target;
                // The disclosure acceptance is saved before the connection starts, so it is
                // already stored when startConnection runs.
                mainActivity.prefs().edit().putBoolean("vpnDisclosureV1", true).apply();
                mainActivity.startConnection();
                break;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) this.target;
                // Launches VpnConnectionJob kind 5 on the activity's lifecycle scope instead of
                // running it inside the click.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new VpnConnectionJob(mainActivity, null, 5));
                break;
            }
            default:
                ((ActivityHolder) this.target).activity.finish();
                break;
        }
    }
}

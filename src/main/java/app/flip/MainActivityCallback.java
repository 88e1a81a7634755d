/*
 * One object serves two roles for MainActivity: as an insets listener it pads the view and records
 * the top inset, and as an activity-result callback its kind selects the VPN-permission handler
 * (0) or the notification-permission handler (any other value, with a Boolean result). Both result
 * paths read connectPending to decide whether to go on connecting.
 */
package app.flip;

import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.v2ray.ang.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CompletableDeferred;

public final class MainActivityCallback implements ActivityResultCallback, OnApplyWindowInsetsListener {
   public final int kind;
   public final MainActivity activity;

   public MainActivityCallback(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
      Intrinsics.checkNotNullParameter(view, "view");
      Insets insets = windowInsets.getInsets(519);
      Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
      // Top padding stays 0; the top inset goes to the activity instead, converted from pixels to
      // dp, e.g. 72 px at density 3.0 gives 24.
      view.setPadding(insets.left, 0, insets.right, insets.bottom);
      float top = insets.top;
      MainActivity activity = this.activity;
      activity.topInsetDp = top / activity.getResources().getDisplayMetrics().density;
      activity.applyTopInset();
      // Returns the consumed insets, so child views receive none to apply.
      return WindowInsetsCompat.CONSUMED;
   }

   @Override
   public void onActivityResult(Object value) {
      MainActivity activity = this.activity;
      switch (this.kind) {
         case 0: {
            ActivityResult result = (ActivityResult) value;
            Intrinsics.checkNotNullParameter(result, "result");
            int resultCode = result.getResultCode();
            MainActivity.log("INFO", resultCode == -1 ? "VPN permission granted" : "VPN permission declined");
            // -1 is RESULT_OK; any other outcome, and also a grant with no connect pending, takes
            // the else branch, which completes permissionResult with false and resets the activity
            // to idle.
            if (resultCode == -1 && activity.connectPending) {
               activity.startVpn();
            } else {
               CompletableDeferred pending = activity.permissionResult;
               if (pending != null) {
                  pending.complete(Boolean.FALSE);
               }

               activity.connectPending = false;
               activity.busy = false;
               activity.connectionState = "idle";
               activity.showStatus("Permission required", "Tap Connect and allow the VPN request.");
            }
            return;
         }
         default: {
            boolean granted = (Boolean) value;
            MainActivity.log("INFO",
                  granted ? "Notification permission granted"
                  : "Notification permission declined; VPN can still connect");
            // The connect attempt goes on whether or not notifications were allowed; both flags
            // are cleared before connect is called again.
            if (activity.connectPending) {
               activity.busy = false;
               activity.connectPending = false;
               activity.connect();
            } else {
               activity.refreshState();
            }
            return;
         }
      }
   }
}

// Stand-in for quickie's QROverlayView (quickie is not served): the frame drawn over the camera preview with its
// close and torch buttons, reduced to the actions and states the scanner sets.
package io.github.g00fy2.quickie;

import android.content.Context;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class QROverlayView extends FrameLayout {
    // Read by the no-op torch action only so the class is set up; carries no value of its own.
    public static int companionMarker;

    public boolean closeVisible;
    public Function0 closeAction;
    public boolean torchVisible;
    public Function1 torchAction;
    public boolean torchOn;
    public Function1 overlayAction;

    public QROverlayView(Context context) {
        super(context);
    }

    public void setCloseVisibilityAndOnClick(boolean visible, Function0 action) {
        this.closeVisible = visible;
        this.closeAction = action;
    }

    public void setTorchVisibilityAndOnClick(boolean visible, Function1 action) {
        this.torchVisible = visible;
        this.torchAction = action;
    }

    public void setTorchState(boolean on) {
        this.torchOn = on;
    }

    public void setOverlayAction(Function1 action) {
        this.overlayAction = action;
    }

    // A tap on the close button finishes the scan; a tap on the torch flips it.
    public void clickClose() {
        if (this.closeVisible && this.closeAction != null) {
            this.closeAction.invoke();
        }
    }

    public void clickTorch() {
        if (this.torchVisible && this.torchAction != null) {
            this.torchAction.invoke(!this.torchOn);
        }
    }
}

// Stand-in for quickie's merged scanner callbacks (quickie is not served): 0 shows the torch state on the overlay,
// 1 passes an overlay event to the screen, 3 reports a failure, 4 reports a finished frame pass.
package scanner;

import io.github.g00fy2.quickie.QRScannerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionCallback implements Function1 {
    public final QRScannerActivity activity;
    public final int kind;

    public ActionCallback(QRScannerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // TorchState.ON is 1.
                this.activity.binding.overlayView.setTorchState(Integer.valueOf(1).equals(value));
                break;
            case 1:
                this.activity.onOverlayEvent(value);
                break;
            case 3:
                this.activity.onFailure((Exception) value);
                break;
            default:
                this.activity.onPassCompleted((Boolean) value);
                break;
        }
        return Unit.INSTANCE;
    }
}

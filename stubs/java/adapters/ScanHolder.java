// Stand-in for the barcode callback inside zxing-android-embedded's CaptureManager (4.3.0 is served; the callback is an
// anonymous class): the manager a result is returned through.
package adapters;

import capture.CaptureHolder;

public final class ScanHolder {
    public final CaptureHolder holder;

    public ScanHolder(CaptureHolder holder) {
        this.holder = holder;
    }
}

// Stand-in for zxing-android-embedded's barcode callback inside CaptureManager (not served): the manager a result
// is returned through.
package adapters;

import capture.CaptureHolder;

public final class ScanHolder {
    public final CaptureHolder holder;

    public ScanHolder(CaptureHolder holder) {
        this.holder = holder;
    }
}

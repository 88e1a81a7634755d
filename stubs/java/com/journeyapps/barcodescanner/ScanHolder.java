// Stand-in for zxing-android-embedded's barcode callback inside CaptureManager (not served): the manager a result
// is returned through.
package com.journeyapps.barcodescanner;

public final class ScanHolder {
    public final CaptureManager holder;

    public ScanHolder(CaptureManager holder) {
        this.holder = holder;
    }
}

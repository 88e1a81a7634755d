// Stand-in for zxing-android-embedded's BarcodeResult (not served): the decoded result with the frame it came from.
package com.journeyapps.barcodescanner;

import com.google.zxing.Result;

public final class BarcodeResult {
    public final Result result;
    public final SourceData frame;

    public BarcodeResult(Result result, SourceData frame) {
        this.result = result;
        this.frame = frame;
    }
}

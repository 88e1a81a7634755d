// Stand-in for the protected fields of zxing-android-embedded's BarcodeResult (4.3.0, served): the result and its frame.
package capture;

import com.google.zxing.Result;

public final class ScanResult {
    public final Result result;
    public final FrameData frame;

    public ScanResult(Result result, FrameData frame) {
        this.result = result;
        this.frame = frame;
    }
}

// Stand-in for zxing-android-embedded's BarcodeResult (not served): the decoded result with the frame it came from.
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

// Stand-in for zxing-android-embedded's CaptureManager (not served): returns the scan result to the caller of the
// capture screen, with the frame saved as an image when asked.
package capture;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureHolder {
    public final CaptureActivity activity;
    // Whether the scanned frame is stored and its path returned with the result.
    public boolean saveImage;

    public CaptureHolder(CaptureActivity activity) {
        this.activity = activity;
    }

    public void finish() {
        this.activity.finish();
    }
}

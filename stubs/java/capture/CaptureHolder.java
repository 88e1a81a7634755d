// Stand-in for the private state of zxing-android-embedded's CaptureManager (4.3.0 is served and used; the manager keeps
// its activity and image flag private): returns the scan result to the caller of the capture screen.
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

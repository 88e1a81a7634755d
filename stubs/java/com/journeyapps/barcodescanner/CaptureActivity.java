// Stand-in for zxing-android-embedded's CaptureActivity (not served): the screen a scan result is returned from.
package com.journeyapps.barcodescanner;

import android.app.Activity;

public class CaptureActivity extends Activity {
}

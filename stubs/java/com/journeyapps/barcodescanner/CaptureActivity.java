// Stand-in for zxing-android-embedded's CaptureActivity (not served): the screen a scan result is returned from.
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.flip.DialogAction;

import screens.ActivityHolder;

public class CaptureActivity extends Activity {
    // As the library does, a device without a camera is told so, and the dialog's button closes the screen
    // (DialogAction's default kind is that button).
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            new AlertDialog.Builder(this).setMessage("No camera is available to scan a code.")
                    .setPositiveButton(android.R.string.ok, new DialogAction(-1, new ActivityHolder(this)))
                    .setOnCancelListener(dialog -> finish()).show();
        }
    }
}

// Stand-in for quickie's QRScannerActivity (quickie is not served; io.github.g00fy2.quickie:quickie-bundled 1.10.0 tried):
// the scanner screen, which sets up the camera once its provider is ready (TaskDispatcher case 21), and the outcomes it
// reports. A found code, a failure or a cancel each end the screen with the result set for the caller.
package io.github.g00fy2.quickie;

import io.github.g00fy2.quickie.databinding.QuickieScannerActivityBinding;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import app.runtime.dispatch.TaskDispatcher;

import com.google.common.util.concurrent.ListenableFuture;

import provider.CameraProvider;

import androidx.activity.ComponentActivity;


import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRScannerActivity extends ComponentActivity {
    public static final String EXTRA_RESULT_VALUE = "quickie-value";
    public static final String EXTRA_RESULT_EXCEPTION = "quickie-exception";
    public static final int RESULT_ERROR = 2;

    // Read only to get the class set up.
    public static int companionMarker;

    public QuickieScannerActivityBinding binding;
    public final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
    public int[] barcodeFormats = new int[0];
    public boolean showTorchToggle;
    public boolean showCloseButton;
    public boolean useFrontCamera;
    // The last frame pass ended in a decode failure.
    public boolean lastPassFailed;
    public Object lastOverlayEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = new QuickieScannerActivityBinding(new PreviewView(this, null), new QROverlayView(this));
        FrameLayout root = new FrameLayout(this);
        root.addView(this.binding.previewView);
        root.addView(this.binding.overlayView);
        setContentView(root);
        ListenableFuture<CameraProvider> provider = CameraProvider.getInstance(this);
        provider.addListener(new TaskDispatcher(21, provider, this), ContextCompat.getMainExecutor(this));
    }

    public void onSuccess(String value) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_VALUE, value));
        finish();
    }

    public void onFailure(Exception exception) {
        setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_RESULT_EXCEPTION, exception));
        finish();
    }

    public void onPassCompleted(boolean failureOccurred) {
        this.lastPassFailed = failureOccurred;
    }

    public void onOverlayEvent(Object event) {
        this.lastOverlayEvent = event;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.analysisExecutor.shutdown();
    }
}

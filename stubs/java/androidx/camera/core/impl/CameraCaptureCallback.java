// Stand-in for androidx.camera.core.impl.CameraCaptureCallback (CameraX is not served): told about finished captures.
package androidx.camera.core.impl;

public abstract class CameraCaptureCallback {
    public void onCaptureCompleted(int captureConfigId) {
    }
}

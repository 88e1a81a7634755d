// Stand-in for androidx.camera.core.impl.CameraCaptureCallback (CameraX is not served): told about finished captures.
package cameraimpl;

public abstract class Session {
    public void onCaptureCompleted(int captureConfigId) {
    }
}

// Stand-in for androidx.camera.core.CameraControl (CameraX is not served).
package androidx.camera.core;

public interface CameraControl {
    void enableTorch(boolean on);

    void setZoomRatio(float ratio);
}

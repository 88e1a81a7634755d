// Stand-in for androidx.camera.core.Camera (CameraX is not served): a bound camera's information and controls.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}

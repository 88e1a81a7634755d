// Stand-in for androidx.camera.core.Camera (CameraX is not served): a bound camera's information and controls.
package provider;

import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;

public interface CameraBinding {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}

// Stand-in for androidx.camera.core.CameraInfo (CameraX is not served).
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    boolean hasFlashUnit();

    // 0 off, 1 on.
    LiveData<Integer> getTorchState();
}

// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX is not served). Binding records the use cases
// against their lifecycle owner and gives a camera without flash whose torch stays off; no image ever arrives.
package provider;

import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import camera.CameraSelection;
import androidx.camera.lifecycle.LifecycleCameraRepository;
import androidx.camera.core.UseCase;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class CameraProvider {
    public final LifecycleCameraRepository registry = new LifecycleCameraRepository();
    public int operatingMode;

    public static void setMode(CameraProvider provider, int mode) {
        provider.operatingMode = mode;
    }

    public CameraBinding bind(LifecycleOwner owner, CameraSelection selector, UseCase... useCases) {
        this.registry.bind(owner, useCases);
        MutableLiveData<Integer> torchState = new MutableLiveData<>(0);
        float[] zoomRatio = {1f};
        CameraInfo info = new CameraInfo() {
            @Override
            public boolean hasFlashUnit() {
                return false;
            }

            @Override
            public LiveData<Integer> getTorchState() {
                return torchState;
            }
        };
        CameraControl control = new CameraControl() {
            // Without a flash unit the torch cannot turn on.
            @Override
            public void enableTorch(boolean on) {
                torchState.postValue(0);
            }

            @Override
            public void setZoomRatio(float ratio) {
                zoomRatio[0] = ratio;
            }
        };
        return new CameraBinding() {
            @Override
            public CameraInfo getCameraInfo() {
                return info;
            }

            @Override
            public CameraControl getCameraControl() {
                return control;
            }
        };
    }
}

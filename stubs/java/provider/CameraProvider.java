// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX is not served; camera-lifecycle 1.4.1 tried).
// Binding records the use cases against their lifecycle owner and gives a camera without flash whose torch stays off;
// frames reach the analysis use case only from whoever plays the camera (a test).
package provider;

import android.content.Context;

import androidx.camera.core.CameraControl;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;
import androidx.camera.core.CameraInfo;
import camera.CameraSelection;
import androidx.camera.lifecycle.LifecycleCameraRepository;
import androidx.camera.core.UseCase;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class CameraProvider {
    // One provider per process, handed out ready.
    public static final CameraProvider INSTANCE = new CameraProvider();

    public static ListenableFuture<CameraProvider> getInstance(Context context) {
        return CallbackToFutureAdapter.getFuture(completer -> completer.set(INSTANCE));
    }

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

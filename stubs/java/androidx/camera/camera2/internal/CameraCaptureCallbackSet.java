// Stand-in for the capture callback set of CameraX camera2's Camera2CameraControlImpl (CameraX is not served): each
// callback with the executor it is called on.
package androidx.camera.camera2.internal;

import android.util.ArrayMap;

import androidx.camera.core.impl.CameraCaptureCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public final class CameraCaptureCallbackSet {
    public final Set<CameraCaptureCallback> callbacks = new HashSet<>();
    public final ArrayMap<CameraCaptureCallback, Executor> executors = new ArrayMap<>();

    public void addCaptureCallback(Executor executor, CameraCaptureCallback callback) {
        this.callbacks.add(callback);
        this.executors.put(callback, executor);
    }
}

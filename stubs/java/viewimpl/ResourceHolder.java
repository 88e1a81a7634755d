// Stand-in for the capture callback set of CameraX camera2's Camera2CameraControlImpl (CameraX is not served): each
// callback with the executor it is called on.
package viewimpl;

import cameraimpl.Session;

import android.util.ArrayMap;


import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public final class ResourceHolder {
    public final Set<Session> callbacks = new HashSet<>();
    public final ArrayMap<Session, Executor> executors = new ArrayMap<>();

    public void addCaptureCallback(Executor executor, Session callback) {
        this.callbacks.add(callback);
        this.executors.put(callback, executor);
    }
}

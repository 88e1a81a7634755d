// Stand-in for androidx.camera.core.impl.utils.executor.CameraXExecutors (CameraX is not served).
package androidx.camera.core.impl.utils.executor;

import java.util.concurrent.Executor;

public final class CameraXExecutors {
    private CameraXExecutors() {
    }

    // Runs each task at once on the calling thread.
    public static Executor defaultExecutor() {
        return Runnable::run;
    }
}

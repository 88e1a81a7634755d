// Stand-in for androidx.camera.core.impl.utils.executor.CameraXExecutors (CameraX is not served).
package executors;

import java.util.concurrent.Executor;

public final class ExecutorProvider {
    private ExecutorProvider() {
    }

    // Runs each task at once on the calling thread.
    public static Executor defaultExecutor() {
        return Runnable::run;
    }
}

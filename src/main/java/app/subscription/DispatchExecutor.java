/*
 * Executor whose target thread depends on mode. Mode 0 posts the runnable to the main looper, mode
 * 1 runs it inline on the calling thread, and any other value hands it to the arch task executor's
 * disk IO pool.
 */
package app.subscription;

import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class DispatchExecutor implements Executor {
    public final int mode;

    public DispatchExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0: {
                new Handler(Looper.getMainLooper()).post(runnable);
                return;
            }
            case 1:
                runnable.run();
                return;
            default:
                ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
                return;
        }
    }
}

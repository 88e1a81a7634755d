// Stand-in for androidx.camera.core.impl.utils.Threads (CameraX is not served).
package androidx.camera.core.impl.utils;

import android.os.Looper;

public final class Threads {
    private Threads() {
    }

    // Binding and unbinding change lifecycle observers, which only the main thread may do.
    public static void checkMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}

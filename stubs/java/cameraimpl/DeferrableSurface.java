// Stand-in for androidx.camera.core.impl.DeferrableSurface (CameraX is not served): a surface handed out later and
// counted while in use, so leaks show in the debug counts.
package cameraimpl;

import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicInteger;

public class DeferrableSurface {
    public static final AtomicInteger ACTIVE_COUNT = new AtomicInteger(0);
    public static final AtomicInteger TOTAL_COUNT = new AtomicInteger(0);

    public final Object lock = new Object();
    public boolean closed;
    public int useCount;
    // Completes once the surface may be destroyed.
    public final ListenableFuture<Void> terminationFuture;

    public DeferrableSurface(ListenableFuture<Void> terminationFuture) {
        this.terminationFuture = terminationFuture;
        ACTIVE_COUNT.incrementAndGet();
        TOTAL_COUNT.incrementAndGet();
    }

    public void logCounts(int activeCount, String message, int totalCount) {
        Log.d("DeferrableSurface", message + "[total_surfaces=" + totalCount + ", used_surfaces=" + activeCount + "](" + this + "}");
    }
}

// Stand-in for androidx.work.multiprocess.ListenableWorkerImplClient (work-multiprocess 2.10, not served):
// binds the remote worker service and dispatches one call to it. Only the members callers use.
package androidx.work.multiprocess;

import android.content.ComponentName;

import com.google.common.util.concurrent.ListenableFuture;

public interface ListenableWorkerImplClient {
    // Binds the service at component and runs dispatcher on it; the future gets the reply bytes.
    ListenableFuture<byte[]> execute(ComponentName component, RemoteDispatcher dispatcher);

    void unbindService();

    // The name the first build's callers use for unbindService.
    default void b() {
        unbindService();
    }
}

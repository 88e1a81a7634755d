// Stand-in for androidx.work.multiprocess.RemoteListenableDelegatingWorker (work-multiprocess 2.10, not served):
// the worker that runs a RemoteListenableWorker in another process. Only the members app.tasks.SuspendTask uses.
package androidx.work.multiprocess;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

public abstract class RemoteListenableDelegatingWorker extends ListenableWorker {
    // Binds the remote service and runs one call on it (the name the first build's callers use).
    public final ListenableWorkerImplClient g;
    // The parameters the remote request carries.
    public final WorkerParameters workerParameters;
    // The remote service last bound (the name the first build's callers use).
    public ComponentName h;

    public RemoteListenableDelegatingWorker(Context context, WorkerParameters workerParameters, ListenableWorkerImplClient client) {
        super(context, workerParameters);
        this.g = client;
        this.workerParameters = workerParameters;
    }
}

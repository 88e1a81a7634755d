// Stand-in for androidx.work.multiprocess.RemoteWorkManagerClient (work-multiprocess 2.10, not served):
// the client of a remote WorkManager process. Only the member callers use.
package androidx.work.multiprocess;

public class RemoteWorkManagerClient {
    public final ListenableWorkerImplClient client;

    public RemoteWorkManagerClient(ListenableWorkerImplClient client) {
        this.client = client;
    }

    // Drops the binding to the remote process after a failed session.
    public void cleanUp() {
        client.unbindService();
    }
}

// Stand-in for androidx.work.multiprocess.RemoteDispatcher (work-multiprocess 2.10, not served): one call on the
// bound remote worker, answering through the callback.
package androidx.work.multiprocess;

public interface RemoteDispatcher {
    void execute(IListenableWorkerImpl remote, IWorkManagerImplCallback callback) throws Throwable;
}

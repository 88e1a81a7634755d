// Stand-in for the AIDL interface androidx.work.multiprocess.IListenableWorkerImpl (work-multiprocess 2.10, not
// served): the remote worker service. Only startWork is called.
package androidx.work.multiprocess;

public interface IListenableWorkerImpl {
    // request: a marshalled ParcelableRemoteWorkRequest
    void startWork(byte[] request, IWorkManagerImplCallback callback) throws Throwable;
}

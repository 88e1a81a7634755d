// Stand-in for the AIDL callback androidx.work.multiprocess.IWorkManagerImplCallback (work-multiprocess 2.10,
// not served): how the remote side answers one call.
package androidx.work.multiprocess;

public interface IWorkManagerImplCallback {
    void onSuccess(byte[] response);

    void onFailure(String error);
}

// Stand-in for androidx.work.multiprocess.parcelable.ParcelableRemoteWorkRequest (work-multiprocess 2.10, not
// served): which worker class to run remotely, with the run's id and input data.
package androidx.work.multiprocess.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.WorkerParameters;

public final class ParcelableRemoteWorkRequest implements Parcelable {
    private final String workerClassName;
    private final WorkerParameters workerParameters;

    public ParcelableRemoteWorkRequest(String workerClassName, WorkerParameters workerParameters) {
        this.workerClassName = workerClassName;
        this.workerParameters = workerParameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(workerClassName);
        parcel.writeString(workerParameters.getId().toString());
        parcel.writeByteArray(workerParameters.getInputData().toByteArray());
    }
}

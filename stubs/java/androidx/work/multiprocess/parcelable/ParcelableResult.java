// Stand-in for androidx.work.multiprocess.parcelable.ParcelableResult (work-multiprocess 2.10, not served):
// a worker's Result (success, retry or failure, with its output Data) as a Parcelable.
package androidx.work.multiprocess.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.Data;
import androidx.work.ListenableWorker;

public final class ParcelableResult implements Parcelable {
    private final ListenableWorker.Result result;

    public ParcelableResult(ListenableWorker.Result result) {
        this.result = result;
    }

    public ListenableWorker.Result getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 1 success, 2 retry, 3 failure, then the output data.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int type = result instanceof ListenableWorker.Result.Success ? 1 : result instanceof ListenableWorker.Result.Retry ? 2 : 3;
        parcel.writeInt(type);
        parcel.writeByteArray(result.getOutputData().toByteArray());
    }

    public static final Creator<ParcelableResult> CREATOR = new Creator<ParcelableResult>() {
        @Override
        public ParcelableResult createFromParcel(Parcel parcel) {
            int type = parcel.readInt();
            Data output = Data.fromByteArray(parcel.createByteArray());
            return new ParcelableResult(type == 1 ? ListenableWorker.Result.success(output) : type == 2 ? ListenableWorker.Result.retry() : ListenableWorker.Result.failure(output));
        }

        @Override
        public ParcelableResult[] newArray(int size) {
            return new ParcelableResult[size];
        }
    };
}

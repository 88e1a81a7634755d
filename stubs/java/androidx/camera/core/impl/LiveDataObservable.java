// Stand-in for androidx.camera.core.impl.LiveDataObservable (CameraX is not served): an Observable kept in a
// MutableLiveData, whose adapters forward values while they are still registered.
package androidx.camera.core.impl;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LiveDataObservable<T> implements Observable<T> {
    public final MutableLiveData<Result<T>> observable = new MutableLiveData<>();

    // One value as it was posted.
    public static final class Result<T> {
        public final T value;

        public Result(T value) {
            this.value = value;
        }
    }

    // Bridges LiveData to an Observable.Observer; once inactive it drops values still in flight.
    public static final class LiveDataObserverAdapter<T> implements androidx.lifecycle.Observer<Result<T>> {
        public final AtomicBoolean active = new AtomicBoolean(true);
        public final Observable.Observer<T> observer;

        public LiveDataObserverAdapter(Observable.Observer<T> observer) {
            this.observer = observer;
        }

        @Override
        public void onChanged(Result<T> result) {
            if (this.active.get()) {
                this.observer.onNewValue(result.value);
            }
        }
    }
}

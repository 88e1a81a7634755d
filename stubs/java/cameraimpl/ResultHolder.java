// Stand-in for androidx.camera.core.impl.LiveDataObservable.LiveDataObserverAdapter (CameraX is not served): bridges
// LiveData to an Observable.Observer; once inactive it drops values still in flight.
package cameraimpl;

import androidx.camera.core.impl.Observable;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ResultHolder<T> implements androidx.lifecycle.Observer<ResultValue<T>> {
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final Observable.Observer<T> observer;

    public ResultHolder(Observable.Observer<T> observer) {
        this.observer = observer;
    }

    @Override
    public void onChanged(ResultValue<T> result) {
        if (this.active.get()) {
            this.observer.onNewValue(result.value);
        }
    }
}

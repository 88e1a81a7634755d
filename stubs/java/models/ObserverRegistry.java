// Stand-in for androidx.camera.core.impl.LiveDataObservable (CameraX is not served): an Observable kept in a
// MutableLiveData, whose adapters forward values while they are still registered.
package models;

import androidx.camera.core.impl.Observable;

import androidx.lifecycle.MutableLiveData;

import cameraimpl.ResultValue;

public final class ObserverRegistry<T> implements Observable<T> {
    public final MutableLiveData<ResultValue<T>> observable = new MutableLiveData<>();
}

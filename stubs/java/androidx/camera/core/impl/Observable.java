// Stand-in for androidx.camera.core.impl.Observable (CameraX is not served): a value others can watch.
package androidx.camera.core.impl;

public interface Observable<T> {
    interface Observer<T> {
        void onNewValue(T value);
    }
}

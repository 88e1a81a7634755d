// Stand-in for androidx.camera.core.impl.LiveDataObservable.Result (CameraX is not served): one value as it was posted.
package cameraimpl;

public final class ResultValue<T> {
    public final T value;

    public ResultValue(T value) {
        this.value = value;
    }
}

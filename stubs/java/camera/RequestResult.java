// Stand-in for androidx.camera.core.SurfaceRequest (CameraX is not served): a camera's request for a surface of a
// given size. The provided surface is kept; when the request is closed the result goes to the consumer given with it.
package camera;

import android.util.Size;
import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class RequestResult {

    // Told how the camera image is rotated and cropped for this surface.
    public interface TransformationInfoListener {
        void onTransformationInfoUpdate(int rotationDegrees);
    }

    // What became of a provided surface: 0 when the camera used it and let it go.
    public static final class Result {
        public final int code;
        public final Surface surface;

        public Result(int code, Surface surface) {
            this.code = code;
            this.surface = surface;
        }
    }

    public final Size resolution;
    public final boolean isPrimary;
    private Executor listenerExecutor;
    private TransformationInfoListener listener;
    private Surface surface;
    private Executor resultExecutor;
    private Consumer<Result> resultListener;

    public RequestResult(Size resolution, boolean isPrimary) {
        this.resolution = resolution;
        this.isPrimary = isPrimary;
    }

    public synchronized void addListener(Executor executor, TransformationInfoListener listener) {
        this.listenerExecutor = executor;
        this.listener = listener;
    }

    public synchronized void clearTransformationInfoListener() {
        this.listenerExecutor = null;
        this.listener = null;
    }

    public synchronized void provideSurface(Surface surface, Executor executor, Consumer<Result> resultListener) {
        this.surface = surface;
        this.resultExecutor = executor;
        this.resultListener = resultListener;
    }

    // The camera is done with the surface: report it so the provider can release it.
    public void close() {
        Surface surface;
        Executor executor;
        Consumer<Result> listener;
        synchronized (this) {
            surface = this.surface;
            executor = this.resultExecutor;
            listener = this.resultListener;
            this.resultListener = null;
        }
        if (listener != null) {
            executor.execute(() -> listener.accept(new Result(0, surface)));
        }
    }
}

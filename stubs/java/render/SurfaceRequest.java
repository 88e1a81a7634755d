// Stand-in for androidx.camera.core.SurfaceOutput (CameraX is not served): an output surface a processor draws into.
package render;

import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public interface SurfaceRequest {

    // Gives the surface and where to tell the processor that the surface should be closed.
    Surface obtainSurface(Executor executor, Consumer<Event> listener);

    void close();

    // An event about an output surface; REQUEST_CLOSE asks the processor to stop drawing into it.
    final class Event {
        public static final int EVENT_REQUEST_CLOSE = 0;

        public final int code;
        public final SurfaceRequest output;

        private Event(int code, SurfaceRequest output) {
            this.code = code;
            this.output = output;
        }

        public static Event of(int code, SurfaceRequest output) {
            return new Event(code, output);
        }
    }
}

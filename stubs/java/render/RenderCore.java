// Stand-in for androidx.camera.core.processing.OpenGlRenderer (CameraX is not served). No GL here: it holds the
// state the processor checks and the output surfaces it would draw into.
package render;

import android.view.Surface;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RenderCore {
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public Thread glThread;
    public int textureId;
    public final Set<Surface> outputs = new LinkedHashSet<>();

    // Takes the calling thread as the GL thread and the given texture name for the camera input.
    public void init(int textureId) {
        this.glThread = Thread.currentThread();
        this.textureId = textureId;
        this.initialized.set(true);
    }

    public void registerOutput(Surface surface) {
        this.outputs.add(surface);
    }

    public void unregisterOutput(Surface surface) {
        this.outputs.remove(surface);
    }
}

// Stand-in for androidx.camera.core.processing.concurrent.DualOpenGlRenderer (CameraX is not served): the renderer
// of two cameras at once, without GL; it holds the state the processor checks and its output surfaces.
package dualrender;

import android.view.Surface;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TextureConfig {
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public Thread glThread;
    public int primaryTextureId;
    public int secondaryTextureId;
    public final Set<Surface> outputs = new LinkedHashSet<>();

    public void init(int primaryTextureId, int secondaryTextureId) {
        this.glThread = Thread.currentThread();
        this.primaryTextureId = primaryTextureId;
        this.secondaryTextureId = secondaryTextureId;
        this.initialized.set(true);
    }

    public void registerOutput(Surface surface) {
        this.outputs.add(surface);
    }

    public void unregisterOutput(Surface surface) {
        this.outputs.remove(surface);
    }
}

// Stand-in for androidx.camera.core.processing.concurrent.DualSurfaceProcessor (CameraX is not served): mixes a
// primary and a secondary camera into the output surfaces on its GL thread.
package androidx.camera.core.processing.concurrent;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import androidx.camera.core.SurfaceOutput;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class DualSurfaceProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final Executor executor;
    public final Handler handler;
    public final DualOpenGlRenderer renderer = new DualOpenGlRenderer();
    public final Map<SurfaceOutput, Surface> outputSurfaces = new LinkedHashMap<>();
    public int inputCount;
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;

    public DualSurfaceProcessor(Handler glHandler) {
        this.handler = glHandler;
        this.executor = glHandler::post;
    }

    // Frames are drawn when the secondary camera delivers, latching the primary's newest frame with it.
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (this.outputSurfaces.isEmpty() || this.primaryTexture == null) {
            return;
        }
        this.primaryTexture.updateTexImage();
        surfaceTexture.updateTexImage();
    }
}

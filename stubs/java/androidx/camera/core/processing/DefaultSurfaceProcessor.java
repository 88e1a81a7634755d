// Stand-in for androidx.camera.core.processing.DefaultSurfaceProcessor (CameraX is not served): copies the camera
// input texture to every registered output surface on its GL thread.
package androidx.camera.core.processing;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import androidx.camera.core.SurfaceOutput;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class DefaultSurfaceProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final Executor executor;
    public final Handler handler;
    public final OpenGlRenderer renderer = new OpenGlRenderer();
    public final Map<SurfaceOutput, Surface> outputSurfaces = new LinkedHashMap<>();
    public int inputCount;
    public int rotationDegrees;

    public DefaultSurfaceProcessor(Handler glHandler) {
        this.handler = glHandler;
        this.executor = glHandler::post;
    }

    // A new camera frame: latch it, unless nothing would show it.
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (this.outputSurfaces.isEmpty()) {
            return;
        }
        surfaceTexture.updateTexImage();
    }
}

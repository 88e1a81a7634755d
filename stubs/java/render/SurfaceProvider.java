// Stand-in for androidx.camera.core.processing.DefaultSurfaceProcessor (CameraX is not served): copies the camera
// input texture to every registered output surface on its GL thread.
package render;

import helpers.CameraExecutor;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;


import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class SurfaceProvider implements SurfaceTexture.OnFrameAvailableListener {
    public final CameraExecutor executor;
    public final Handler handler;
    public final RenderCore renderer = new RenderCore();
    public final Map<SurfaceRequest, Surface> outputSurfaces = new LinkedHashMap<>();
    public int inputCount;
    public int rotationDegrees;

    public SurfaceProvider(Handler glHandler) {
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

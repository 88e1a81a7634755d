// Stand-in for androidx.camera.core.processing.concurrent.DualSurfaceProcessor (CameraX is not served): mixes a
// primary and a secondary camera into the output surfaces on its GL thread.
package dualrender;

import render.SurfaceRequest;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;


import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class TextureListenerHolder implements SurfaceTexture.OnFrameAvailableListener {
    public final Executor executor;
    public final Handler handler;
    public final TextureConfig renderer = new TextureConfig();
    public final Map<SurfaceRequest, Surface> outputSurfaces = new LinkedHashMap<>();
    public int inputCount;
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;

    public TextureListenerHolder(Handler glHandler) {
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

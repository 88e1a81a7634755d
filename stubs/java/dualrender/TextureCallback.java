// Stand-in for the CameraX lambda that frees one of the dual processor's input textures once its camera has let go
// of the surface (CameraX is not served).
package dualrender;

import camera.RequestResult;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.core.util.Consumer;

public final class TextureCallback implements Consumer<RequestResult.Result> {
    public final TextureListenerHolder processor;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    public TextureCallback(TextureListenerHolder processor, SurfaceTexture surfaceTexture, Surface surface) {
        this.processor = processor;
        this.surfaceTexture = surfaceTexture;
        this.surface = surface;
    }

    @Override
    public void accept(RequestResult.Result result) {
        this.surfaceTexture.setOnFrameAvailableListener(null);
        this.surfaceTexture.release();
        this.surface.release();
        this.processor.inputCount--;
    }
}

// Stand-in for the CameraX lambda that frees a processor's input texture once the camera has let go of its surface
// (CameraX is not served).
package render;

import camera.RequestResult;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.core.util.Consumer;

public final class TextureReleaseCallback implements Consumer<RequestResult.Result> {
    public final SurfaceProvider processor;
    public final RequestResult request;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    public TextureReleaseCallback(SurfaceProvider processor, RequestResult request, SurfaceTexture surfaceTexture, Surface surface) {
        this.processor = processor;
        this.request = request;
        this.surfaceTexture = surfaceTexture;
        this.surface = surface;
    }

    @Override
    public void accept(RequestResult.Result result) {
        this.request.clearTransformationInfoListener();
        this.surfaceTexture.setOnFrameAvailableListener(null);
        this.surfaceTexture.release();
        this.surface.release();
        this.processor.inputCount--;
    }
}

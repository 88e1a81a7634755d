// Stand-in for the CameraX lambda that frees a processor's input texture once the camera has let go of its surface
// (CameraX is not served).
package androidx.camera.core.processing;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.camera.core.SurfaceRequest;
import androidx.core.util.Consumer;

public final class TextureReleaseCallback implements Consumer<SurfaceRequest.Result> {
    public final DefaultSurfaceProcessor processor;
    public final SurfaceRequest request;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    public TextureReleaseCallback(DefaultSurfaceProcessor processor, SurfaceRequest request, SurfaceTexture surfaceTexture, Surface surface) {
        this.processor = processor;
        this.request = request;
        this.surfaceTexture = surfaceTexture;
        this.surface = surface;
    }

    @Override
    public void accept(SurfaceRequest.Result result) {
        this.request.clearTransformationInfoListener();
        this.surfaceTexture.setOnFrameAvailableListener(null);
        this.surfaceTexture.release();
        this.surface.release();
        this.processor.inputCount--;
    }
}

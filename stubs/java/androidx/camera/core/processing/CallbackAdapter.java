// Stand-in for the CameraX lambda through which a processor learns the camera input's rotation (CameraX is not
// served); kind 7 is the default processor's.
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceRequest;

public final class CallbackAdapter implements SurfaceRequest.TransformationInfoListener {
    public final int kind;
    public final DefaultSurfaceProcessor processor;
    public final SurfaceRequest request;

    public CallbackAdapter(int kind, DefaultSurfaceProcessor processor, SurfaceRequest request) {
        this.kind = kind;
        this.processor = processor;
        this.request = request;
    }

    @Override
    public void onTransformationInfoUpdate(int rotationDegrees) {
        this.processor.rotationDegrees = rotationDegrees;
    }
}

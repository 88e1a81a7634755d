// Stand-in for the CameraX lambda through which a processor learns the camera input's rotation (CameraX is not
// served); kind 7 is the default processor's.
package config;

import camera.RequestResult;
import render.SurfaceProvider;


public final class CallbackAdapter implements RequestResult.TransformationInfoListener {
    public final int kind;
    public final SurfaceProvider processor;
    public final RequestResult request;

    public CallbackAdapter(int kind, SurfaceProvider processor, RequestResult request) {
        this.kind = kind;
        this.processor = processor;
        this.request = request;
    }

    @Override
    public void onTransformationInfoUpdate(int rotationDegrees) {
        this.processor.rotationDegrees = rotationDegrees;
    }
}

// Stand-in for quickie's torch button action (quickie is not served): kind 4 switches the bound camera's torch.
package overlay;

import provider.CameraBinding;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CompletionCallback implements Function1 {
    public final int kind;
    public final CameraBinding camera;

    public CompletionCallback(int kind, CameraBinding camera) {
        this.kind = kind;
        this.camera = camera;
    }

    @Override
    public Object invoke(Object on) {
        this.camera.getCameraControl().enableTorch((Boolean) on);
        return Unit.INSTANCE;
    }
}

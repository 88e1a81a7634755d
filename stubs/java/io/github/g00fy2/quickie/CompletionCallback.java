// Stand-in for quickie's torch button action (quickie is not served): kind 4 switches the bound camera's torch.
package io.github.g00fy2.quickie;

import androidx.camera.core.Camera;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CompletionCallback implements Function1 {
    public final int kind;
    public final Camera camera;

    public CompletionCallback(int kind, Camera camera) {
        this.kind = kind;
        this.camera = camera;
    }

    @Override
    public Object invoke(Object on) {
        this.camera.getCameraControl().enableTorch((Boolean) on);
        return Unit.INSTANCE;
    }
}

// Stand-in for the CameraX lambdas that drop an output surface from a processor when asked to close it (CameraX is
// not served): kind 1 for the default processor, kind 2 for the dual one.
package surfaces;

import render.SurfaceProvider;
import render.SurfaceRequest;
import dualrender.TextureListenerHolder;

import android.view.Surface;

import androidx.core.util.Consumer;

public final class SurfaceListener implements Consumer<SurfaceRequest.Event> {
    public final int kind;
    public final SurfaceProvider processor;
    public final TextureListenerHolder dualProcessor;
    public final SurfaceRequest output;

    public SurfaceListener(int kind, SurfaceProvider processor, SurfaceRequest output) {
        this.kind = kind;
        this.processor = processor;
        this.dualProcessor = null;
        this.output = output;
    }

    public SurfaceListener(int kind, TextureListenerHolder processor, SurfaceRequest output) {
        this.kind = kind;
        this.processor = null;
        this.dualProcessor = processor;
        this.output = output;
    }

    @Override
    public void accept(SurfaceRequest.Event event) {
        this.output.close();
        if (this.processor != null) {
            Surface removed = this.processor.outputSurfaces.remove(this.output);
            if (removed != null) {
                this.processor.renderer.unregisterOutput(removed);
            }
        } else {
            Surface removed = this.dualProcessor.outputSurfaces.remove(this.output);
            if (removed != null) {
                this.dualProcessor.renderer.unregisterOutput(removed);
            }
        }
    }
}

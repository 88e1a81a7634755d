// Stand-in for the CameraX lambdas that drop an output surface from a processor when asked to close it (CameraX is
// not served): kind 1 for the default processor, kind 2 for the dual one.
package androidx.camera.core.processing;

import android.view.Surface;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.core.util.Consumer;

public final class SurfaceListener implements Consumer<SurfaceOutput.Event> {
    public final int kind;
    public final DefaultSurfaceProcessor processor;
    public final DualSurfaceProcessor dualProcessor;
    public final SurfaceOutput output;

    public SurfaceListener(int kind, DefaultSurfaceProcessor processor, SurfaceOutput output) {
        this.kind = kind;
        this.processor = processor;
        this.dualProcessor = null;
        this.output = output;
    }

    public SurfaceListener(int kind, DualSurfaceProcessor processor, SurfaceOutput output) {
        this.kind = kind;
        this.processor = null;
        this.dualProcessor = processor;
        this.output = output;
    }

    @Override
    public void accept(SurfaceOutput.Event event) {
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

// Stand-in for androidx.camera.view.PreviewView (CameraX is not served): a plain view whose surface provider turns
// every request down, as there is no camera image to show.
package androidx.camera.view;

import camera.ClosableUseCase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public final class PreviewView extends FrameLayout {
    private final ClosableUseCase surfaceProvider = request -> request.close();

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClosableUseCase getSurfaceProvider() {
        return this.surfaceProvider;
    }
}

// Stand-in for the camera-view object that moves PreviewView's surface requests to the main thread (CameraX is not
// served).
package preview;

import androidx.camera.view.PreviewView;

public final class PreviewHolder {
    public final PreviewView view;

    public PreviewHolder(PreviewView view) {
        this.view = view;
    }
}

// Stand-in for androidx.camera.core.SafeCloseImageReaderProxy (CameraX is not served): an image reader that is
// closed once, after which it hands out no more images.
package camera;

public final class DeferredCallback {
    public boolean closed;

    public synchronized void release() {
        this.closed = true;
    }
}

// Stand-in for androidx.camera.core.ImageProxy (CameraX is not served): one camera frame, closed when analysed.
package androidx.camera.core;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();
}

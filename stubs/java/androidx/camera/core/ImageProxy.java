// Stand-in for androidx.camera.core.ImageProxy (CameraX is not served; androidx.camera:camera-core 1.4.1 tried): one
// camera frame, closed when analysed. Plane 0 holds the luminance the QR analyzer reads.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();
    }

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    @Override
    void close();
}

// Stand-in for the private fields of zxing-android-embedded's RawImageData (4.3.0, served): one frame's bytes and size.
package capture;

public final class FrameBuffer {
    public final byte[] data;
    public final int width;
    public final int height;

    public FrameBuffer(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}

// Stand-in for zxing-android-embedded's RawImageData (not served): one camera frame's bytes and size.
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

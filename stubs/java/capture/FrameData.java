// Stand-in for the private fields of zxing-android-embedded's SourceData (4.3.0, served): a frame with its image format
// and rotation in degrees.
package capture;

public final class FrameData {
    public final FrameBuffer buffer;
    public final int format;
    public final int rotation;

    public FrameData(FrameBuffer buffer, int format, int rotation) {
        this.buffer = buffer;
        this.format = format;
        this.rotation = rotation;
    }
}

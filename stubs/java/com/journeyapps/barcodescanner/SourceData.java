// Stand-in for zxing-android-embedded's SourceData (not served): a frame with its image format and rotation in
// degrees.
package com.journeyapps.barcodescanner;

public final class SourceData {
    public final RawImageData buffer;
    public final int format;
    public final int rotation;

    public SourceData(RawImageData buffer, int format, int rotation) {
        this.buffer = buffer;
        this.format = format;
        this.rotation = rotation;
    }
}

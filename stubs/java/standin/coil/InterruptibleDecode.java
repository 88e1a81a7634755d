// Stand-in for the interruptible block of coil3.decode.BitmapFactoryDecoder.decode (Coil 3): the block holds the
// decoder in W and b runs its decode step, which Coil keeps private; only the public suspend decode is reachable.
package standin.coil;

import coil3.decode.BitmapFactoryDecoder;

public final class InterruptibleDecode {
    public final BitmapFactoryDecoder W;

    public InterruptibleDecode(BitmapFactoryDecoder decoder) {
        this.W = decoder;
    }

    public static Object b(BitmapFactoryDecoder decoder) {
        throw new UnsupportedOperationException("BitmapFactoryDecoder decodes through its suspend decode()");
    }
}

// Stand-in for the interruptible block of coil3.decode.BitmapFactoryDecoder.decode (Coil 3): the block holds the
// decoder in W and b runs its decode step, which Coil keeps private (coil 3.0.4, served).
package standin.coil;

import coil3.decode.BitmapFactoryDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InterruptibleDecode {
    public final BitmapFactoryDecoder W;

    public InterruptibleDecode(BitmapFactoryDecoder decoder) {
        this.W = decoder;
    }

    // Runs the block's body, which Coil compiles to a private static lambda method of the decoder.
    public static Object b(BitmapFactoryDecoder decoder) {
        try {
            Method body = BitmapFactoryDecoder.class.getDeclaredMethod("decode$lambda$1$lambda$0", BitmapFactoryDecoder.class);
            body.setAccessible(true);
            return body.invoke(null, decoder);
        } catch (InvocationTargetException e) {
            throw InterruptibleDecode.<RuntimeException>rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

// Stand-in for the GL state checks of CameraX's processing utilities (CameraX is not served): GL work needs an
// initialised renderer and its own GL thread.
package checks;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkFlag(AtomicBoolean initialized, boolean expected) {
        if (initialized.get() != expected) {
            throw new IllegalStateException(expected ? "OpenGlRenderer is not initialized" : "OpenGlRenderer is already initialized");
        }
    }

    public static void checkThread(Thread glThread) {
        if (glThread != Thread.currentThread()) {
            throw new IllegalStateException("Method call must be called on the GL thread.");
        }
    }
}

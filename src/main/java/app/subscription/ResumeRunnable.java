/*
 * Resumes a waiting coroutine with Unit when run, but only while that coroutine is still active. A
 * continuation that was cancelled or already resumed is left alone, so resumeWith is never called
 * on it twice. Both mode branches do the same thing.
 */
package app.subscription;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

public final class ResumeRunnable implements Runnable {
    public final int mode;
    public final CancellableContinuation continuation;

    public ResumeRunnable(CancellableContinuation continuation, int mode) {
        this.mode = mode;
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CancellableContinuation continuation = this.continuation;
                if (continuation.isActive()) {
                    continuation.resumeWith(Unit.INSTANCE);
                }
                return;
            }
            default: {
                CancellableContinuation continuation = this.continuation;
                if (continuation.isActive()) {
                    continuation.resumeWith(Unit.INSTANCE);
                }
                return;
            }
        }
    }
}

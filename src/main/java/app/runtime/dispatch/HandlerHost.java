package app.runtime.dispatch;

import android.os.Handler;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Coroutine dispatcher that runs blocks on one Android Handler (the main thread's, for UI work).
 * Delayed posts can be taken back through CallbackCanceller, and TaskDispatcher case 0 resumes a
 * continuation on it without another post.
 */
public final class HandlerHost extends CoroutineDispatcher {

    public final Handler handler;

    public HandlerHost(Handler handler) {
        this.handler = handler;
    }

    // Already on the handler's thread a block runs in place; from any other thread it is posted.
    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return this.handler.getLooper().getThread() != Thread.currentThread();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // A handler whose looper has quit drops the post; fail loudly rather than lose the block.
        if (!this.handler.post(block)) {
            throw new IllegalStateException("The handler " + this.handler + " no longer takes tasks");
        }
    }
}

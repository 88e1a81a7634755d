package app.runtime.dispatch;

import android.os.Handler;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

/**
 * Coroutine dispatcher that runs blocks on one Android Handler (the main thread's, for UI work).
 * Delayed posts can be taken back through CallbackCanceller, and TaskDispatcher case 0 resumes a
 * continuation on it without another post.
 */
public final class HandlerHost extends CoroutineDispatcher implements Delay {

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

    // delay() on this dispatcher: the resume is posted after the delay (case 0), and taken back if the
    // coroutine is cancelled first.
    @Override
    public void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation) {
        TaskDispatcher resume = new TaskDispatcher(0, continuation, this);
        this.handler.postDelayed(resume, Math.min(timeMillis, 4611686018427387903L));
        continuation.invokeOnCancellation(cause -> {
            this.handler.removeCallbacks(resume);
            return Unit.INSTANCE;
        });
    }

    // withTimeout() on this dispatcher: the timeout is a delayed post that the returned handle removes.
    @Override
    public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
        this.handler.postDelayed(block, Math.min(timeMillis, 4611686018427387903L));
        return new CallbackCanceller(this, block);
    }

    @Override
    public Object delay(long time, Continuation<? super Unit> continuation) {
        return Delay.DefaultImpls.delay(this, time, continuation);
    }
}

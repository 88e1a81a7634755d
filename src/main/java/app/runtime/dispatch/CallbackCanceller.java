package app.runtime.dispatch;

import kotlinx.coroutines.DisposableHandle;

/**
 * Handle that removes a posted task from its host's handler when cancelled.
 */
public final class CallbackCanceller implements DisposableHandle {

    public final HandlerHost owner;
    public final Runnable callback;

    public CallbackCanceller(HandlerHost owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Removes only pending posts of this exact callback; once the task has run, this has no
     * effect.
     */
    @Override
    public void dispose() {
        cancel();
    }

    public void cancel() {
        this.owner.handler.removeCallbacks(this.callback);
    }
}

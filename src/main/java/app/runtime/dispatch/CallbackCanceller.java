package app.runtime.dispatch;

import coroutine.Cancellable;
import coroutine.CancelTask;

/**
 * Handle that removes a posted task from its host's handler when cancelled.
 */
public final class CallbackCanceller implements Cancellable {

    public final HandlerHost owner;
    public final CancelTask callback;

    public CallbackCanceller(HandlerHost owner, CancelTask callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Removes only pending posts of this exact callback; once the task has run, this has no
     * effect.
     */
    @Override
    public void cancel() {
        this.owner.handler.removeCallbacks(this.callback);
    }
}

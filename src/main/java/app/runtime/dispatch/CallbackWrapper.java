package app.runtime.dispatch;

import session.ExecutorHost;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Completes a future once the camera control has applied the session update with the given id
 * (TaskDispatcher's default case passes kind 2).
 */
public final class CallbackWrapper implements CallbackToFutureAdapter.Resolver {

    public final ExecutorHost host;
    public final long sessionUpdateId;
    public final int kind;

    public CallbackWrapper(ExecutorHost host, long sessionUpdateId, int kind) {
        this.host = host;
        this.sessionUpdateId = sessionUpdateId;
        this.kind = kind;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // The stand-in control applies updates at once, so a known id is already done; a later id fails
        // rather than leaving the caller waiting forever.
        if (this.host.isApplied(this.sessionUpdateId)) {
            completer.set(null);
        } else {
            completer.setException(new IllegalStateException("Session update " + this.sessionUpdateId + " was never applied"));
        }
        return "waitForSessionUpdateId:" + this.sessionUpdateId;
    }
}

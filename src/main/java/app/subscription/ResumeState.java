package app.subscription;

/**
 * Continuation frame for cleanupSession that holds its resumed result and flags.
 */
public final class ResumeState extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int flags;
    public final AccountSync owner;

    public ResumeState(AccountSync serviceController, kotlin.coroutines.Continuation<Object> continuation) {
        super(continuation);
        this.owner = serviceController;
    }

    // Stores the result, marks the call as resumed and re-enters the suspended call.
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the sign bit of flags and leaves the other bits unchanged.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.cleanupSession(this);
    }
}

package app.subscription;

/**
 * Continuation frame for cleanupSession that holds its resumed result and flags.
 */
public final class ResumeState extends g5.c_2 {
    public Object result;
    public int flags;
    public final ServiceController owner;

    public ResumeState(ServiceController serviceController, g5.c_2 continuation) {
        super(continuation);
        this.owner = serviceController;
    }

    // Stores the result, marks the call as resumed and re-enters the suspended call.
    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // Sets only the sign bit of flags and leaves the other bits unchanged.
        this.flags |= Integer.MIN_VALUE;
        this.owner.cleanupSession(this);
        return f5.a_2.COROUTINE_SUSPENDED;
    }
}

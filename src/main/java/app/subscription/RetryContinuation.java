/*
 * Holds the state of a suspended DelayCalculator.attempt call. Besides result and label, it keeps
 * I$0 and the Exception L$0 across the suspension. On resumption it sets the sign bit of label and
 * re-enters attempt with 0 and itself.
 */
package app.subscription;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public int I$0;
    public Exception L$0;
    public Object result;
    public int label;
    public final DelayCalculator this$0;

    public RetryContinuation(DelayCalculator owner, ContinuationImpl completion) {
        super(completion);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return this$0.attempt(0, this);
    }
}

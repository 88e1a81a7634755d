/*
 * Holds the state of a suspended CoreManager.refresh call. On resumption it stores the result,
 * sets the sign bit of label so refresh sees that it is resuming, and calls refresh again with
 * itself.
 */
package app.subscription;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final CoreManager this$0;

    public RefreshContinuation(CoreManager owner, ContinuationImpl completion) {
        super(completion);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this$0.refresh(this);
    }
}

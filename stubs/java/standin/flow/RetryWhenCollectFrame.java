// Stand-in for the collect frame of kotlinx.coroutines' retryWhen flow
// (FlowKt__ErrorsKt$retryWhen$$inlined$unsafeFlow$1$1, kotlinx-coroutines 1.8), a synthetic class; here it resumes
// app.tasks.RetryCollector, the app's copy of that flow. Fields keep the names the collector uses: Z label,
// Y result, b0 owner, c0 collector, d0 failure, e0 attempt.
package standin.flow;

import app.tasks.RetryCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.FlowCollector;

public final class RetryWhenCollectFrame extends ContinuationImpl {
    public int Z;
    public Object Y;
    public RetryCollector b0;
    public FlowCollector<Object> c0;
    public Throwable d0;
    public long e0;
    private final RetryCollector owner;

    public RetryWhenCollectFrame(RetryCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.Y = result;
        // The top bit tells b to continue in this frame.
        this.Z |= Integer.MIN_VALUE;
        return owner.b(c0, this);
    }
}

// Stand-in for the emit frame of kotlinx.coroutines' dropWhile collector (FlowKt__LimitKt$dropWhile$1$1$emit$1,
// kotlinx-coroutines 1.8), a synthetic class; here it resumes app.tasks.FilteredCollector, the app's copy of that
// collector. Fields keep the names the collector uses: c0 label, a0 result, Y owner, Z element.
package standin.flow;

import app.tasks.FilteredCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DropWhileEmitFrame extends ContinuationImpl {
    public int c0;
    public Object a0;
    public FilteredCollector Y;
    public Object Z;
    private final FilteredCollector owner;

    public DropWhileEmitFrame(FilteredCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.a0 = result;
        // The top bit tells f to continue in this frame.
        this.c0 |= Integer.MIN_VALUE;
        return owner.f(null, this);
    }
}

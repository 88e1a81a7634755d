// Stand-in for kotlinx.coroutines.ThreadState (kotlinx-coroutines 1.8, Interruptible.kt), package-private in the
// real library: the state runInterruptible uses to interrupt its blocking thread when the job is cancelled.
package standin.coroutines;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.DisposableHandle;

public final class InterruptibleThreadState implements Function1<Throwable, Unit> {
    // 0 working, 1 finished, 2 interrupting, 3 interrupted
    public volatile int state;
    public static final AtomicIntegerFieldUpdater<InterruptibleThreadState> b0 =
            AtomicIntegerFieldUpdater.newUpdater(InterruptibleThreadState.class, "state");

    // The handle of the completion listener, disposed once the blocking call is over.
    public DisposableHandle a0;
    private final Thread targetThread = Thread.currentThread();

    // Cancellation of the job: interrupt the thread only while the blocking call still runs.
    @Override
    public Unit invoke(Throwable cause) {
        while (true) {
            int current = state;
            if (current != 0) {
                return Unit.INSTANCE;
            }
            if (b0.compareAndSet(this, 0, 2)) {
                targetThread.interrupt();
                state = 3;
                return Unit.INSTANCE;
            }
        }
    }

    // Called when the blocking call ends; an interrupt meant for it must not leak into later code.
    public void m() {
        while (true) {
            int current = state;
            if (current == 0) {
                if (b0.compareAndSet(this, 0, 1)) {
                    if (a0 != null) a0.dispose();
                    return;
                }
            } else if (current == 2) {
                // The interrupt is being delivered; wait for it to land before clearing it.
                Thread.yield();
            } else if (current == 3) {
                Thread.interrupted();
                return;
            } else {
                n(current);
            }
        }
    }

    public static Void n(int state) {
        throw new IllegalStateException("Illegal state " + state);
    }
}

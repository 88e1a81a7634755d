// Stand-in for an unidentified shrunk library class whose field a is awaited (a suspend W()); app.tasks.SuspendTask
// kind 8 only awaits it.
package standin.misc;

import kotlin.coroutines.Continuation;

public final class AwaitHolder {
    public final Awaitable a;

    public AwaitHolder(Awaitable a) {
        this.a = a;
    }

    public interface Awaitable {
        // Suspends until the value is there, then returns it.
        Object W(Continuation<Object> continuation);
    }
}

// Stand-in for an unidentified shrunk library class whose field a is awaited (a suspend W()); app.tasks.SuspendTask
// kind 8 only awaits it.
package standin.misc

import kotlin.coroutines.Continuation

class AwaitHolder(@JvmField val a: Awaitable) {
    interface Awaitable {
        // Suspends until the value is there, then returns it; the caller's frame is passed by hand, as the
        // first build's frames do, so the answer is the value or COROUTINE_SUSPENDED.
        fun W(continuation: Continuation<Any?>): Any?
    }
}

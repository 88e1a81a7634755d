package app.runtime.dispatch;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Forwards an uncaught error to the thread's uncaught-exception pre-handler
 * on API 26-27.
 *
 * <p>The hidden {@code Thread.getUncaughtExceptionPreHandler} method is
 * looked up by reflection once; the result (or null) is cached in
 * {@code _preHandler}, which holds {@code this} while still unresolved.
 */
public final class UncaughtRelay extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    /**
     * Holds this while unresolved, then the looked-up Method or null. Volatile so other threads
     * see the stored result. Concurrent first calls may each run the lookup and each store a
     * result.
     */
    private volatile Object _preHandler;

    public UncaughtRelay() {
        super(CoroutineExceptionHandler.Key);
        // The self-reference marks "not looked up yet", because null already means "looked up, not
        // available".
        this._preHandler = this;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable error) {
        try {
            dispatchUncaught(error);
        } catch (ReflectiveOperationException e) {
            // The coroutine machinery takes no checked exceptions; a failing pre-handler call still reaches it.
            throw new IllegalStateException(e);
        }
    }

    public void dispatchUncaught(Throwable error) throws IllegalAccessException, InvocationTargetException {
        int sdk = Build.VERSION.SDK_INT;
        // Does nothing outside API 26 and 27.
        if (26 <= sdk && sdk < 28) {
            Object cached = this._preHandler;
            Method resolved = null;
            if (cached != this) {
                resolved = (Method) cached;
            } else {
                try {
                    Class<?> threadClass = Thread.class;
                    Method first = threadClass.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    int mods = first.getModifiers();
                    // Only a public static method is accepted, since it is invoked with a null
                    // receiver; any other form is cached as null.
                    if (!Modifier.isPublic(mods)) {
                        resolved = null;
                    } else if (!Modifier.isStatic(mods)) {
                        resolved = null;
                    } else {
                        resolved = first;
                    }
                } catch (Throwable ignored) {
                    resolved = null;
                }
                this._preHandler = resolved;
            }
            Object preHandler;
            if (resolved != null) {
                // Exceptions from the invoked method are not caught here and reach the caller.
                preHandler = resolved.invoke(null, new Object[0]);
            } else {
                preHandler = null;
            }
            // A null or unexpected return value means nothing is forwarded.
            Thread.UncaughtExceptionHandler handler = preHandler instanceof Thread.UncaughtExceptionHandler
                ? (Thread.UncaughtExceptionHandler) preHandler : null;
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), error);
            }
        }
    }
}

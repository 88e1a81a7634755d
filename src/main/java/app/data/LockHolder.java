package app.data;

import android.os.Handler;
import android.os.Looper;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

public final class LockHolder implements Factory {
    public static LockHolder instance;
    public final Object lock;

    public LockHolder(Object object) {
        this.lock = object;
    }

    /**
     * Takes and releases the lock at once. It blocks until any current holder leaves its
     * synchronized block.
     */
    public void synchronizeLock() {
        synchronized(this.lock) {
            return;
        }
    }

    @Override  // k2.b_2
    public Object get() {
        return this.lock;
    }

    public LockHolder(int v) {
        switch(v) {
            case 3: {
                this.lock = new Object();
                return;
            }
            default: {
                this.lock = new Object();
                // Other kinds also create a main-looper Handler whose callback handles no message. The
                // Handler itself is not kept.
                new Handler(Looper.getMainLooper(), message -> false);
                return;
            }
        }
    }
}

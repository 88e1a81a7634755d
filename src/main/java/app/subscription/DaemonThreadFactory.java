/*
 * Supplies daemon threads to executors, naming each thread by the factory's kind. Kind 0 gets the
 * tunnel-check name, and any other value gets the log-save name. Because the threads are daemons,
 * they never keep the process alive on their own.
 */
package app.subscription;

import java.util.concurrent.ThreadFactory;

/** Creates named daemon threads, one name per kind. */
public final class DaemonThreadFactory implements ThreadFactory {

    public final int kind;

    public DaemonThreadFactory(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        switch (this.kind) {
            case 0: {
                final Thread thread = new Thread(runnable, "flip-tunnel-check");
                thread.setDaemon(true);
                return thread;
            }
            default: {
                final Thread thread = new Thread(runnable, "flip-log-save");
                thread.setDaemon(true);
                return thread;
            }
        }
    }
}

/*
 * Keeps one observed state value shared by a set of constraint listeners and starts or stops
 * tracking as listeners come and go. Subclasses supply readState, startTracking and stopTracking.
 * updateState stores a changed value and hands a copy of the listener set to the main-thread
 * executor for notification. Listener changes and state changes all happen under the same lock.
 */
package app.constraints;

import android.content.Context;

import app.runtime.dispatch.TaskDispatcher;

import androidx.work.Logger;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashSet;
import kotlin.collections.CollectionsKt;
import java.util.List;

public abstract class BaseConstraintTracker {

    public final Context appContext;

    public final TaskExecutor taskExecutor;

    /**
     * Each of addListener, removeListener and updateState holds this lock for its whole body.
     */
    public final Object lock;

    /**
     * Notification follows insertion order, and adding a listener twice is ignored.
     */
    public final LinkedHashSet listeners;

    public Object state;

    public BaseConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
        // Only the application context is kept, so the tracker never holds on to the context that
        // was passed in.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
        this.lock = new Object();
        this.listeners = new LinkedHashSet();
    }

    public abstract Object readState();

    // The first listener starts tracking from the system's current state; each new listener hears
    // the state at once. The last one to leave stops tracking.
    public final void addListener(ConstraintListener listener) {
        synchronized (this.lock) {
            // A duplicate add returns false, so a listener already present is neither notified
            // again nor counted twice.
            if (this.listeners.add(listener)) {
                if (this.listeners.size() == 1) {
                    this.state = readState();
                    Logger.get().debug(ConstraintTag.CONSTRAINT_TRACKER_TAG, getClass().getSimpleName() + ": initial state = " + this.state);
                    startTracking();
                }
                listener.onConstraintChanged(this.state);
            }
        }
    }

    public final void removeListener(ConstraintListener listener) {
        synchronized (this.lock) {
            // Removing an absent listener does nothing, and stopTracking runs only when a real
            // removal empties the set.
            if (this.listeners.remove(listener) && this.listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public abstract void startTracking();

    public abstract void stopTracking();

    public final void updateState(Object value) {
        synchronized (this.lock) {
            Object current = this.state;
            // A null stored state always counts as a change, and an equal value is dropped without
            // any notification.
            if (current == null || !current.equals(value)) {
                this.state = value;
                // Notify a snapshot of the listeners on the executor.
                List snapshot = CollectionsKt.toList(this.listeners);
                // The copy is taken under the lock, so a listener added afterwards is left out of
                // this dispatch but hears the state from addListener.
                this.taskExecutor.getMainThreadExecutor().execute(new TaskDispatcher(5, snapshot, this));
            }
        }
    }
}

/*
 * Holds a constraint's latest state and the listeners watching it, both guarded by one lock.
 * setState records a changed value and posts a listener snapshot to the serial executor.
 * removeListener stops tracking once the last listener leaves.
 */
package app.constraints;

import androidx.work.Logger;

import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import androidx.work.impl.constraints.ConstraintListener;

import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import runnables.DeferredTask;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class ConstraintTracker {

    public static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
    public final Object lock;
    public final TaskExecutor taskExecutor;
    public final Context appContext;
    public final LinkedHashSet listeners;
    public Object state;

    public ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.lock = new Object();
        this.listeners = new LinkedHashSet();
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.taskExecutor = taskExecutor;
    }

    public abstract void startTracking();

    public abstract void stopTracking();

    public abstract Object readState();

    public final void removeListener(ConstraintListener listener) {
        synchronized (this.lock) {
            // Tracking stops only when a listener was actually removed and the set is now empty,
            // so removing an unknown listener changes nothing.
            if (this.listeners.remove(listener)) {
                if (this.listeners.isEmpty()) {
                    this.stopTracking();
                }
            }
        }
    }

    public final void setState(Object newState) {
        synchronized (this.lock) {
            Object current = this.state;
            // The identity check covers both values being null, and equals then skips equal
            // values, so repeating a state notifies nobody. A null current state with a non-null
            // new one goes on to notify.
            if (current == newState) return;
            if (current != null) {
                if (current.equals(newState)) return;
            }
            this.state = newState;
            // The listeners are copied under the lock, so the deferred task works on a snapshot.
            // The executor must be a WorkManagerTaskExecutor, or the cast throws.
            ArrayList<?> copy = new ArrayList<>(this.listeners);
            WorkManagerTaskExecutor taskExecutorImpl = (WorkManagerTaskExecutor) this.taskExecutor;
            ((SerialExecutor) taskExecutorImpl.getSerialTaskExecutor()).execute(new DeferredTask(this, copy, 12, false));
        }
    }
}

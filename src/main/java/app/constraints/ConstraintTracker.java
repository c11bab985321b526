package app.constraints;

import worklog.WorkLogger;

import serial.SerialQueue;

import controllers.ConstraintListener;

import runners.DefaultTaskRunner;

import runnables.DeferredTask;

import taskrunner.TaskRunner;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class ConstraintTracker {

    public static final String TAG = WorkLogger.tag("ConstraintTracker");
    public final Object lock;
    public final TaskRunner taskExecutor;
    public final Context appContext;
    public final LinkedHashSet listeners;
    public Object state;

    public ConstraintTracker(Context context, TaskRunner taskExecutor) {
        this.lock = new Object();
        this.listeners = new LinkedHashSet();
        // The application context is kept, so an activity passed in is not retained.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.taskExecutor = taskExecutor;
    }

    public abstract void startTracking();

    public abstract void stopTracking();

    public abstract Object readState();

    public final void removeListener(ConstraintListener listener) {
        synchronized (this.lock) {
            // Removing an unknown listener does nothing; tracking stops only when the last one
            // leaves.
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
            // A null new state replacing a non-null one still counts as a change.
            if (current == newState) return;
            if (current != null) {
                if (current.equals(newState)) return;
            }
            this.state = newState;
            // Copied under the lock, so the background task sees a fixed snapshot.
            ArrayList<?> copy = new ArrayList<>(this.listeners);
            DefaultTaskRunner taskExecutorImpl = (DefaultTaskRunner) this.taskExecutor;
            ((SerialQueue) taskExecutorImpl.backgroundExecutor).execute(new DeferredTask(this, copy, 12, false));
        }
    }
}

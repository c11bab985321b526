// Stand-in for runnables.DeferredTask, WorkManager's merged ConstraintTracker lambda (an internal of
// androidx.work, not public API) that app/constraints/ConstraintTracker runs on the task executor:
// it tells each listener of the copy the tracker's current state.
package runnables;

import androidx.work.impl.constraints.ConstraintListener;

import app.constraints.ConstraintTracker;

import java.util.List;

public final class DeferredTask implements Runnable {
    private final ConstraintTracker tracker;
    private final List<?> listeners;

    /**
     * The kind and the flag are dropped, so every instance runs the single listener loop below.
     */
    public DeferredTask(ConstraintTracker tracker, List<?> listeners, int kind, boolean unused) {
        this.tracker = tracker;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Object listener : listeners) {
            ((ConstraintListener) listener).onConstraintChanged(tracker.state);
        }
    }
}

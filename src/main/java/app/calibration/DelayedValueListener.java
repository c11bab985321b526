/*
 * Saves a NumberPicker's calibration time only after the user stops changing it for one second.
 * Each change cancels the runnable held in the shared pendingTask reference and posts a new one on
 * the handler, which writes the value to the activity and to preferences.
 */
package app.calibration;

import android.os.Handler;
import android.widget.NumberPicker;

import com.alridex.driftguard.MainActivity;

import kotlin.jvm.internal.Ref;

public final class DelayedValueListener implements NumberPicker.OnValueChangeListener {
    public final Handler handler;
    /**
     * Holds the most recently posted runnable across calls, so each change can cancel the previous
     * one.
     */
    public final Ref.ObjectRef pendingTask;
    public final MainActivity activity;

    public DelayedValueListener(Handler handler, Ref.ObjectRef pendingTask, MainActivity mainActivity) {
        this.handler = handler;
        this.pendingTask = pendingTask;
        this.activity = mainActivity;
    }

    // Debounces picker changes: only the last value within one second is applied
    @Override // android.widget.NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        Ref.ObjectRef pendingTask = this.pendingTask;
        Runnable pending = (Runnable) pendingTask.element;
        Handler handler = this.handler;
        handler.removeCallbacks(pending);
        MainActivity activity = this.activity;
        Runnable task = () -> {
            activity.calibrationTime = newVal;
            activity.mSharedPreferences.edit().putInt("rangeCalibrationTime", newVal).apply();
        };
        pendingTask.element = task;
        // Example: picking 5, 6 and 7 at 300 ms intervals posts three tasks, but the first two are
        // removed, so only 7 is saved, one second after the last change.
        handler.postDelayed(task, 1000L);
    }
}

package app.calibration;

import android.os.Handler;
import android.widget.NumberPicker;

import com.alridex.driftguard.MainActivity;

import kotlin.jvm.internal.Ref;

public final class DelayedValueListener implements NumberPicker.OnValueChangeListener {
    public final Handler handler;
    public final Ref.ObjectRef state;
    public final MainActivity activity;

    public DelayedValueListener(Handler handler, Ref.ObjectRef state, MainActivity mainActivity) {
        this.handler = handler;
        this.state = state;
        this.activity = mainActivity;
    }

    // Debounces picker changes: only the last value within one second is applied
    @Override // android.widget.NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        Ref.ObjectRef state = this.state;
        Runnable pending = (Runnable) state.element;
        Handler handler = this.handler;
        handler.removeCallbacks(pending);
        MainActivity activity = this.activity;
        Runnable task = () -> {
            activity.calibrationTime = newVal;
            activity.mSharedPreferences.edit().putInt("rangeCalibrationTime", newVal).apply();
        };
        state.element = task;
        handler.postDelayed(task, 1000L);
    }
}

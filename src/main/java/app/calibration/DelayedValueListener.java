package app.calibration;

import android.os.Handler;
import android.widget.NumberPicker;

import com.alridex.driftguard.MainActivity;

public final class DelayedValueListener implements NumberPicker.OnValueChangeListener {
    public final Handler handler;
    public final h4.n_2 state;
    public final MainActivity activity;

    public DelayedValueListener(Handler handler, h4.n_2 state, MainActivity mainActivity) {
        this.handler = handler;
        this.state = state;
        this.activity = mainActivity;
    }

    // Debounces picker changes: only the last value within one second is applied
    @Override // android.widget.NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        h4.n_2 state = this.state;
        Runnable pending = (Runnable) state.p;
        Handler handler = this.handler;
        handler.removeCallbacks(pending);
        A2.c_2 task = new A2.c_2(newVal, 2, this.activity);
        state.p = task;
        handler.postDelayed(task, 1000L);
    }
}

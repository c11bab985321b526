package app.calibration;

import android.content.DialogInterface;

import com.alridex.driftguard.MainActivity;

/**
 * Dismissing the dialog has no effect except the static read below.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Reads MainActivity's static state; the value itself is not used.
        int ignored = MainActivity.defaultZero;
    }
}

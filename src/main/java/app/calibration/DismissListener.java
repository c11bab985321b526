package app.calibration;

import android.content.DialogInterface;

/**
 * Dismissing the dialog has no effect.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}

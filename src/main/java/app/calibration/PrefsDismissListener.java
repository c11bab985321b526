package app.calibration;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.alridex.driftguard.MainActivity;

public final class PrefsDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public PrefsDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        SharedPreferences sharedPreferences = this.activity.sharedPreferences;
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("initialDialogShown", true).apply();
        } else {
            h4.h_2.h("mSharedPreferences");
            throw null;
        }
    }
}

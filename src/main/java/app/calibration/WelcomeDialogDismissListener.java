/*
 * When the dialog it is attached to is dismissed, records initialDialogShown as true in the
 * activity's shared preferences, written asynchronously with apply.
 */
package app.calibration;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.alridex.driftguard.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WelcomeDialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public WelcomeDialogDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        SharedPreferences sharedPreferences = this.activity.mSharedPreferences;
        // mSharedPreferences is a late-initialised property, so a dismissal before it is set
        // throws the Kotlin uninitialized-property exception.
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("initialDialogShown", true).apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mSharedPreferences");
            throw null;
        }
    }
}

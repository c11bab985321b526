/*
 * Reacts to switch changes on three kinds of host, chosen by kind. Kind 0 turns the circularity
 * test on both analog sticks of a MainActivity on or off. Kind 1 shows a red permanent-calibration
 * warning dialog when checked and clears the permanent flags when unchecked. Any other value hands
 * the event on to a Chip. The host is cast to the type its kind expects, so pairing a kind with
 * the wrong host throws ClassCastException on the first change.
 */
package app.calibration;

import android.app.Dialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.alridex.driftguard.AnalogStickView;
import com.alridex.driftguard.MainActivity;
import com.alridex.driftguard.R;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class CalibrationToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Typed as KeyEvent.Callback because both Activity and View implement it, which lets one field
     * hold either a MainActivity or a Chip.
     */
    public final KeyEvent.Callback host;
    public final int kind;

    public CalibrationToggleListener(KeyEvent.Callback host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        KeyEvent.Callback host = this.host;
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity)host;
                if (checked) {
                    activity.appendTerminal(-1, "Circularity test enabled.");
                    AnalogStickView analogStickView = activity.leftAnalogStick;
                    if (analogStickView == null) {
                        // throwUninitializedPropertyAccessException always throws, so the throw
                        // null after it is never reached; the same pattern guards every stick
                        // below.
                        Intrinsics.throwUninitializedPropertyAccessException("leftAnalogStick");
                        throw null;
                    }
                    analogStickView.setCircularityTest(true);
                    // The left stick is switched before the right one is checked, so a missing
                    // right stick throws after the left has already changed.
                    AnalogStickView analogStickView2 = activity.rightAnalogStick;
                    if (analogStickView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("rightAnalogStick");
                        throw null;
                    }
                    analogStickView2.setCircularityTest(true);
                    return;
                }
                activity.appendTerminal(-1, "Circularity test disabled.");
                AnalogStickView analogStickView3 = activity.leftAnalogStick;
                if (analogStickView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("leftAnalogStick");
                    throw null;
                }
                analogStickView3.setCircularityTest(false);
                AnalogStickView analogStickView4 = activity.rightAnalogStick;
                if (analogStickView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rightAnalogStick");
                    throw null;
                }
                analogStickView4.setCircularityTest(false);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity)host;
                if (checked) {
                    // attachToRoot is false, so the content view only supplies layout parameters;
                    // the inflated view is attached later through builder.setView.
                    View messageView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_title_bar, (ViewGroup) mainActivity.findViewById(android.R.id.content), false);
                    TextView warningTextView = (TextView) messageView.findViewById(R.id.dialogTitleTextView);
                    warningTextView.setText(mainActivity.getString(R.string.permanent_calibration_warning));
                    warningTextView.setTextColor(Color.RED);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.CustomAlertDialogStyle);
                    View titleView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_warning_layout, (ViewGroup) messageView.findViewById(android.R.id.content), false);
                    builder.setCustomTitle(titleView);
                    builder.setView(messageView);
                    // Only the positive button and cancelling get handlers (DialogButtonHandler
                    // modes 0 and 1), and this method leaves the permanent flags untouched when
                    // the switch is checked.
                    builder.setPositiveButton("Ok", new DialogButtonHandler(mainActivity, 0));
                    builder.setOnCancelListener(new DialogButtonHandler(mainActivity, 1));
                    Dialog dialog = builder.create();
                    dialog.show();
                    // The window is resized only after show(), and getWindow can return null,
                    // hence the null checks below.
                    Window window = dialog.getWindow();
                    DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
                    // 85% of the screen width, truncated: a 1080 px wide display gives 918 px.
                    int width = (int) (displayMetrics.widthPixels * 0.85d);
                    if (window != null) {
                        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // maxHeight is 70% of screen height, for example 1680 px on a 2400 px display. The
                    // smaller of it and the current attributes height is applied.
                    int maxHeight = (int) (displayMetrics.heightPixels * 0.7d);
                    if (window != null) {
                        // After the setLayout above, this height is WRAP_CONTENT (-2), which is
                        // below any positive maxHeight, so the comparison keeps -2.
                        int currentHeight = window.getAttributes().height;
                        window.setLayout(width, currentHeight <= maxHeight ? currentHeight : maxHeight);
                        return;
                    }
                    return;
                }
                mainActivity.appendTerminal(-1, "Permanent calibration disabled.");
                // Disabling clears the activity flag and, if a session exists, its permanentMode flag.
                // With no session, only the activity flag changes.
                mainActivity.permanentCalibration = false;
                ControllerDiagnostics controllerSession = mainActivity.controllerSession;
                if (controllerSession != null) {
                    controllerSession.permanentMode = false;
                    Timber.d("");
                    return;
                }
                return;
            default:
                // For the default kind the host is a Chip; the same button and checked state go on
                // to chip.x when it is non-null, and otherwise the change is dropped.
                Chip chip = (Chip)host;
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.x;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(button, checked);
                    return;
                }
                return;
        }
    }
}

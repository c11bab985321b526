/*
 * Snapshot of controller input, handed to the main thread to update the stick readouts and
 * drawings. The values are copied into final fields when it is constructed. run writes both
 * coordinate labels, passes each stick's position to its view, then sets each view's trigger arc
 * and side and redraws it.
 */
package app.calibration;

import android.widget.TextView;

import com.alridex.driftguard.AnalogStickView;
import com.alridex.driftguard.MainActivity;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds both sticks' positions and the two triggers as fixed at construction. run() writes them into
 * the activity's views, so it must run on the main thread.
 */
public final class StickDisplayUpdater implements Runnable {
    public final MainActivity activity;
    /**
     * Read only as the left stick view's arc fraction.
     */
    public final float leftTrigger;
    public final float leftX;
    public final float leftY;
    public final float rightTrigger;
    public final float rightX;
    public final float rightY;

    public StickDisplayUpdater(MainActivity activity, float leftX, float leftY, float rightX, float rightY, float leftTrigger, float rightTrigger) {
        this.activity = activity;
        this.leftX = leftX;
        this.leftY = leftY;
        this.rightX = rightX;
        this.rightY = rightY;
        this.leftTrigger = leftTrigger;
        this.rightTrigger = rightTrigger;
    }

    @Override
    public final void run() {
        TextView textView = this.activity.leftStickPositionTextView;
        // The activity's views are late-initialised Kotlin properties; running before they are
        // assigned throws here, and the throw null after it is never reached.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("leftStickPositionTextView");
            throw null;
        }
        // String.format uses the default locale, so the decimal separator can vary; 0.5f prints as
        // 0.50000 with five decimals.
        textView.setText(String.format("LX: %.5f LY: %.5f", Arrays.copyOf(new Object[]{Float.valueOf(this.leftX), Float.valueOf(this.leftY)}, 2)));
        TextView textView2 = this.activity.rightStickPositionTextView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rightStickPositionTextView");
            throw null;
        }
        textView2.setText(String.format("RX: %.5f RY: %.5f", Arrays.copyOf(new Object[]{Float.valueOf(this.rightX), Float.valueOf(this.rightY)}, 2)));
        AnalogStickView analogStickView = this.activity.leftAnalogStick;
        if (analogStickView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("leftAnalogStick");
            throw null;
        }
        // Position goes through updateStick, while the trigger value below is assigned straight to
        // the field.
        analogStickView.updateStick(this.leftX, this.leftY);
        AnalogStickView analogStickView2 = this.activity.rightAnalogStick;
        if (analogStickView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rightAnalogStick");
            throw null;
        }
        analogStickView2.updateStick(this.rightX, this.rightY);
        // The left view is read again from the activity rather than reusing the earlier local.
        AnalogStickView analogStickView3 = this.activity.leftAnalogStick;
        if (analogStickView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("leftAnalogStick");
            throw null;
        }
        // Setting fields directly does not redraw, so invalidate is called after both are set to
        // schedule one.
        analogStickView3.arcFraction = this.leftTrigger;
        analogStickView3.direction = "left";
        analogStickView3.invalidate();
        AnalogStickView analogStickView4 = this.activity.rightAnalogStick;
        if (analogStickView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rightAnalogStick");
            throw null;
        }
        // The right view gets the same treatment with its own trigger value and the "right"
        // direction.
        analogStickView4.arcFraction = this.rightTrigger;
        analogStickView4.direction = "right";
        analogStickView4.invalidate();
    }
}

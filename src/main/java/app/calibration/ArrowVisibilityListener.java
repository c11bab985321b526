/*
 * Shows or hides the animated hint arrow as a view scrolls. Any horizontal offset above zero hides
 * the arrow and stops its animation. At offset zero or below, the arrow is shown and animated only
 * when the activity's deviceType exactly matches one of five DualSense names; for any other device
 * it is hidden. The vertical offsets are never read. Every branch reads the activity's
 * animatedArrow and throws if it has not been assigned yet, so the listener must not fire before
 * that view is set.
 */
package app.calibration;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.alridex.driftguard.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ArrowVisibilityListener implements View.OnScrollChangeListener {
    public final MainActivity activity;
    /**
     * Started on the arrow whenever a matching device is seen at offset zero, and removed by
     * clearAnimation on every hiding path.
     */
    public final Animation arrowAnimation;

    public ArrowVisibilityListener(MainActivity mainActivity, Animation animation) {
        this.activity = mainActivity;
        this.arrowAnimation = animation;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        MainActivity mainActivity = this.activity;
        // Example: scrollX 40 hides the arrow whatever the device, and only a scroll back to 0
        // lets the device check below run again.
        if (scrollX > 0) {
            ImageView imageView = mainActivity.animatedArrow;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("animatedArrow");
                throw null;
            }
            imageView.setVisibility(View.GONE);
            ImageView imageView2 = mainActivity.animatedArrow;
            if (imageView2 != null) {
                imageView2.clearAnimation();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("animatedArrow");
                throw null;
            }
        }
        // Matching uses exact string equality through areEqual, so a null deviceType, or a name
        // spelled or cased differently, falls through to hiding the arrow.
        if (Intrinsics.areEqual(mainActivity.deviceType, "DualSense Controller") || Intrinsics.areEqual(mainActivity.deviceType, "DualSense Edge Controller") || Intrinsics.areEqual(mainActivity.deviceType, "DualSense Access Controller") || Intrinsics.areEqual(mainActivity.deviceType, "DualSense VR2 (Left)") || Intrinsics.areEqual(mainActivity.deviceType, "DualSense VR2 (Right)")) {
            ImageView imageView3 = mainActivity.animatedArrow;
            if (imageView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("animatedArrow");
                throw null;
            }
            imageView3.setVisibility(View.VISIBLE);
            ImageView imageView4 = mainActivity.animatedArrow;
            if (imageView4 != null) {
                imageView4.startAnimation(this.arrowAnimation);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("animatedArrow");
                throw null;
            }
        }
        ImageView imageView5 = mainActivity.animatedArrow;
        if (imageView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("animatedArrow");
            throw null;
        }
        imageView5.setVisibility(View.GONE);
        ImageView imageView6 = mainActivity.animatedArrow;
        if (imageView6 != null) {
            imageView6.clearAnimation();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("animatedArrow");
            throw null;
        }
    }
}

/*
 * Hides the activity's settings panel, through the activity's fade-out helper, on any touch of the
 * view it is attached to.
 */
package app.input;

import android.view.MotionEvent;
import android.view.View;

import com.alridex.driftguard.MainActivity;

/**
 * Touch on the main container: hides the settings panel when it is shown. Returns false, so the
 * touch is not consumed.
 */
public final class ContainerTouchListener implements View.OnTouchListener {
    public final int kind;
    public final MainActivity activity;

    public ContainerTouchListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // This runs for every event of a gesture, not just the first, and each event checks
        // visibility afresh.
        if (activity.settingsLayoutFrame.getVisibility() == View.VISIBLE) {
            MainActivity.fadeOut(activity, activity.settingsLayoutFrame);
        }
        return false;
    }
}

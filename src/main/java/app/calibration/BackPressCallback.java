/*
 * Back-button handler for the main screen. handleOnBackPressed reads owner as the MainActivity. If
 * the settings frame is visible, it fades the frame out and consumes the press. Otherwise the
 * callback disables itself, asks the activity's dispatcher to handle the press again, and then
 * re-enables itself. Both owner constructors first go through the boolean one and then assign kind
 * and owner.
 */
package app.calibration;

import android.view.View;

import androidx.activity.OnBackPressedCallback;
import com.alridex.driftguard.MainActivity;

import kotlin.jvm.functions.Function0;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * kind 0 holds a MainActivity and starts enabled. kind 1 holds a FragmentManager and starts
 * disabled.
 */
public final class BackPressCallback extends OnBackPressedCallback {

    public Function0 enabledChangedCallback;

    public int kind;

    public Object owner;

    public boolean enabled;

    public final CopyOnWriteArrayList cancellables;

    public BackPressCallback(MainActivity mainActivity) {
        // The boolean constructor runs first and sets the initial enabled state and the list; kind
        // and owner are assigned after it.
        this(true);
        this.kind = 0;
        this.owner = mainActivity;
    }

    public BackPressCallback(FragmentManager backStackOwner) {
        this(false);
        this.kind = 1;
        this.owner = backStackOwner;
    }

    /**
     * Used alone, this constructor leaves kind at 0 and owner null.
     */
    public BackPressCallback(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        this.cancellables = new CopyOnWriteArrayList();
    }

    /**
     * Back closes the settings panel when it is shown; otherwise the default back runs, with this
     * callback stepped aside for it.
     */
    @Override
    public final void handleOnBackPressed() {
        MainActivity activity = (MainActivity) this.owner;
        View settingsLayoutFrame = activity.settingsLayoutFrame;
        if (settingsLayoutFrame.getVisibility() == View.VISIBLE) {
            MainActivity.fadeOut(activity, settingsLayoutFrame);
            return;
        }
        // If this callback stayed enabled, the dispatcher would pick it again and recurse.
        // Disabled, the press goes to the next enabled callback or to the activity's default
        // handling.
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Re-enabled so that the next press reaches this callback again.
        setEnabled(true);
    }
}

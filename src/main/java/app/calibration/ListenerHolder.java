package app.calibration;

import com.alridex.driftguard.MainActivity;

import jvmsupport.FunctionRef;
import navigation.BackStackOwner;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * kind 0 holds a MainActivity and starts enabled. kind 1 holds a BackStackOwner and starts
 * disabled.
 */
public final class ListenerHolder {

    public FunctionRef enabledChangedCallback;

    public int kind;

    public Object owner;

    public boolean enabled;

    public final CopyOnWriteArrayList cancellables;

    public ListenerHolder(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.owner = mainActivity;
    }

    public ListenerHolder(BackStackOwner backStackOwner) {
        this(false);
        this.kind = 1;
        this.owner = backStackOwner;
    }

    /**
     * Used alone, this constructor leaves kind at 0 and owner null.
     */
    public ListenerHolder(boolean enabled) {
        this.enabled = enabled;
        this.cancellables = new CopyOnWriteArrayList();
    }
}

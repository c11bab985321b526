package app.calibration;

import android.widget.ScrollView;

public final class ScrollToBottom implements Runnable {
    public final int kind;
    public final ControllerDiagnostics owner;

    public ScrollToBottom(ControllerDiagnostics owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // 130 is View.FOCUS_DOWN, so fullScroll jumps to the end of the terminal; both kinds
            // behave the same.
            case 0:
                ((ScrollView) this.owner.scrollTerminal).fullScroll(130);
                return;
            default:
                ((ScrollView) this.owner.scrollTerminal).fullScroll(130);
                return;
        }
    }
}

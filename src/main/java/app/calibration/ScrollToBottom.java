package app.calibration;

import android.view.View;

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
            // fullScroll jumps to the end of the terminal; both kinds behave the same.
            case 0:
                this.owner.scrollTerminal.fullScroll(View.FOCUS_DOWN);
                return;
            default:
                this.owner.scrollTerminal.fullScroll(View.FOCUS_DOWN);
                return;
        }
    }
}

/*
 * Kept as a Runnable so it can be posted to the UI thread; when it runs, it parses the stored HTML
 * with Html.fromHtml and appends the styled result to the owner's terminal view.
 */
package ui;

import android.text.Html;

import app.calibration.ControllerDiagnostics;

/**
 * Kind 2 of the session's UI runnables (ScrollToBottom holds the scroll kinds): appends one HTML
 * line to the terminal.
 */
public final class UiTask implements Runnable {
    public final ControllerDiagnostics owner;
    public final int kind;
    public final String html;

    public UiTask(ControllerDiagnostics owner, int kind, String html) {
        this.owner = owner;
        this.kind = kind;
        this.html = html;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Appends rather than replaces, so each task adds one line after the terminal's existing
        // text.
        this.owner.terminalTextView.append(Html.fromHtml(this.html));
    }
}

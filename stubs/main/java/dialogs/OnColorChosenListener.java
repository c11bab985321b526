// Stand-in for the colour-picker library behind dialogs.DialogBuilder (not served by any registry):
// the listener a DialogBuilder hands the chosen colour to (BillingManager kinds 0-2 implement it).
package dialogs;

public interface OnColorChosenListener {
    /** Called once with the chosen colour (an ARGB int); the dialog is closed after it. */
    void onColorChosen(int color);
}

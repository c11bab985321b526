// Stand-in for the colour-picker library behind dialogs.DialogBuilder (not served by any registry),
// written from MenuClickListener's use: a small dialog of colour swatches that hands the chosen
// colour to its listener. Each swatch carries its colour as its tag.
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;

public final class DialogBuilder {
    private static final int[] COLORS = {
        Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
        Color.GREEN, Color.CYAN, Color.BLUE, 0xFF2F327B, 0xFFBB7ADC, Color.MAGENTA,
    };

    private final Activity activity;
    /** Tapping a swatch chooses it and closes the dialog (the only mode the app uses). */
    public boolean compactMode;
    /** The options row under the swatches (the app hides it). */
    public final View optionsView;
    public OnColorChosenListener listener;
    /** Swatches per row. */
    public int spacing = 4;
    /** Gravity of the dialog window (android.view.Gravity flags). */
    public int gravity = Gravity.CENTER;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
        optionsView = new View(activity);
    }

    /** Takes the fields set so far (they are read on show()). */
    public void apply() {
    }

    public void show() {
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        Dialog dialog = new Dialog(activity);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(spacing);
        for (int color : COLORS) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setTag(color);
            swatch.setMinimumWidth(size);
            swatch.setMinimumHeight(size);
            swatch.setOnClickListener(v -> {
                listener.onColorChosen(color);
                dialog.dismiss();
            });
            grid.addView(swatch);
        }
        grid.addView(optionsView);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(grid);
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }
}

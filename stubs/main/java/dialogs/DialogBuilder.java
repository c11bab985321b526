// Stand-in for the colour-picker library behind dialogs.DialogBuilder (not served by any registry),
// written from MenuClickListener's use: a small dialog of colour swatches that hands the chosen
// colour to its listener. Each swatch carries its colour as its tag.
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public final class DialogBuilder {
    private static final int[] COLORS = {
        Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
        Color.GREEN, Color.CYAN, Color.BLUE, 0xFF2F327B, 0xFFBB7ADC, Color.MAGENTA,
    };

    private final Activity activity;
    /** True: tapping a swatch chooses it and closes the dialog. False: OK in optionsView does. */
    public boolean compactMode;
    /** The row under the swatches with the OK button. */
    public final LinearLayout optionsView;
    public OnColorChosenListener listener;
    /** Swatches per row. */
    public int spacing = 4;
    /** Gravity of the dialog window (android.view.Gravity flags). */
    public int gravity = Gravity.CENTER;
    private Dialog dialog;
    private Integer tapped;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
        optionsView = new LinearLayout(activity);
        optionsView.setGravity(Gravity.END);
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (tapped != null) {
                choose(tapped);
            }
        });
        optionsView.addView(ok);
    }

    /** Closes the dialog if one is showing, so the fields set before take effect on show(). */
    public void apply() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int margin = (int) (4 * density);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(spacing);
        for (int color : COLORS) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setTag(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(v -> {
                if (compactMode) {
                    choose(color);
                } else {
                    tapped = color;
                }
            });
            grid.addView(swatch);
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(margin, margin, margin, margin);
        content.addView(grid);
        if (optionsView.getParent() != null) {
            ((ViewGroup) optionsView.getParent()).removeView(optionsView);
        }
        content.addView(optionsView);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }

    private void choose(int color) {
        if (listener != null) {
            listener.onColorChosen(color);
        }
        apply();
    }
}

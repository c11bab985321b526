// Stand-in for Material Components' com.google.android.material.chip.Chip (material is not in the
// build): a check box with the internal checked-change listener field x that the merged library
// branch of CalibrationToggleListener reads; called members only.
package com.google.android.material.chip;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class Chip extends CheckBox {
    public CompoundButton.OnCheckedChangeListener x;

    public Chip(Context context) {
        super(context);
    }
}

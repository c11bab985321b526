package app.calibration;

import com.alridex.driftguard.MainActivity;

import functions.UnaryFunction;
import kotlinbase.UnitValue;

/**
 * Receives fetched calibration data. Null means every attempt to get it failed.
 */
public final class CalibrationCallback implements UnaryFunction {

    public final MainActivity activity;

    public CalibrationCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        CalibrationData calibrationData = (CalibrationData) obj;
        MainActivity mainActivity = this.activity;
        if (calibrationData != null) {
            // The data is kept on the activity before the file picker opens with
            // "calibration.json" as its input.
            mainActivity.calibrationResult = calibrationData;
            mainActivity.filePickerLauncher.launch("calibration.json");
        } else {
            int ignored = MainActivity.defaultZero;
            // On failure nothing is stored and the picker does not open.
            mainActivity.appendTerminal(-1, "Failed to retrieve calibration data after multiple attempts.");
        }
        return UnitValue.INSTANCE;
    }
}

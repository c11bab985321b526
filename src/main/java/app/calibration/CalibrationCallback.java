package app.calibration;

import com.alridex.driftguard.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives fetched calibration data. Null means every attempt to get it failed.
 */
public final class CalibrationCallback implements Function1 {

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
            mainActivity.calibrationData = calibrationData;
            mainActivity.saveFileLauncher.launch("calibration.json");
        } else {
            // On failure nothing is stored and the picker does not open.
            mainActivity.appendTerminal(-1, "Failed to retrieve calibration data after multiple attempts.");
        }
        return Unit.INSTANCE;
    }
}

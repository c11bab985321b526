package app.calibration;

import com.alridex.driftguard.MainActivity;

import continuation.ResumeHandle;
import coroutine.SuspendBlock;
import functions.BinaryFunction;
import kotlinbase.UnitValue;
import kotlinresult.KotlinIntrinsics;
import scope.CalibrationSource;

/**
 * Scheduled when a telemetry read fails. It logs a hint to update the firmware, then ends the
 * current operation.
 */
public final class TelemetryErrorHandler extends SuspendBlock implements BinaryFunction {

    public final ControllerDiagnostics diagnostics;

    public TelemetryErrorHandler(ControllerDiagnostics controllerDiagnostics, ResumeHandle resumeHandle) {
        super(2, resumeHandle);
        this.diagnostics = controllerDiagnostics;
    }

    @Override
    public final ResumeHandle create(ResumeHandle resumeHandle, Object obj) {
        return new TelemetryErrorHandler(this.diagnostics, resumeHandle);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CalibrationSource source = (CalibrationSource) obj;
        TelemetryErrorHandler telemetryErrorHandler = (TelemetryErrorHandler) create((ResumeHandle) obj2, source);
        UnitValue unit = UnitValue.INSTANCE;
        telemetryErrorHandler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        KotlinIntrinsics.throwOnFailure(obj);
        ControllerDiagnostics controllerDiagnostics = this.diagnostics;
        // Logged before the operation ends, so the message is in place even if onOperationFinished
        // throws.
        controllerDiagnostics.logColored(-65536, "Error retrieving telemetry data, please try updating the firmware.");
        ((MainActivity) controllerDiagnostics.mainActivity).onOperationFinished();
        return UnitValue.INSTANCE;
    }
}

package app.calibration;

import com.alridex.driftguard.MainActivity;

import continuation.ResumeHandle;
import coroutine.SuspendBlock;
import functions.BinaryFunction;
import kotlinbase.UnitValue;
import kotlinresult.KotlinIntrinsics;
import scope.CalibrationSource;

/**
 * Scheduled when the device-info read throws. It logs the error line, then ends the current
 * operation.
 */
public final class FirmwareErrorHandler extends SuspendBlock implements BinaryFunction {

    public final ControllerDiagnostics diagnostics;

    public FirmwareErrorHandler(ControllerDiagnostics controllerDiagnostics, ResumeHandle resumeHandle) {
        super(2, resumeHandle);
        this.diagnostics = controllerDiagnostics;
    }

    @Override
    public final ResumeHandle create(ResumeHandle resumeHandle, Object obj) {
        return new FirmwareErrorHandler(this.diagnostics, resumeHandle);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CalibrationSource source = (CalibrationSource) obj;
        FirmwareErrorHandler firmwareErrorHandler = (FirmwareErrorHandler) create((ResumeHandle) obj2, source);
        UnitValue unit = UnitValue.INSTANCE;
        firmwareErrorHandler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        KotlinIntrinsics.throwOnFailure(obj);
        ControllerDiagnostics controllerDiagnostics = this.diagnostics;
        // The message is logged before the operation is ended, so it appears even if
        // onOperationFinished throws.
        controllerDiagnostics.logColored(-65536, "Error retrieving firmware data.");
        ((MainActivity) controllerDiagnostics.mainActivity).onOperationFinished();
        return UnitValue.INSTANCE;
    }
}

package app.calibration;

import com.alridex.driftguard.MainActivity;

import continuation.ResumeHandle;
import coroutine.SuspendBlock;
import functions.BinaryFunction;
import kotlinbase.UnitValue;
import kotlinresult.KotlinIntrinsics;
import scope.CalibrationSource;

/**
 * Coroutine block whose only job is to tell the activity the current operation has finished.
 * diagnostics.mainActivity must be a MainActivity or the cast throws.
 */
public final class TelemetryCompletion extends SuspendBlock implements BinaryFunction {

    public final ControllerDiagnostics diagnostics;

    public TelemetryCompletion(ControllerDiagnostics controllerDiagnostics, ResumeHandle resumeHandle) {
        super(2, resumeHandle);
        this.diagnostics = controllerDiagnostics;
    }

    @Override
    public final ResumeHandle create(ResumeHandle resumeHandle, Object obj) {
        return new TelemetryCompletion(this.diagnostics, resumeHandle);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CalibrationSource source = (CalibrationSource) obj;
        // Builds a fresh instance bound to the given continuation and runs its body at once.
        TelemetryCompletion telemetryCompletion = (TelemetryCompletion) create((ResumeHandle) obj2, source);
        UnitValue unit = UnitValue.INSTANCE;
        telemetryCompletion.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure result passed in is rethrown, and the activity is then never notified.
        KotlinIntrinsics.throwOnFailure(obj);
        ((MainActivity) this.diagnostics.mainActivity).onOperationFinished();
        return UnitValue.INSTANCE;
    }
}

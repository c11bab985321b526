package app.calibration;

import com.alridex.driftguard.MainActivity;

import continuation.ResumeHandle;
import coroutine.SuspendBlock;
import functions.BinaryFunction;
import kotlinbase.UnitValue;
import kotlinresult.KotlinIntrinsics;
import scope.CalibrationSource;

/**
 * Coroutine block that only ends the current operation on the activity. diagnostics.mainActivity
 * must be a MainActivity or the cast throws.
 */
public final class BoardModelCompletion extends SuspendBlock implements BinaryFunction {

    public final ControllerDiagnostics diagnostics;

    public BoardModelCompletion(ControllerDiagnostics controllerDiagnostics, ResumeHandle resumeHandle) {
        super(2, resumeHandle);
        this.diagnostics = controllerDiagnostics;
    }

    @Override
    public final ResumeHandle create(ResumeHandle resumeHandle, Object obj) {
        return new BoardModelCompletion(this.diagnostics, resumeHandle);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CalibrationSource source = (CalibrationSource) obj;
        // Builds a fresh instance bound to the given continuation and runs its body at once.
        BoardModelCompletion boardModelCompletion = (BoardModelCompletion) create((ResumeHandle) obj2, source);
        UnitValue unit = UnitValue.INSTANCE;
        boardModelCompletion.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure result is rethrown, and onOperationFinished is then skipped.
        KotlinIntrinsics.throwOnFailure(obj);
        ((MainActivity) this.diagnostics.mainActivity).onOperationFinished();
        return UnitValue.INSTANCE;
    }
}

package app.calibration;

import com.alridex.driftguard.MainActivity;

import core.Unit;
import coroutines.Continuation;
import runtime.KotlinIntrinsics;
import lambdas.ContinuationImpl;
import functions.CoroutineAction;
import scopes.CalibrationSource;

/**
 * Coroutine body that runs when a calibration finishes. It notifies the activity first, then
 * writes the completion line to the log.
 */
public final class CalibrationCompletedContinuation extends ContinuationImpl implements CoroutineAction {
    public final ControllerDiagnostics owner;

    public CalibrationCompletedContinuation(ControllerDiagnostics controllerDiagnostics, Continuation continuation) {
        super(2, continuation);
        this.owner = controllerDiagnostics;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new CalibrationCompletedContinuation(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CalibrationSource calibrationSource = (CalibrationSource) obj;
        // Each invoke builds a fresh instance with its own continuation. The source argument is
        // cast but not kept.
        CalibrationCompletedContinuation p = (CalibrationCompletedContinuation) create((Continuation) continuation, calibrationSource);
        Unit unit = Unit.INSTANCE;
        p.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        KotlinIntrinsics.checkNotNull(obj);
        ControllerDiagnostics owner = this.owner;
        ((MainActivity) owner.host).onCalibrationCompleted();
        owner.logColored(-1, "Calibration Completed");
        return Unit.INSTANCE;
    }
}

package app.calibration;

import core.Unit;
import coroutines.Continuation;
import runtime.KotlinIntrinsics;
import lambdas.ContinuationImpl;
import functions.CoroutineAction;
import scopes.CalibrationSource;

/**
 * Calls the owner's handler with null, like the restore and reset bodies; only the class
 * distinguishes them.
 */
public final class LoadCalibrationContinuation extends ContinuationImpl implements CoroutineAction {
    public final CalibrationCallback owner;

    public LoadCalibrationContinuation(CalibrationCallback calibrationCallback, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new LoadCalibrationContinuation(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CalibrationSource calibrationSource = (CalibrationSource) obj;
        // Every invoke runs a fresh instance; the cast source is not stored.
        LoadCalibrationContinuation p = (LoadCalibrationContinuation) create((Continuation) continuation, calibrationSource);
        Unit unit = Unit.INSTANCE;
        p.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        KotlinIntrinsics.checkNotNull(obj);
        // The handler receives null here, so it must not rely on a settings payload.
        this.owner.handle(null);
        return Unit.INSTANCE;
    }
}

package app.calibration;

import core.Unit;
import coroutines.Continuation;
import runtime.KotlinIntrinsics;
import lambdas.ContinuationImpl;
import functions.CoroutineAction;
import scopes.CalibrationSource;

/**
 * Same shape as the load and restore bodies: the owner's handler is called once with null.
 */
public final class ResetCalibrationContinuation extends ContinuationImpl implements CoroutineAction {
    public final CalibrationCallback owner;

    public ResetCalibrationContinuation(CalibrationCallback calibrationCallback, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new ResetCalibrationContinuation(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CalibrationSource calibrationSource = (CalibrationSource) obj;
        // create ignores the source, so the new instance holds only the owner.
        ResetCalibrationContinuation p = (ResetCalibrationContinuation) create((Continuation) continuation, calibrationSource);
        Unit unit = Unit.INSTANCE;
        p.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        KotlinIntrinsics.checkNotNull(obj);
        // Null payload; the handler must cope with it.
        this.owner.handle(null);
        return Unit.INSTANCE;
    }
}

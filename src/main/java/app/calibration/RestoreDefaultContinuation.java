package app.calibration;

import core.Unit;
import coroutines.Continuation;
import runtime.KotlinIntrinsics;
import lambdas.ContinuationImpl;
import functions.CoroutineAction;
import scopes.CalibrationSource;

/**
 * Calls the owner's handler with no payload. The load and reset continuations have the same shape
 * and differ only by class.
 */
public final class RestoreDefaultContinuation extends ContinuationImpl implements CoroutineAction {
    public final CalibrationCallback owner;

    public RestoreDefaultContinuation(CalibrationCallback calibrationCallback, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new RestoreDefaultContinuation(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CalibrationSource calibrationSource = (CalibrationSource) obj;
        // A new instance is made per invoke, and create ignores the calibration source.
        RestoreDefaultContinuation p = (RestoreDefaultContinuation) create((Continuation) continuation, calibrationSource);
        Unit unit = Unit.INSTANCE;
        p.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        KotlinIntrinsics.checkNotNull(obj);
        // Passes null where SaveCalibrationContinuation passes its settings, so the handler must
        // accept null.
        this.owner.handle(null);
        return Unit.INSTANCE;
    }
}

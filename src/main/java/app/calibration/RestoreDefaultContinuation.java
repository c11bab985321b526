package app.calibration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Calls the owner's handler with no payload. The load and reset continuations have the same shape
 * and differ only by class.
 */
public final class RestoreDefaultContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CalibrationCallback owner;

    public RestoreDefaultContinuation(CalibrationCallback calibrationCallback, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RestoreDefaultContinuation(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CoroutineScope calibrationSource = (CoroutineScope) obj;
        // A new instance is made per invoke, and create ignores the calibration source.
        RestoreDefaultContinuation p = (RestoreDefaultContinuation) create(calibrationSource, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        p.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Passes null where SaveCalibrationContinuation passes its settings, so the handler must
        // accept null.
        this.owner.invoke(null);
        return Unit.INSTANCE;
    }
}

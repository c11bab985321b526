package app.calibration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Calls the owner's handler with null, like the restore and reset bodies; only the class
 * distinguishes them.
 */
public final class LoadCalibrationContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CalibrationCallback owner;

    public LoadCalibrationContinuation(CalibrationCallback calibrationCallback, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadCalibrationContinuation(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CoroutineScope calibrationSource = (CoroutineScope) obj;
        // Every invoke runs a fresh instance; the cast source is not stored.
        LoadCalibrationContinuation p = (LoadCalibrationContinuation) create(calibrationSource, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        p.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The handler receives null here, so it must not rely on a settings payload.
        this.owner.invoke(null);
        return Unit.INSTANCE;
    }
}

/*
 * Coroutine body that tells a CalibrationCallback its calibration data was incomplete. Each invoke
 * makes a new instance via create and drives invokeSuspend with Unit to completion in one call.
 * There is no suspension point, so the callback has finished before invoke hands back Unit.
 * throwOnFailure stops a failed resume before the callback runs.
 */
package app.calibration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Calls the owner's handler with null, like the empty and read-error results; only the class
 * distinguishes them.
 */
public final class IncompleteCalibrationResult extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CalibrationCallback owner;

    public IncompleteCalibrationResult(CalibrationCallback calibrationCallback, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The copy keeps only the owner, so every run reaches the same handler.
        return new IncompleteCalibrationResult(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CoroutineScope scope = (CoroutineScope) obj;
        // Every invoke runs a fresh instance; the cast source is not stored.
        IncompleteCalibrationResult task = (IncompleteCalibrationResult) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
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

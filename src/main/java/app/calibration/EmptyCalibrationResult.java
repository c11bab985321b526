/*
 * Coroutine body that signals an empty calibration result to a CalibrationCallback. invoke wraps
 * the work in a fresh instance from create and runs invokeSuspend synchronously with Unit. Nothing
 * suspends, so the handler has already run when invoke returns Unit. A failed resume result is
 * rethrown by throwOnFailure before the handler is reached.
 */
package app.calibration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Calls the owner's handler with no payload. The incomplete and read-error results have the same shape
 * and differ only by class.
 */
public final class EmptyCalibrationResult extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CalibrationCallback owner;

    public EmptyCalibrationResult(CalibrationCallback calibrationCallback, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Only the owner is copied, so every run reports to the same callback.
        return new EmptyCalibrationResult(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CoroutineScope scope = (CoroutineScope) obj;
        // A new instance is made per invoke, and create ignores the calibration source.
        EmptyCalibrationResult task = (EmptyCalibrationResult) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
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

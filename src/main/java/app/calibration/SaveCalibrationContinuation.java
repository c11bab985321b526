/*
 * Carries a CalibrationData value into a coroutine and hands it to a CalibrationCallback.
 * invokeSuspend rethrows a failed resume result, then calls owner.invoke(settings). create copies
 * both fields into a fresh instance. invoke builds that instance and runs its body synchronously,
 * so the callback has run by the time invoke returns Unit.
 */
package app.calibration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveCalibrationContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CalibrationCallback owner;
    public final CalibrationData settings;

    public SaveCalibrationContinuation(CalibrationCallback calibrationCallback, CalibrationData calibrationData, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
        this.settings = calibrationData;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveCalibrationContinuation(owner, settings, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CoroutineScope scope = (CoroutineScope) obj;
        SaveCalibrationContinuation task = (SaveCalibrationContinuation) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The callback's own result is ignored; the body always returns Unit.
        this.owner.invoke(this.settings);
        return Unit.INSTANCE;
    }
}

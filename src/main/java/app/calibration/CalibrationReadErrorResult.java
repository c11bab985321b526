/*
 * Coroutine body that reports a failed calibration read to a CalibrationCallback. invoke builds a
 * fresh instance through create, runs invokeSuspend with Unit and returns Unit. invokeSuspend
 * never suspends, so the callback has already run by the time invoke returns.
 */
package app.calibration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Same shape as the incomplete and empty results: the owner's handler is called once with null.
 */
public final class CalibrationReadErrorResult extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CalibrationCallback owner;

    public CalibrationReadErrorResult(CalibrationCallback calibrationCallback, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CalibrationReadErrorResult(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CoroutineScope scope = (CoroutineScope) obj;
        // create ignores the source, so the new instance holds only the owner.
        CalibrationReadErrorResult task = (CalibrationReadErrorResult) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume result is rethrown here, and the callback is then never called.
        ResultKt.throwOnFailure(obj);
        // Null payload; the handler must cope with it.
        this.owner.invoke(null);
        return Unit.INSTANCE;
    }
}

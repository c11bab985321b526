/*
 * Runs as a coroutine body once calibration finishes. invokeSuspend first asks the owner's main
 * activity to post a UI update, then logs "Calibration Completed" through the owner with color -1.
 * create copies the owner into a fresh instance for each run. invoke builds that instance and
 * executes its body at once, returning Unit whatever the body produced.
 */
package app.calibration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CalibrationCompletedContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControllerDiagnostics owner;

    public CalibrationCompletedContinuation(ControllerDiagnostics controllerDiagnostics, Continuation continuation) {
        super(2, continuation);
        this.owner = controllerDiagnostics;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CalibrationCompletedContinuation(owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CoroutineScope scope = (CoroutineScope) obj;
        CalibrationCompletedContinuation task = (CalibrationCompletedContinuation) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure result, so neither step below runs.
        ResultKt.throwOnFailure(obj);
        ControllerDiagnostics owner = this.owner;
        owner.mainActivity.postUiUpdate();
        owner.logColored(-1, "Calibration Completed");
        return Unit.INSTANCE;
    }
}

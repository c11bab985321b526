/*
 * Kotlin suspend lambda that runs once calibration finishes, on behalf of the
 * ControllerDiagnostics instance it holds. invoke builds a new copy through create and runs it to
 * completion with Unit. The UI refresh always comes before the completion log line.
 */
package app.calibration;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CalibrationDoneStep extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControllerDiagnostics owner;

    public CalibrationDoneStep(ControllerDiagnostics owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each invocation gets its own instance that shares only the owner, so no state carries
        // over between runs.
        return new CalibrationDoneStep(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope receiver = (CoroutineScope) obj;
        return ((CalibrationDoneStep) create(receiver, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Refreshes the UI first and then logs the completion message, passing -1 as logColored's
     * first argument.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows the exception if the coroutine was resumed with a failure, so a failed resume
        // never reaches the UI update.
        ResultKt.throwOnFailure(obj);
        ControllerDiagnostics calibrationSession = this.owner;
        calibrationSession.mainActivity.postUiUpdate();
        calibrationSession.logColored(-1, "Calibration Completed");
        return Unit.INSTANCE;
    }
}

/*
 * Coroutine block that refreshes the UI and reports that calibration is complete: it posts a UI
 * update through the MainActivity held by its ControllerDiagnostics, then logs a completion
 * message. As with any suspend lambda, invoke clones the block through create, keeping the
 * controller, and starts the clone with Unit.
 */
package app.calibration;

import com.alridex.driftguard.MainActivity;

import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;

public final class CalibrationDoneJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControllerDiagnostics controller;

    public CalibrationDoneJob(ControllerDiagnostics calibrationSession, Continuation continuation) {
        super(2, continuation);
        this.controller = calibrationSession;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CalibrationDoneJob(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CalibrationDoneJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ControllerDiagnostics calibrationSession = this.controller;
        MainActivity mainActivity = calibrationSession.mainActivity;
        mainActivity.postUiUpdate();
        // The message is logged only after the UI update has been posted, and only when the resume
        // passed the failure check above.
        calibrationSession.logColored(-1, "Calibration Completed");
        return Unit.INSTANCE;
    }
}

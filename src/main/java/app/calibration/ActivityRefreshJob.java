/*
 * Coroutine block that, once started, asks the MainActivity reached through its
 * ControllerDiagnostics to post a UI update, then finishes with Unit. It follows the standard
 * suspend-lambda protocol: invoke calls create to get a fresh copy bound to the same controller
 * and the new continuation, then runs invokeSuspend with Unit as the starting result.
 */
package app.calibration;

import com.alridex.driftguard.MainActivity;

import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;

public final class ActivityRefreshJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControllerDiagnostics controller;

    public ActivityRefreshJob(ControllerDiagnostics calibrationSession, Continuation continuation) {
        // Arity 2 matches the scope-and-continuation pair that invoke receives.
        super(2, continuation);
        this.controller = calibrationSession;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ActivityRefreshJob(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ActivityRefreshJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the block was resumed with a failure, so postUiUpdate is skipped.
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.controller.mainActivity;
        mainActivity.postUiUpdate();
        return Unit.INSTANCE;
    }
}

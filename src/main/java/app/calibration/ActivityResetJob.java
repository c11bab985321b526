/*
 * Coroutine block whose single step posts a UI update on the MainActivity held by its
 * ControllerDiagnostics, then returns Unit. invoke uses create to build a fresh instance that
 * shares the controller but takes the new continuation, and starts it with Unit; the scope
 * argument is only cast, never read.
 */
package app.calibration;

import com.alridex.driftguard.MainActivity;

import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;

public final class ActivityResetJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControllerDiagnostics controller;

    public ActivityResetJob(ControllerDiagnostics calibrationSession, Continuation continuation) {
        super(2, continuation);
        this.controller = calibrationSession;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ActivityResetJob(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ActivityResetJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume throws here, before the activity is touched.
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.controller.mainActivity;
        mainActivity.postUiUpdate();
        return Unit.INSTANCE;
    }
}

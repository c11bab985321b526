/*
 * Runs the step that follows the start of range calibration. It queues MainTaskRunnable with kind
 * 4 on the UI thread, then launches CountdownTask in the activity's lifecycle scope.
 */
package app.calibration;

import com.alridex.driftguard.MainActivity;

import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

/**
 * Two-argument suspend block. Each invoke builds a fresh instance bound to the same session.
 */
public final class RangeCountdownJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControllerDiagnostics controller;

    public RangeCountdownJob(ControllerDiagnostics calibrationSession, Continuation continuation) {
        super(2, continuation);
        this.controller = calibrationSession;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RangeCountdownJob(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance for this scope and continuation and runs its body at once; the
        // body never suspends, so Unit comes straight back.
        return ((RangeCountdownJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows when the result passed in carries a failure.
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.controller.mainActivity;
        // runOnUiThread runs this at once on the UI thread and otherwise queues it, so it may
        // finish after the launch below.
        mainActivity.runOnUiThread(new MainTaskRunnable(mainActivity, 4));
        LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(mainActivity);
        CountdownTask countdownTask = new CountdownTask(mainActivity);
        // The countdown is tied to the activity's lifecycle, and its errors go to the activity's
        // coroutineExceptionHandler rather than to the scope that launched this job.
        BuildersKt.launch(lifecycleScope, mainActivity.coroutineExceptionHandler, CoroutineStart.DEFAULT, countdownTask);
        return Unit.INSTANCE;
    }
}

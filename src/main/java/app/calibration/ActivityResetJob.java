package app.calibration;

import com.alridex.driftguard.MainActivity;

import a.KotlinIntrinsics;
import a4.SuspendLambda;
import g4.CoroutineAction;
import Y3.Continuation;
import W3.Unit;
import q4.CalibrationSource;

/**
 * Two-argument suspend block whose only effect is a UI refresh on the session's activity.
 */
public final class ActivityResetJob extends SuspendLambda implements CoroutineAction {
    public final CalibrationSession controller;

    public ActivityResetJob(CalibrationSession calibrationSession, Continuation continuation) {
        super(2, continuation);
        this.controller = calibrationSession;
    }

    @Override
    public final Continuation a(Continuation continuation, Object obj) {
        return new ActivityResetJob(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ActivityResetJob) a((Continuation) obj2, (CalibrationSource) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the block was resumed with a failure.
        KotlinIntrinsics.throwOnFailure(obj);
        MainActivity mainActivity = (MainActivity) this.controller.mainActivity;
        mainActivity.refreshUi();
        return Unit.INSTANCE;
    }
}

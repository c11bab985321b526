package app.calibration;

import com.alridex.driftguard.MainActivity;

import a.KotlinIntrinsics;
import a4.SuspendLambda;
import g4.CoroutineAction;
import Y3.Continuation;
import W3.Unit;
import q4.CalibrationSource;

/**
 * Two-argument suspend block. Each invoke builds a fresh instance whose only effect is a UI
 * refresh.
 */
public final class ActivityRefreshJob extends SuspendLambda implements CoroutineAction {
    public final CalibrationSession controller;

    public ActivityRefreshJob(CalibrationSession calibrationSession, Continuation continuation) {
        super(2, continuation);
        this.controller = calibrationSession;
    }

    @Override
    public final Continuation a(Continuation continuation, Object obj) {
        return new ActivityRefreshJob(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ActivityRefreshJob) a((Continuation) obj2, (CalibrationSource) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the block was resumed with a failure, so refreshUi is skipped.
        KotlinIntrinsics.throwOnFailure(obj);
        MainActivity mainActivity = (MainActivity) this.controller.mainActivity;
        mainActivity.refreshUi();
        return Unit.INSTANCE;
    }
}

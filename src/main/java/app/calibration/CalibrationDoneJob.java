package app.calibration;

import com.alridex.driftguard.MainActivity;

import a.KotlinIntrinsics;
import a4.SuspendLambda;
import g4.CoroutineAction;
import Y3.Continuation;
import W3.Unit;
import q4.CalibrationSource;

/**
 * Two-argument suspend block that refreshes the UI and then logs completion.
 */
public final class CalibrationDoneJob extends SuspendLambda implements CoroutineAction {
    public final CalibrationSession controller;

    public CalibrationDoneJob(CalibrationSession calibrationSession, Continuation continuation) {
        super(2, continuation);
        this.controller = calibrationSession;
    }

    @Override
    public final Continuation a(Continuation continuation, Object obj) {
        return new CalibrationDoneJob(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CalibrationDoneJob) a((Continuation) obj2, (CalibrationSource) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the block was resumed with a failure, so nothing below runs.
        KotlinIntrinsics.throwOnFailure(obj);
        CalibrationSession calibrationSession = this.controller;
        // mainActivity must hold a MainActivity, or the cast throws ClassCastException.
        MainActivity mainActivity = (MainActivity) calibrationSession.mainActivity;
        mainActivity.refreshUi();
        calibrationSession.logColored(-1, "Calibration Completed");
        return Unit.INSTANCE;
    }
}

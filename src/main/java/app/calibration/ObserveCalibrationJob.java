package app.calibration;

import com.alridex.driftguard.MainActivity;

import a.KotlinIntrinsics;
import a4.SuspendLambda;
import g4.CoroutineAction;
import Y3.Continuation;
import W3.Unit;
import q4.CalibrationSource;
import q4.CalibrationLauncher;

/**
 * Two-argument suspend block. Each invoke builds a fresh instance bound to the same session.
 */
public final class ObserveCalibrationJob extends SuspendLambda implements CoroutineAction {
    public final CalibrationSession controller;

    public ObserveCalibrationJob(CalibrationSession calibrationSession, Continuation continuation) {
        super(2, continuation);
        this.controller = calibrationSession;
    }

    @Override
    public final Continuation a(Continuation continuation, Object obj) {
        return new ObserveCalibrationJob(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ObserveCalibrationJob) a((Continuation) obj2, (CalibrationSource) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        KotlinIntrinsics.throwOnFailure(obj);
        // mainActivity must hold a MainActivity, or the cast throws ClassCastException.
        MainActivity mainActivity = (MainActivity) this.controller.mainActivity;
        // runOnUiThread runs this at once on the UI thread and otherwise queues it, so it may
        // finish after the launch below.
        mainActivity.runOnUiThread(new MainTaskRunnable(mainActivity, 4));
        androidx.lifecycle.o_2 o2 = androidx.lifecycle.L_2.e(mainActivity);
        CountdownTask countdownTask = new CountdownTask(mainActivity, null);
        CalibrationLauncher.launch(o2, mainActivity.calibrationHandler, countdownTask, 2);
        return Unit.INSTANCE;
    }
}

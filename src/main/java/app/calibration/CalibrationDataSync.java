/*
 * Runs as a one-shot coroutine body. invoke builds a fresh copy through create with the same four
 * captured values and runs invokeSuspend once. invokeSuspend has no suspension point, so the whole
 * block finishes in that single call. The write is wrapped so any exception becomes a log line
 * instead of failing the coroutine. The refresh job is launched on both paths, so the UI is
 * released whether or not the controller accepted the data.
 */
package app.calibration;

import android.graphics.Color;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Writes 24 calibration bytes (a user file or the factory backup) to the controller, logs the
 * result, then hands over on Main like the other finished blocks (UI refresh).
 *
 * The write is one feature report 0x82, the DualSense calibration report that StickCenteringTask's
 * steps use: buffer = [0x82, b0 .. b23], sendFeatureReport with len 24 (a shorter file is
 * zero-padded, a longer one cut). The calibration read (0x80 command, then 0x81) returns these
 * bytes at 4..27.
 * holder and fromFile are carried as applyCalibration passes them (fromFile: true for a user
 * file, false for the factory backup); the single write needs neither.
 */
public final class CalibrationDataSync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControllerDiagnostics controller;
    public final Ref.ObjectRef holder;
    public final byte[] calibrationBytes;
    public final boolean fromFile;

    public CalibrationDataSync(ControllerDiagnostics controller, Ref.ObjectRef holder, byte[] calibrationBytes, boolean fromFile, Continuation continuation) {
        super(2, continuation);
        this.controller = controller;
        this.holder = holder;
        this.calibrationBytes = calibrationBytes;
        this.fromFile = fromFile;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The scope value is dropped; only the captured fields and the new completion carry over.
        return new CalibrationDataSync(controller, holder, calibrationBytes, fromFile, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((CalibrationDataSync) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, so no write is attempted in that
        // case.
        ResultKt.throwOnFailure(result);
        try {
            controller.hidDevice.sendFeatureReport(calibrationBytes, 0x82, 24);
            controller.logColored(Color.WHITE, "Data write completed successfully.");
        } catch (Exception e) {
            controller.logColored(Color.WHITE, "Calibration failed due to write errors.");
        }
        // Launched, not awaited: this block returns Unit before the refresh runs on the main
        // thread.
        BuildersKt.launch(controller.lifecycleScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ActivityRefreshJob(controller, null));
        return Unit.INSTANCE;
    }
}

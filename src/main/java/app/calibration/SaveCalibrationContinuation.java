package app.calibration;

import core.Unit;
import coroutines.Continuation;
import runtime.KotlinIntrinsics;
import lambdas.ContinuationImpl;
import functions.CoroutineAction;
import scopes.CalibrationSource;

/**
 * Carries the settings for the callback. create reuses the same settings object for every new
 * instance.
 */
public final class SaveCalibrationContinuation extends ContinuationImpl implements CoroutineAction {
    public final CalibrationCallback owner;
    public final CalibrationData settings;

    public SaveCalibrationContinuation(CalibrationCallback calibrationCallback, CalibrationData calibrationData, Continuation continuation) {
        super(2, continuation);
        this.owner = calibrationCallback;
        this.settings = calibrationData;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new SaveCalibrationContinuation(owner, settings, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CalibrationSource calibrationSource = (CalibrationSource) obj;
        // The source argument is dropped; only owner and settings carry over into the new
        // instance.
        SaveCalibrationContinuation p = (SaveCalibrationContinuation) create((Continuation) continuation, calibrationSource);
        Unit unit = Unit.INSTANCE;
        p.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        KotlinIntrinsics.checkNotNull(obj);
        // This is the only one of these callback bodies that hands real data to the handler
        // instead of null.
        this.owner.handle(this.settings);
        return Unit.INSTANCE;
    }
}

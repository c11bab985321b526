/*
 * Main-thread coroutine step for a failed telemetry read. After checking its resume result, it
 * logs a red message asking the user to update firmware, then ends the operation through
 * postUiUpdate.
 */
package app.calibration;

import android.graphics.Color;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class TelemetryErrorHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Shared diagnostics object used both for logging and for reaching the activity.
     */
    public final ControllerDiagnostics diagnostics;

    public TelemetryErrorHandler(ControllerDiagnostics controllerDiagnostics, Continuation resumeHandle) {
        super(2, resumeHandle);
        this.diagnostics = controllerDiagnostics;
    }

    @Override
    public final Continuation create(Object obj, Continuation resumeHandle) {
        // Each start gets a new instance carrying the same diagnostics and the given continuation.
        return new TelemetryErrorHandler(this.diagnostics, resumeHandle);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope source = (CoroutineScope) obj;
        // invoke runs the body straight away with Unit, so the message is written before it
        // returns.
        TelemetryErrorHandler telemetryErrorHandler = (TelemetryErrorHandler) create(source, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        telemetryErrorHandler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure result is rethrown here, so neither the message nor the update takes place.
        ResultKt.throwOnFailure(obj);
        ControllerDiagnostics controllerDiagnostics = this.diagnostics;
        // Logged before the operation ends, so the message is in place even if postUiUpdate
        // throws.
        controllerDiagnostics.logColored(Color.RED, "Error retrieving telemetry data, please try updating the firmware.");
        controllerDiagnostics.mainActivity.postUiUpdate();
        return Unit.INSTANCE;
    }
}

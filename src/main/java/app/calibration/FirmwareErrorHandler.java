/*
 * Main-thread follow-up that DeviceInfoLoader launches when reading or decoding device data
 * throws. After checking its resume result, it writes a red error line to the diagnostics log and
 * then ends the operation through postUiUpdate.
 */
package app.calibration;

import android.graphics.Color;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class FirmwareErrorHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Shared diagnostics object used for both the log line and the activity update.
     */
    public final ControllerDiagnostics diagnostics;

    public FirmwareErrorHandler(ControllerDiagnostics controllerDiagnostics, Continuation resumeHandle) {
        super(2, resumeHandle);
        this.diagnostics = controllerDiagnostics;
    }

    @Override
    public final Continuation create(Object obj, Continuation resumeHandle) {
        // Each start makes a new instance with the same diagnostics and the given continuation.
        return new FirmwareErrorHandler(this.diagnostics, resumeHandle);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope source = (CoroutineScope) obj;
        // invoke runs the body immediately with Unit, so the message and update happen before it
        // returns.
        FirmwareErrorHandler firmwareErrorHandler = (FirmwareErrorHandler) create(source, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        firmwareErrorHandler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure result is rethrown here, so neither the message nor the update happens.
        ResultKt.throwOnFailure(obj);
        ControllerDiagnostics controllerDiagnostics = this.diagnostics;
        // The message is logged before the operation is ended, so it appears even if
        // postUiUpdate throws.
        controllerDiagnostics.logColored(Color.RED, "Error retrieving firmware data.");
        controllerDiagnostics.mainActivity.postUiUpdate();
        return Unit.INSTANCE;
    }
}

/*
 * Coroutine step that hands control back to the activity by calling postUiUpdate on the main
 * activity held in the shared ControllerDiagnostics, after checking it was resumed without a
 * failure.
 */
package app.calibration;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine block that only ends the current operation on the activity.
 */
public final class DeviceCompletion extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Shared diagnostics object through which the activity is reached.
     */
    public final ControllerDiagnostics diagnostics;

    public DeviceCompletion(ControllerDiagnostics controllerDiagnostics, Continuation resumeHandle) {
        super(2, resumeHandle);
        this.diagnostics = controllerDiagnostics;
    }

    @Override
    public final Continuation create(Object obj, Continuation resumeHandle) {
        // Each start creates a new instance tied to the same diagnostics and to the given
        // continuation.
        return new DeviceCompletion(this.diagnostics, resumeHandle);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope source = (CoroutineScope) obj;
        // invoke runs the body at once on the caller's thread with Unit as its input, so it
        // completes before returning.
        DeviceCompletion deviceCompletion = (DeviceCompletion) create(source, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        deviceCompletion.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure result is rethrown, and postUiUpdate is then skipped.
        ResultKt.throwOnFailure(obj);
        this.diagnostics.mainActivity.postUiUpdate();
        return Unit.INSTANCE;
    }
}

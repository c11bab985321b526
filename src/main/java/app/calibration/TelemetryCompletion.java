/*
 * Coroutine step that checks its resume result and then calls postUiUpdate on the activity reached
 * through the shared ControllerDiagnostics.
 */
package app.calibration;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine block whose only job is to tell the activity the current operation has finished.
 */
public final class TelemetryCompletion extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Shared diagnostics object whose mainActivity receives the update.
     */
    public final ControllerDiagnostics diagnostics;

    public TelemetryCompletion(ControllerDiagnostics controllerDiagnostics, Continuation resumeHandle) {
        super(2, resumeHandle);
        this.diagnostics = controllerDiagnostics;
    }

    @Override
    public final Continuation create(Object obj, Continuation resumeHandle) {
        // A new instance is built per start, bound to the same diagnostics and to the caller's
        // continuation.
        return new TelemetryCompletion(this.diagnostics, resumeHandle);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope source = (CoroutineScope) obj;
        // invoke runs the body at once with Unit on the caller's thread, without suspending.
        TelemetryCompletion telemetryCompletion = (TelemetryCompletion) create(source, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        telemetryCompletion.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure result is rethrown here, and postUiUpdate is then skipped.
        ResultKt.throwOnFailure(obj);
        this.diagnostics.mainActivity.postUiUpdate();
        return Unit.INSTANCE;
    }
}

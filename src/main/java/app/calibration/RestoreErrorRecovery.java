/*
 * Coroutine block that, when launched, only asks the owner's MainActivity to post a UI update; it
 * never suspends.
 */
package app.calibration;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RestoreErrorRecovery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControllerDiagnostics owner;

    public RestoreErrorRecovery(ControllerDiagnostics owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    /**
     * Returns a new instance for the given continuation that shares this owner.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RestoreErrorRecovery(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope receiver = (CoroutineScope) obj;
        // Creates the per-call instance and runs its body immediately, returning Unit.
        return ((RestoreErrorRecovery) create(receiver, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Refreshes the UI through the owner.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed result passed in is rethrown before any UI work is done.
        ResultKt.throwOnFailure(obj);
        // Reaches the activity through owner.mainActivity, which must be set by the time this
        // block runs.
        this.owner.mainActivity.postUiUpdate();
        return Unit.INSTANCE;
    }
}

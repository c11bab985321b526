/*
 * Serves as the coroutine exception handler for calibration jobs. When a launched coroutine fails,
 * handleException writes two empty error entries under the "HID" Timber tag, and both branches
 * chosen by kind produce that same output.
 */
package app.calibration;

import timber.log.Timber;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CalibrationErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final int kind;

    /**
     * kind selects the branch in handleException; any value other than 0 takes the default branch.
     */
    public CalibrationErrorHandler(CoroutineContext.Key coroutineContext, int i) {
        // The key is handed to the base element so the handler can be placed in a coroutine
        // context.
        super(coroutineContext);
        this.kind = i;
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable th) {
        switch (kind) {
            case 0:
                Timber.tag("HID");
                Timber.e("");
                Timber.tag("HID");
                Timber.e("");
                return;
            default:
                Timber.tag("HID");
                Timber.e("");
                Timber.tag("HID");
                Timber.e("");
                return;
        }
    }
}

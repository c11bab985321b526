package app.calibration;

import java.util.Objects;

import logging.AppLog;
import logger.Logger;
import coroutines.AbstractCoroutine;
import coroutines.CoroutineContext;
import scopes.ErrorCallback;

/**
 * Error sink for calibration coroutines. Both branches log the throwable and its localized message
 * under the HID tag.
 */
public final class CalibrationErrorHandler extends AbstractCoroutine implements ErrorCallback {
    public final int kind;


    /**
     * kind selects the branch in onError; any value other than 0 takes the default branch.
     */
    public CalibrationErrorHandler(CoroutineContext coroutineContext, int i) {
        super(coroutineContext);
        this.kind = i;
    }


    @Override
    public final void onError(Throwable th) {
        switch (kind) {
            case 0:
                AppLog.logger.setTag("HID");
                Objects.toString(th);
                Logger.error();
                AppLog.logger.setTag("HID");
                th.getLocalizedMessage();
                Logger.error();
                return;
            default:
                AppLog.logger.setTag("HID");
                Objects.toString(th);
                Logger.error();
                AppLog.logger.setTag("HID");
                th.getLocalizedMessage();
                Logger.error();
                return;
        }
    }
}

package app.calibration;

import com.alridex.driftguard.MainActivity;

import consentui.FormDismissListener;
import events.CalibrationEvent;
import logging.Logger;
import logs.AppLog;

public final class ResultCallback implements FormDismissListener {
    @Override
    public final void onFormDismissed(CalibrationEvent calibrationEvent) {
        int ignored = MainActivity.defaultZero;
        // Only a non-null event is logged, and the log call gets no arguments.
        if (calibrationEvent != null) {
            Logger logger = AppLog.logger;
            Object[] args = new Object[0];
            logger.getClass();
            Logger.debug(args);
        }
    }
}

package app.calibration;

import events.CalibrationEvent;
import listeners.UpdateListener;

/**
 * Forwards every calibration event to the billing callbacks' consent handler, unchanged and
 * unfiltered.
 */
public final class CalibrationEventAdapter implements UpdateListener {
    public final BillingCallbacks target;

    public CalibrationEventAdapter(BillingCallbacks billingCallbacks) {
        this.target = billingCallbacks;
    }

    @Override
    public final void onEvent(CalibrationEvent calibrationEvent) {
        this.target.handleConsent(calibrationEvent);
    }
}

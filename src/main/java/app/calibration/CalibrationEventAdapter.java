package app.calibration;

import com.google.android.ump.FormError;
import com.google.android.ump.ConsentInformation;

/**
 * Forwards every calibration event to the billing callbacks' consent handler, unchanged and
 * unfiltered.
 */
public final class CalibrationEventAdapter implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final BillingCallbacks target;

    public CalibrationEventAdapter(BillingCallbacks billingCallbacks) {
        this.target = billingCallbacks;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError calibrationEvent) {
        this.target.consentGatheringComplete(calibrationEvent);
    }
}

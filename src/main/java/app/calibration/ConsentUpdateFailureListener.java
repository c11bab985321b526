/*
 * Bridges the UMP consent-info update failure callback to
 * BillingCallbacks.consentGatheringComplete, using that completion handler as the failure path.
 */
package app.calibration;

import com.google.android.ump.FormError;
import com.google.android.ump.ConsentInformation;

/**
 * Forwards every consent-update failure to the billing callbacks' consent handler, unchanged and
 * unfiltered.
 */
public final class ConsentUpdateFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    /**
     * Set once at construction; every failure goes to this one instance.
     */
    public final BillingCallbacks target;

    public ConsentUpdateFailureListener(BillingCallbacks billingCallbacks) {
        this.target = billingCallbacks;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        this.target.consentGatheringComplete(formError);
    }
}

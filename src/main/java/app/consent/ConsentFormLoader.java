/*
 * Links the two steps of consent gathering with the User Messaging Platform. Success of the
 * consent-info update starts the form flow, and dismissal of the form forwards its result to
 * onConsentGathered.
 */
package app.consent;

import app.calibration.GoogleMobileAdsConsentManager;
import com.alridex.driftguard.MainActivity;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Once the consent information is updated, loads and shows the consent form if one is required,
 * then hands the form's result (null or a FormError) to the consent-gathered callback.
 */
public final class ConsentFormLoader implements ConsentInformation.OnConsentInfoUpdateSuccessListener, ConsentForm.OnConsentFormDismissedListener {
    public final MainActivity activity;
    public final int kind;
    public final GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener onConsentGathered;

    public ConsentFormLoader(MainActivity activity, int kind, GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener onConsentGathered) {
        this.activity = activity;
        this.kind = kind;
        this.onConsentGathered = onConsentGathered;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        // Passes this object as the dismissal listener, so every outcome of the form flow reaches
        // onConsentGathered through onConsentFormDismissed.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this.activity, this);
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        // formError is forwarded unchanged; this class neither inspects nor retries it.
        this.onConsentGathered.consentGatheringComplete(formError);
    }
}

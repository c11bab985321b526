/*
 * Stateless dismissal callback for a UMP consent form; dismissing the form changes no app state
 * here.
 */
package app.calibration;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import timber.log.Timber;

public final class PrivacyOptionsDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public final void onConsentFormDismissed(FormError formError) {
        // Only a non-null event is logged, and the log call gets no arguments.
        if (formError != null) {
            Timber.d("");
        }
    }
}

package app.calibration;

import com.alridex.driftguard.MainActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import timber.log.Timber;

public final class ResultCallback implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public final void onConsentFormDismissed(FormError calibrationEvent) {
        int ignored = MainActivity.defaultZero;
        // Only a non-null event is logged, and the log call gets no arguments.
        if (calibrationEvent != null) {
            Timber.d("");
        }
    }
}

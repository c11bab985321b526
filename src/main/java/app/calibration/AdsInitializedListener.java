/*
 * Stateless Mobile Ads initialization callback whose only effect is one debug log line.
 */
package app.calibration;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import timber.log.Timber;

/**
 * Mobile Ads initialization callback: only logs the status it gets.
 */
public final class AdsInitializedListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        // String.valueOf turns a null status into the text "null" instead of throwing.
        Timber.d(String.valueOf(initializationStatus));
    }
}

/*
 * Loads the banner and interstitial ads on the first completed layout pass, but only when consent
 * allows ad requests.
 */
package app.calibration;

import android.view.ViewTreeObserver;

import com.alridex.driftguard.MainActivity;

public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;

    public LayoutReadyListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        MainActivity mainActivity = this.activity;
        // getAndSet(true) returns the old value, so only the first layout pass gets past this
        // point. If consent forbids ads on that pass, later passes do not try again.
        if (mainActivity.adContainerLaidOut.getAndSet(true)) {
            return;
        }
        GoogleMobileAdsConsentManager consentManager = mainActivity.googleMobileAdsConsentManager;
        if (consentManager == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("googleMobileAdsConsentManager");
            throw null;
        }
        if (((com.google.android.ump.ConsentInformation) consentManager.consentInformation).canRequestAds()) {
            mainActivity.loadBannerAd();
            mainActivity.loadInterstitialAd();
        }
    }
}

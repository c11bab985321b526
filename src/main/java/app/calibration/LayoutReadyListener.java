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
        if (mainActivity.bannerPending.getAndSet(true)) {
            return;
        }
        ConsentManagerHolder consentManagerHolder = mainActivity.consentManager;
        if (consentManagerHolder == null) {
            h4.h_2.h("googleMobileAdsConsentManager");
            throw null;
        }
        if (((X1.P_2) consentManagerHolder.consentInformation).a()) {
            mainActivity.loadBannerAd();
            mainActivity.showInterstitialAd();
        }
    }
}

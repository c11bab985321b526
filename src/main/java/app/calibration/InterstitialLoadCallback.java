package app.calibration;

import android.os.RemoteException;

import adbinder.AdBinder;
import adbinder.ContentCallbackBridge;
import adcore.LoadError;
import adlog.AdLogger;
import com.google.android.gms.internal.ads.ja;
import com.alridex.driftguard.MainActivity;
import interstitial.AdLoadCallback;
import interstitial.FullscreenAd;
import jvmsupport.NullChecks;
import logging.Logger;
import logs.AppLog;

/**
 * Keeps the activity's interstitial fields in step with load results and attaches a
 * FullScreenCallback to each loaded ad.
 */
public final class InterstitialLoadCallback extends AdLoadCallback {

    public final MainActivity activity;

    public InterstitialLoadCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAdFailedToLoad(LoadError loadError) {
        // Only the ad is cleared. interstitialLoaded keeps its current value.
        this.activity.interstitialAd = null;
        AppLog.logger.tag("ADS ");
        Logger.info(loadError);
    }

    @Override
    public final void onAdLoaded(Object obj) {
        FullscreenAd interstitialAd = (FullscreenAd) obj;
        NullChecks.requireParameter(interstitialAd, "interstitialAd");
        MainActivity mainActivity = this.activity;
        mainActivity.interstitialLoaded = true;
        mainActivity.interstitialAd = interstitialAd;
        AppLog.logger.tag("ADS ");
        Logger.info(new Object[0]);
        // Reads back the field set just above, so it is non-null here.
        FullscreenAd interstitialAd2 = mainActivity.interstitialAd;
        NullChecks.requireNonNull(interstitialAd2);
        FullScreenCallback fullScreenCallback = new FullScreenCallback(mainActivity);
        ja loadedAd = (ja) interstitialAd2;
        try {
            AdBinder binder = loadedAd.c;
            // With no binder the ad is kept but gets no callback, so its close and open events are
            // not seen.
            if (binder != null) {
                binder.setContentCallback(new ContentCallbackBridge(fullScreenCallback));
            }
        } catch (RemoteException e5) {
            // The failure is only logged. The ad stays stored and interstitialLoaded stays true.
            AdLogger.warning("#007 Could not call remote method.", e5);
        }
    }
}

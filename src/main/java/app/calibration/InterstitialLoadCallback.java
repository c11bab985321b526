/*
 * Load callback for the activity's interstitial. On success it sets the loaded flag, stores the ad
 * and attaches a FullScreenCallback in activity mode, so that showing and dismissing update the
 * same fields and dismissal starts the next load.
 */
package app.calibration;

import android.os.RemoteException;

import com.google.android.gms.ads.LoadAdError;
import adlog.AdLogger;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.alridex.driftguard.MainActivity;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final MainActivity activity;

    public InterstitialLoadCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadError) {
        // Only the ad is cleared. interstitialAdLoaded keeps its current value.
        this.activity.interstitialAd = null;
        Timber.tag("ADS ");
        // The error is logged in its string form under the "ADS " tag.
        Timber.i(String.valueOf(loadError));
    }

    @Override
    public final void onAdLoaded(InterstitialAd ad) {
        InterstitialAd interstitialAd = (InterstitialAd) ad;
        Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
        MainActivity mainActivity = this.activity;
        mainActivity.interstitialAdLoaded = true;
        mainActivity.interstitialAd = interstitialAd;
        Timber.tag("ADS ");
        Timber.i("");
        InterstitialAd loadedAd = mainActivity.interstitialAd;
        // The ad is read back from the field, and checkNotNull throws if that field is null at
        // this point.
        Intrinsics.checkNotNull(loadedAd);
        FullScreenCallback fullScreenCallback = new FullScreenCallback(mainActivity);
        // The callback is attached only after the ad is stored, which ties its show and dismiss
        // events to the activity's fields.
        loadedAd.setFullScreenContentCallback(fullScreenCallback);
    }
}

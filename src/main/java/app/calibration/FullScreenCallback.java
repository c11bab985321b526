/*
 * Reacts to full-screen ad lifecycle events. For the activity's own interstitial, it resets the
 * loaded state when the ad shows and loads a replacement after dismissal. In the mediation role,
 * it checks it is on the main thread, logs and forwards the event, and logs any RemoteException
 * instead of throwing.
 */
package app.calibration;

import android.os.RemoteException;

import com.google.android.gms.ads.FullScreenContentCallback;
import adlog.AdLogger;
import com.google.android.gms.ads.AdError;
import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.internal.ads.Wq;
import com.google.android.gms.internal.ads.Xa;
import com.alridex.driftguard.MainActivity;
import timber.log.Timber;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.common.internal.Preconditions;

/**
 * One class with two roles picked by the constructor. kind 0 tracks MainActivity's own
 * interstitial, and 1 forwards close and open events to a mediation listener held in target.
 */
public final class FullScreenCallback extends FullScreenContentCallback {
    /**
     * Set only by the constructors: 0 by the activity one, 1 by the mediation one.
     */
    public final int kind;
    public final Object target;

    /**
     * The adapter argument is not kept; only the listener is stored.
     */
    public FullScreenCallback(AbstractAdViewAdapter abstractAdViewAdapter, MediationInterstitialListener listener) {
        this.kind = 1;
        this.target = listener;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // Every kind other than 0 takes the mediation path.
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // The flag is cleared before loadInterstitialAd runs again.
                mainActivity.interstitialAdLoaded = false;
                Timber.tag("AD_CALLBACK");
                Timber.i("");
                // A replacement ad is requested as soon as the current one is dismissed.
                mainActivity.loadInterstitialAd();
                return;
            default:
                // In kind 1, target must be a Wq, or this cast throws ClassCastException.
                Wq wq = (Wq) ((MediationInterstitialListener) this.target);
                // getClass throws NullPointerException if the listener is null, before anything is
                // forwarded.
                wq.getClass();
                // Throws if the callback arrives off the main UI thread.
                Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
                AdLogger.debug("Adapter called onAdClosed.");
                try {
                    ((Xa) wq.q).c();
                    return;
                } catch (RemoteException e5) {
                    AdLogger.warning("#007 Could not call remote method.", e5);
                    return;
                }
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError errorInfo) {
        // Only kind 0 reacts to a failure, and only by logging it.
        switch (this.kind) {
            case 0:
                Timber.tag("AD_CALLBACK");
                Timber.i("");
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // Once the ad shows, both its reference and the flag are cleared, so code that
                // checks them sees no ad until the next onAdLoaded.
                mainActivity.interstitialAd = null;
                mainActivity.interstitialAdLoaded = false;
                Timber.tag("AD_CALLBACK");
                Timber.i("");
                return;
            default:
                // Same Wq cast and thread check as for dismissal, but the opened event is
                // forwarded.
                Wq wq = (Wq) ((MediationInterstitialListener) this.target);
                wq.getClass();
                Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
                AdLogger.debug("Adapter called onAdOpened.");
                try {
                    ((Xa) wq.q).t();
                    return;
                } catch (RemoteException e5) {
                    AdLogger.warning("#007 Could not call remote method.", e5);
                    return;
                }
        }
    }

    /**
     * Activity role: kind 0 with the activity as target; InterstitialLoadCallback attaches one of
     * these to each ad it loads.
     */
    public FullScreenCallback(MainActivity mainActivity) {
        this.kind = 0;
        this.target = mainActivity;
    }
}

// Stand-in for com.google.android.gms.internal.ads.Wq, an obfuscated Google Mobile Ads SDK internal
// class (not served; a mediation interstitial listener, FullScreenCallback mode 1) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.mediation.MediationInterstitialListener;

public class Wq implements MediationInterstitialListener {
    public Object q;
}

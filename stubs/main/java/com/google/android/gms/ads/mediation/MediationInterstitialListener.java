// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.MediationInterstitialListener
// (FullScreenCallback's merged SDK branch only casts to it).
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialListener {
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: an empty ViewGroup that keeps
// its unit id; no network, so a load shows nothing in it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public final class AdView extends ViewGroup {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /** Kotlin's `adView.adUnitId = ...` (MainActivity) needs the getter beside the setter. */
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Does nothing here, whereas the real AdView requests an ad over the network.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}

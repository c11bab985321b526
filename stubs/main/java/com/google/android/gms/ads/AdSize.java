// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: only the anchored adaptive
// banner size the app asks for.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // This stub ignores the width, whereas the real SDK sizes the banner from it.
        return new AdSize();
    }
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: only the anchored adaptive
// banner size the app asks for (the width it gives, in dp, and a fixed 50 dp height).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}

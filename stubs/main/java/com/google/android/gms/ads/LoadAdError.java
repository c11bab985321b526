// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    /** The error code the stand-in loads end with: no ad was returned (there is no network). */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}

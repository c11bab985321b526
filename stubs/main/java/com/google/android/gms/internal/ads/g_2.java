// Stand-in for com.google.android.gms.internal.ads.g_2, an obfuscated Google Mobile Ads SDK internal
// class (not served; a callback holder, ActionRunnable default kind) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

public class g_2 {
    public Object c;
}

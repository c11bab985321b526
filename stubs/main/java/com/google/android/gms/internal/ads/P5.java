// Stand-in for com.google.android.gms.internal.ads.P5, an obfuscated Google Mobile Ads SDK internal
// class (not served; a broadcast target, MultiplexReceiver kind 4) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

public interface P5 {
    void c(int reason);
}

// Stand-in for com.google.android.gms.internal.ads.p5, an obfuscated Google Mobile Ads SDK internal
// class (not served; a broadcast target, MultiplexReceiver kind 3) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

public interface p5 {
    void c();
}

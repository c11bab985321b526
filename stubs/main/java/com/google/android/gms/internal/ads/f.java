// Stand-in for com.google.android.gms.internal.ads.f, an obfuscated Google Mobile Ads SDK internal
// class (not served; an event of the embedded media player, MultiplexReceiver kind 6) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

public final class f {
    public f(int type) {
    }
}

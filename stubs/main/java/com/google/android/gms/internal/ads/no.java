// Stand-in for com.google.android.gms.internal.ads.no, an obfuscated Google Mobile Ads SDK internal
// class (not served; an embedded media player listener, MultiplexReceiver kind 6) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

public interface no {
    void b(f event);
}

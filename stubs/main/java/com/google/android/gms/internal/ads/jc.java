// Stand-in for com.google.android.gms.internal.ads.jc, an obfuscated Google Mobile Ads SDK internal
// class (not served; an embedded media player audio-capabilities receiver, MultiplexReceiver kind 7) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

public abstract class jc {
    public Nm x;
    public nu w;

    public abstract void i(hF capabilities);
}

// Stand-in for com.google.android.gms.internal.ads.Xm, an obfuscated Google Mobile Ads SDK internal
// class (not served; a broadcast target with an executor, MultiplexReceiver kind 5) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public class Xm {
    public Executor a;
}

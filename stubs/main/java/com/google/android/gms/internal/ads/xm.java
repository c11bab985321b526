// Stand-in for com.google.android.gms.internal.ads.xm, an obfuscated Google Mobile Ads SDK internal
// class (not served; a runnable, MultiplexReceiver kind 5; running it does nothing) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class xm implements Runnable {
    public xm(BroadcastReceiver receiver, int kind, Context context) {
    }

    @Override
    public void run() {
    }
}

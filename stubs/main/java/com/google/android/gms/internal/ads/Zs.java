// Stand-in for com.google.android.gms.internal.ads.Zs, an obfuscated Google Mobile Ads SDK internal
// class (not served; a broadcast multiplexer, MultiplexReceiver kind 9) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.WeakHashMap;

public class Zs {
    public final WeakHashMap<BroadcastReceiver, IntentFilter> s = new WeakHashMap<>();
}

// Stand-in for com.google.android.gms.internal.ads.nu, an obfuscated Google Mobile Ads SDK internal
// class (not served; embedded media player routed-device info, MultiplexReceiver kind 7) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

public class nu {
}

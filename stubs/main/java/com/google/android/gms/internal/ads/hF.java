// Stand-in for com.google.android.gms.internal.ads.hF, an obfuscated Google Mobile Ads SDK internal
// class (not served; embedded media player audio capabilities, MultiplexReceiver kind 7) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.Intent;

public class hF {
    public static hF c(Context context, Intent intent, Nm attributes, nu routedDevice) {
        return new hF();
    }
}

// Stand-in for an obfuscated measurement SDK flag accessor (play-services-measurement, not served)
// called by MultiplexReceiver kind 2; called members only.
package com.google.android.gms.internal.measurement;

public final class O3_2 {
    private O3_2() {}

    public static void a() {
    }
}

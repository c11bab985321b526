// Stand-in for com.google.android.gms.internal.ads.Xa, an obfuscated Google Mobile Ads SDK internal
// class (not served; the mediation adapter listener binder, FullScreenCallback mode 1) that only a merged library branch of the app names; called members only.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface Xa {
    void c() throws RemoteException;

    void t() throws RemoteException;
}

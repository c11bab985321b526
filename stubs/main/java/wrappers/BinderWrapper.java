// Stand-in for play-services-basement's reply unwrapping (internal, not public API) used by
// ipc/calibration/RemoteCalibrationProxyA/B: reads the IObjectWrapper binder and recycles the reply.
package wrappers;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BinderWrapper {
    private BinderWrapper() {}

    public static IObjectWrapper wrap(Parcel reply) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }
}

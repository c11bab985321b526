/*
 * Acts as a Binder proxy for registering and removing a listener on a remote service. Both methods
 * write the parent binder, device string, port int and callback binder in that order. Each sends
 * the parcel through RemoteProxyBase.transact, with code 2 for setListener or 3 for
 * removeListener, and wraps the reply parcel as an IObjectWrapper. Both declare RemoteException
 * for the caller to handle.
 */
package ipc.calibration;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import remote.RemoteProxyBase;
import parcels.ParcelWriter;
import wrappers.BinderWrapper;

public final class RemoteCalibrationProxyB extends RemoteProxyBase {

    public final IObjectWrapper setListener(IObjectWrapper parent, String device, int port, IObjectWrapper callback) throws RemoteException {
        Parcel req = obtainParcel();
        ParcelWriter.writeBinder(req,parent);
        req.writeString(device);
        req.writeInt(port);
        ParcelWriter.writeBinder(req, callback);
        Parcel rep = transact(req,2);
        return BinderWrapper.wrap(rep);
    }

    public final IObjectWrapper removeListener(IObjectWrapper parent, String device, int port, IObjectWrapper callback) throws RemoteException {
        Parcel req = obtainParcel();
        ParcelWriter.writeBinder(req,parent);
        req.writeString(device);
        req.writeInt(port);
        ParcelWriter.writeBinder(req,callback);
        Parcel rep = transact(req,3);
        return BinderWrapper.wrap(rep);
    }

    public RemoteCalibrationProxyB(IBinder ctx, String tag, int localFlag) {
        super(ctx,tag,localFlag);
    }
}

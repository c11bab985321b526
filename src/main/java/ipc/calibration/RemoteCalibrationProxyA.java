/*
 * Acts as a client-side Binder proxy for a remote calibration interface. Each method obtains a
 * parcel from RemoteProxyBase, writes its arguments, sends it with transact under a fixed code,
 * and wraps the reply into an IObjectWrapper through BinderWrapper. The codes are 2 for
 * attachDevice, 8 for the callback variant and 4 for detachDevice. Arguments go in as binder,
 * string and int, plus a trailing binder in the callback variant, and the remote side must read
 * them in that same order.
 */
package ipc.calibration;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import remote.RemoteProxyBase;
import parcels.ParcelWriter;
import wrappers.BinderWrapper;

public final class RemoteCalibrationProxyA extends RemoteProxyBase {

    public final IObjectWrapper attachDevice(IObjectWrapper device, String name, int id) throws RemoteException {
        Parcel req = obtainParcel();

        ParcelWriter.writeBinder(req, device);
        req.writeString(name);
        req.writeInt(id);

        Parcel rep = transact(req,2);
        return BinderWrapper.wrap(rep);
    }

    public final IObjectWrapper attachDeviceWithCallback(
        IObjectWrapper device, String name, int id, IObjectWrapper callback) throws RemoteException {
        Parcel req = obtainParcel();

        ParcelWriter.writeBinder(req,device);
        req.writeString(name);
        req.writeInt(id);
        ParcelWriter.writeBinder(req,callback);

        Parcel rep = transact(req,8);
        return BinderWrapper.wrap(rep);
    }

    public final IObjectWrapper detachDevice(IObjectWrapper device, String name, int id) throws RemoteException {
        Parcel req = obtainParcel();

        ParcelWriter.writeBinder(req,device);
        req.writeString(name);
        req.writeInt(id);

        Parcel rep = transact(req,4);
        return BinderWrapper.wrap(rep);
    }

    public RemoteCalibrationProxyA(IBinder ctx, String originAlias, int originId) {
        super(ctx,originAlias,originId);
    }
}

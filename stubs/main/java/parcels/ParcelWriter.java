// Stand-in for play-services-basement's internal parcel helper (obfuscated, not public API) used by
// ipc/calibration/RemoteCalibrationProxyA/B; called members only.
package parcels;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelWriter {
    private ParcelWriter() {}

    public static void writeBinder(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}

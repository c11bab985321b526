/*
 * Each transfer finds its controller by the connection's device name and returns -1 once the
 * controller is unplugged. Control transfers serve only HID feature reports (type 3).
 */
package standin.controller;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * STAND-IN for the USB wire, not app code: a Robolectric shadow of UsbDeviceConnection (registered
 * with {@code shadows=} in src/test/resources/robolectric.properties) that carries the app's HID
 * transfers to the {@link SimulatedController} plugged in as the connection's device:
 * <ul>
 * <li>controlTransfer 0x21/0x09 (SET_REPORT), value (type << 8) | id, buffer = [id, payload...];</li>
 * <li>controlTransfer 0xA1/0x01 (GET_REPORT): fills the buffer with the report (id first, cut to
 *   the buffer length) and returns the byte count, or -1 when the device stalls;</li>
 * <li>bulkTransfer on the IN endpoint: one input report; on the OUT endpoint: an output report.</li>
 * </ul>
 */
@Implements(UsbDeviceConnection.class)
public class ShadowControllerConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection realConnection;

    private SimulatedController controller() {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        return Controllers.find(device.getDeviceName());
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                  int timeout) {
        SimulatedController c = controller();
        if (!c.pluggedIn || (value >> 8) != 3) {
            return -1;
        }
        int id = value & 0xFF;
        if (requestType == 0x21 && request == 0x09) {
            return c.setFeature(id, Arrays.copyOfRange(buffer, 1, length)) ? length : -1;
        }
        if (requestType == 0xA1 && request == 0x01) {
            byte[] report = c.getFeature(id);
            if (report == null) {
                return -1;
            }
            int n = Math.min(length, report.length);
            System.arraycopy(report, 0, buffer, 0, n);
            return n;
        }
        return -1;
    }

    /**
     * Answers at once and ignores the timeout, whereas a real IN transfer waits for the device's
     * next report.
     */
    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        SimulatedController c = controller();
        if (!c.pluggedIn) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            byte[] report = c.inputReport();
            int n = Math.min(length, report.length);
            System.arraycopy(report, 0, buffer, 0, n);
            return n;
        }
        return c.outputReport(Arrays.copyOf(buffer, length));
    }
}

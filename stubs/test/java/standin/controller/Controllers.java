/*
 * Each plugIn registers the controller under its device name before handing the device to
 * ShadowUsbManager, so a connection opened on it can already be resolved by find. The static
 * address counter is not cleared by reset, which keeps device names unique within one JVM. unplug
 * leaves the registry entry in place. The connection still reaches the controller, and the cleared
 * pluggedIn flag makes every transfer fail.
 */
package standin.controller;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN plumbing (the host's part, not app code): plugs a {@link SimulatedController} into
 * Robolectric's UsbManager as a UsbDevice (vendor 0x054C, the model's product id, one HID interface
 * of class 3 with an interrupt IN endpoint 0x84 and an interrupt OUT endpoint 0x03) and keeps the
 * device-name → controller registry that {@link ShadowControllerConnection} looks up.
 * Call it inside a Robolectric test (or the start) before the activity scans for devices.
 */
public final class Controllers {
    private static final Map<String, SimulatedController> PLUGGED = new ConcurrentHashMap<>();
    private static int nextAddress = 1;

    private Controllers() {
    }

    /** Plugs in a controller of the named model (see {@link SimulatedController.Model#of}) with permission granted. */
    public static SimulatedController plugIn(String model) {
        return plugIn(SimulatedController.Model.of(model), true);
    }

    /** Plugs in a controller; without permission the app has to ask for it (ShadowUsbManager.grantPermission answers). */
    public static synchronized SimulatedController plugIn(SimulatedController.Model model, boolean permissionGranted) {
        SimulatedController controller = new SimulatedController(model);
        UsbEndpoint in = new UsbEndpoint(0x84, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 4);
        UsbEndpoint out = new UsbEndpoint(0x03, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 4);
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 250);
        configuration.setInterfaces(new Parcelable[]{hid});
        String name = String.format("/dev/bus/usb/001/%03d", nextAddress++);
        String serial = controller.serial();
        controller.device = new UsbDevice.Builder(name, SimulatedController.VENDOR_ID, model.productId, 0, 0, 0,
                "Sony Interactive Entertainment", model.productName, "1.00",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Default() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        PLUGGED.put(name, controller);
        usbManager().addOrUpdateUsbDevice(controller.device, permissionGranted);
        return controller;
    }

    /** Pulls the cable: the device leaves UsbManager's list and its transfers fail from now on. */
    public static void unplug(SimulatedController controller) {
        controller.pluggedIn = false;
        usbManager().removeUsbDevice(controller.device);
    }

    /** The controller behind a device name, or null for a device that is not simulated. */
    public static SimulatedController find(String deviceName) {
        return deviceName == null ? null : PLUGGED.get(deviceName);
    }

    /** Forgets every controller (the registry is static; Robolectric reuses it across tests). */
    public static void reset() {
        PLUGGED.clear();
    }

    private static ShadowUsbManager usbManager() {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        return Shadow.extract(manager);
    }
}

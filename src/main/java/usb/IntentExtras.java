/*
 * Reads the UsbDevice extra of an intent through the class-typed getParcelableExtra overload,
 * which exists from API 33.
 */
package usb;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * The API 33 typed read of the USB device extra ("device").
 */
public final class IntentExtras {
    public static UsbDevice getDevice(Intent intent) {
        return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
    }
}

/*
 * Opens the controller over USB, claims the first HID-class interface, and records its IN and OUT
 * endpoints. After that, feature reports can be sent or read and input reports polled until close
 * releases the interface.
 */
package com.alridex.driftguard;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

/**
 * The app's USB HID connection to the controller. It opens the device, claims its HID interface
 * and talks to it with HID class requests: feature reports through control transfers on endpoint
 * 0, input reports from the interrupt IN endpoint. Opening throws when the device cannot be
 * opened; the caller catches that.
 */
public final class HidConnection {
    public UsbEndpoint outEndpoint;
    public UsbDeviceConnection connection;
    private UsbInterface hidInterface;
    private UsbEndpoint inEndpoint;

    public HidConnection(Context context, UsbDevice device) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        connection = usbManager.openDevice(device);
        // Stops at the first HID-class interface; any later ones are ignored.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                hidInterface = usbInterface;
                break;
            }
        }
        // Passing true forces the claim, detaching a kernel driver bound to the interface if
        // needed.
        connection.claimInterface(hidInterface, true);
        // A HID interface has only interrupt endpoints: at most one IN and one OUT.
        for (int i = 0; i < hidInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = hidInterface.getEndpoint(i);
            // Every endpoint that is not IN is taken as OUT, and if a direction appears twice, the
            // last one wins.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = endpoint;
            } else {
                outEndpoint = endpoint;
            }
        }
    }

    /**
     * HID SET_REPORT (feature): the buffer is the report id followed by the payload, zero-padded
     * (or cut) to len bytes. A failed transfer throws, so the callers' catch blocks report it.
     */
    public void sendFeatureReport(byte[] payload, int reportId, int len) {
        // For example, payload 21, 6, 0, 11 with reportId 0x80 and len 4 gives the 5-byte buffer
        // 0x80, 21, 6, 0, 11; an empty payload with len 0 gives just the id byte.
        byte[] buffer = new byte[len + 1];
        buffer[0] = (byte) reportId;
        System.arraycopy(payload, 0, buffer, 1, Math.min(payload.length, len));
        // bmRequestType 0x21 is host-to-device, class, interface, and request 0x09 is SET_REPORT.
        // wValue puts report type 3 (feature) in the high byte, so id 0x80 gives 0x0380; wIndex is
        // the interface number and the timeout is 1000 ms.
        int sent = connection.controlTransfer(0x21, 0x09, (3 << 8) | reportId, hidInterface.getId(), buffer, buffer.length, 1000);
        if (sent < 0) {
            throw new IllegalStateException("SET_REPORT 0x" + Integer.toHexString(reportId) + " failed");
        }
    }

    /**
     * HID GET_REPORT (feature) into a buffer of len + 1 bytes; returns the bytes the device sent
     * (report id first), or an empty array when the transfer failed.
     */
    public byte[] getFeatureReport(int reportId, int len) {
        byte[] buffer = new byte[len + 1];
        int received = connection.controlTransfer(0xA1, 0x01, (3 << 8) | reportId, hidInterface.getId(), buffer, buffer.length, 1000);
        // A zero-byte reply also yields the empty array, so callers cannot tell it apart from a
        // failure.
        return received > 0 ? Arrays.copyOf(buffer, received) : new byte[0];
    }

    /** One input report from the interrupt IN endpoint; empty when none came within 100 ms. */
    public byte[] readInputReport() {
        byte[] buffer = new byte[64];
        int received = connection.bulkTransfer(inEndpoint, buffer, buffer.length, 100);
        return received > 0 ? Arrays.copyOf(buffer, received) : new byte[0];
    }

    public void close() {
        // Releases the interface before closing the connection, the reverse of the constructor's
        // open-then-claim order.
        connection.releaseInterface(hidInterface);
        connection.close();
    }
}

package com.alridex.driftguard;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.List;

import standin.controller.Controllers;
import standin.controller.SimulatedController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J15-J18: device info / telemetry readout, DS4 originality check, device setup after a permission grant. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Before
    public void setUp() {
        Controllers.reset();
        AppRun.skipWelcome();
    }

    /** J15+J16 DualSense: USB info, serial, firmware block and the 190-byte telemetry record, busy flag released. */
    @Test
    public void dualSenseReadoutShowsTheControllersFirmwareSerialAndTelemetry() {
        SimulatedController pad = Controllers.plugIn("dualsense").setSerial("E2E4SERIAL77")
                .setFirmware("Feb 29 2028", "23:59:58").setTelemetry("Total Record Count", 4242L)
                .setTelemetry("Total Active Time", 93784L).setTelemetry("USB Connect Count", 321L)
                .setTelemetry("Battery Charge PMIC Error Count", 9L).setTelemetry("Mic Push Count", 77777L);
        String t = readout(pad);
        shows(t, "Serial number: E2E4SERIAL77", "Firmware build date: Feb 29 2028", "Firmware build time: 23:59:58",
                "Parsed Telemetry Data:", "Peripheral Serial NumberE2E4SERIAL77", "Total Record Count4242",
                "Total Active Time1020304", "USB Connect Count321", "Battery Charge PMIC Error Count9",
                "Mic Push Count77777");
    }

    /** J15+J16 Edge: the 330-byte record, down to the stick module blocks at its end. */
    @Test
    public void edgeReadoutParsesTheLongRecordWithModuleBlocks() {
        SimulatedController pad = Controllers.plugIn("edge").setFirmware("Oct 01 2029", "07:08:09")
                .setTelemetry("Back Button Right Push Count", 6543L)
                .setTelemetry("Stick Module Current Right Serial Number", "MODR-7731")
                .setTelemetry("Stick Module History2 Function Button Push Count", 515L);
        String t = readout(pad);
        shows(t, "Serial number: " + pad.serial(), "Firmware build date: Oct 01 2029", "Total Record Count7",
                "Back Button Right Push Count6543", "Stick Module Current Right Serial NumberMODR-7731",
                "Stick Module History2 Function Button Push Count515");
    }

    /** J15 DS4 (and J17 at connect): the 0xA3 firmware block, busy flag released. */
    @Test
    public void ds4ReadoutShowsTheFirmwareBlock() {
        SimulatedController pad = Controllers.plugIn("ds4").setFirmware("Jan 02 2031", "01:02:03")
                .setDs4Versions(0x0123, 0x0B04, 0x0A1B, 0x0042, 0x52000);
        String t = readout(pad);
        shows(t, "Original controller detected.", "Device data requested...", "Firmware date: Jan 02 2031",
                "Firmware time: 01:02:03", "Firmware version: 0A1B.0042", "Hardware version: 2820",
                "BCD device release: 291", "Code size: 335872");
    }

    /** J17: a DS4 that does not answer 0x91 is reported non-original and the indicator says so. */
    @Test
    public void ds4WithoutOriginalityAnswerIsReportedNonOriginal() {
        Controllers.plugIn("ds4").setOriginal(false);
        MainActivity a = connect();
        String indicator = "DualShock 4 First Revision" + a.getString(R.string.connection_status_suffix_connected);
        assertTrue(AppRun.runUntil(() -> AppRun.text(a, R.id.connectionIndicator).equals(indicator), 3000));
        shows(AppRun.terminal(a), "Non-original controller detected.");
        assertFalse(AppRun.terminal(a).contains("Original controller detected."));
        assertEquals(a.getColor(R.color.unselected_stick_color), a.connectionIndicator.getCurrentTextColor());
    }

    /** J18: a status refresh that found no permission is replayed by the grant: Edge module status, output report. */
    @Test
    public void permissionGrantRunsEdgeSetupWithModuleStatusAndOutputReport() {
        SimulatedController pad = Controllers.plugIn("edge").setModuleUnlocked(0, true).setModuleUnlocked(1, false);
        MainActivity a = connect();
        usbManager().revokePermission(pad.device(), a.getPackageName());
        a.refreshDeviceStatus();
        assertTrue(a.statusPermissionPending);
        usbManager().addOrUpdateUsbDevice(pad.device(), true);
        a.sendBroadcast(new Intent("com.alridex.driftguard.USB_PERMISSION").setPackage(a.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, pad.device()));
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Right module status") && a.deviceReady, 3000));
        shows(AppRun.terminal(a), "Permission granted.", "Left module status: Unlocked", "Right module status: Locked");
        List<byte[]> out = pad.outputReports();
        assertEquals(1, out.size());
        assertEquals(50, out.get(0).length);
        assertEquals(2, out.get(0)[0]);
    }

    /** Telemetry rule: an all-zero record gives the "empty" message instead of fields, and still ends the readout. */
    @Test
    public void allZeroTelemetryIsReportedEmpty() {
        SimulatedController pad = Controllers.plugIn("dualsense");
        for (String f : new String[]{"Peripheral Serial Number", "Stick Module Current Left Serial Number",
                "Stick Module Current Right Serial Number"}) {
            pad.setTelemetry(f, "");
        }
        for (String f : new String[]{"Total Record Count", "Total Active Time", "Total Charge Time", "USB Connect Count"}) {
            pad.setTelemetry(f, 0L);
        }
        String t = readout(pad);
        shows(t, "Telemetry data is empty, please try updating the controller firmware.");
        assertFalse(t.contains("Parsed Telemetry Data:"));
    }

    /** Telemetry error path: a controller lost after the request gives TelemetryErrorHandler's line, then the refresh. */
    @Test
    public void controllerLostDuringTelemetryGivesTheErrorLine() {
        SimulatedController pad = Controllers.plugIn("dualsense");
        MainActivity a = connect();
        a.findViewById(R.id.buttonCalibrate).performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Telemetry data requested..."), 5000));
        Controllers.unplug(pad);
        assertTrue(AppRun.runUntil(() -> a.deviceReady, 5000));
        shows(AppRun.terminal(a), "Error retrieving telemetry data, please try updating the firmware.");
        assertFalse(AppRun.terminal(a).contains("Parsed Telemetry Data:"));
    }

    private static MainActivity connect() {
        MainActivity a = AppRun.launch().get();
        assertTrue("connect work done", AppRun.runUntil(() -> a.deviceReady && a.controllerSession != null, 5000));
        return a;
    }

    /** Clicks the info button and runs until the busy flag is released; checks the USB info lines. */
    private static String readout(SimulatedController pad) {
        MainActivity a = connect();
        a.findViewById(R.id.buttonCalibrate).performClick();
        assertFalse(a.deviceReady);
        assertTrue("busy flag released", AppRun.runUntil(() -> a.deviceReady, 8000));
        UsbDevice d = pad.device();
        String t = AppRun.terminal(a);
        shows(t, "Manufacturer: " + d.getManufacturerName(), "Product Name: " + d.getProductName(),
                "Device Path: " + d.getDeviceName(), String.format("VendorID - 0x%04X", d.getVendorId()),
                String.format("ProductID - 0x%04X", d.getProductId()));
        return t;
    }

    private static ShadowUsbManager usbManager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
    }

    private static void shows(String terminal, String... lines) {
        for (String line : lines) {
            assertTrue("terminal lacks <" + line + ">:\n" + terminal, terminal.contains(line));
        }
    }
}

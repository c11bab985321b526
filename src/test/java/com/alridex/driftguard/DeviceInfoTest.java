/*
 * Drives MainActivity under Robolectric against simulated controllers to check the device
 * information readout, the DS4 originality check and the setup that follows a USB permission
 * grant. Each test sets up a SimulatedController with the values it expects back, starts the app
 * through AppRun and reads the terminal text. readout clicks the info button and waits for
 * deviceReady to return. answerPrompt replays a permission grant in the order a host dialog
 * produces it, and assertSetupReportAndBackup checks that setup ran once and wrote a matching
 * calibration backup. Controllers is static, so setUp empties it before every test.
 */
package com.alridex.driftguard;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.calibration.CalibrationData;
import app.calibration.ControllerDiagnostics;
import com.google.gson.Gson;

import standin.controller.Controllers;
import standin.controller.SimulatedController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Device info / telemetry readout, DS4 originality check, device setup after a permission grant. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Before
    public void setUp() {
        // Controllers keeps its plugged-in pads across tests in the same process, so each test
        // starts from an empty bus.
        Controllers.reset();
        // Runs before any launch, so every AppRun.launch in the test sees the welcome already
        // skipped.
        AppRun.skipWelcome();
    }

    /** DualSense: USB info, serial, firmware block and the 190-byte telemetry record, busy flag released. */
    @Test
    public void dualSenseReadoutShowsTheControllersFirmwareSerialAndTelemetry() {
        // The serial and firmware strings set here come back verbatim, and the serial appears
        // twice: once in the USB block and once as Peripheral Serial Number inside the parsed
        // telemetry.
        SimulatedController pad = Controllers.plugIn("dualsense").setSerial("E2E4SERIAL77")
                .setFirmware("Feb 29 2028", "23:59:58").setTelemetry("Total Record Count", 4242L)
                .setTelemetry("Total Active Time", 93784L).setTelemetry("USB Connect Count", 321L)
                .setTelemetry("Battery Charge PMIC Error Count", 9L).setTelemetry("Mic Push Count", 77777L);
        String t = readout(pad);
        // Total Active Time is the one field whose text differs from the value set: 93784 is 1
        // day, 2 h, 3 min and 4 s (86400 + 7200 + 180 + 4), which the expected text writes as
        // 1020304.
        shows(t, "Serial number: \nE2E4SERIAL77\n", "Firmware build date: \nFeb 29 2028\n", "Firmware build time: \n23:59:58\n",
                "Parsed Telemetry Data:", "Peripheral Serial Number\nE2E4SERIAL77\n", "Total Record Count\n4242\n",
                "Total Active Time\n1020304\n", "USB Connect Count\n321\n", "Battery Charge PMIC Error Count\n9\n",
                "Mic Push Count\n77777\n");
    }

    /** Edge: the 330-byte record, down to the stick module blocks at its end. */
    @Test
    public void edgeReadoutParsesTheLongRecordWithModuleBlocks() {
        // Only three fields are set here. The Total Record Count of 7 and the serial come from the
        // simulated Edge itself, so the serial is read back through pad.serial() instead of being
        // written literally.
        SimulatedController pad = Controllers.plugIn("edge").setFirmware("Oct 01 2029", "07:08:09")
                .setTelemetry("Back Button Right Push Count", 6543L)
                .setTelemetry("Stick Module Current Right Serial Number", "MODR-7731")
                .setTelemetry("Stick Module History2 Function Button Push Count", 515L);
        String t = readout(pad);
        shows(t, "Serial number: \n" + pad.serial() + "\n", "Firmware build date: \nOct 01 2029\n", "Total Record Count\n7\n",
                "Back Button Right Push Count\n6543\n", "Stick Module Current Right Serial Number\nMODR-7731\n",
                "Stick Module History2 Function Button Push Count\n515\n");
    }

    /** DS4 (and its originality check at connect): the 0xA3 firmware block, busy flag released. */
    @Test
    public void ds4ReadoutShowsTheFirmwareBlock() {
        // Each argument reappears in the expected text: 0x0123 as BCD release 291, 0x0B04 as
        // hardware version 2820, 0x0A1B and 0x0042 in hex as 0A1B.0042, and 0x52000 as code size
        // 335872.
        SimulatedController pad = Controllers.plugIn("ds4").setFirmware("Jan 02 2031", "01:02:03")
                .setDs4Versions(0x0123, 0x0B04, 0x0A1B, 0x0042, 0x52000);
        String t = readout(pad);
        // The originality line comes from the check at connect, before readout presses the info
        // button, so one terminal holds both.
        shows(t, "Original controller detected.", "Device data requested...", "Firmware date: \nJan 02 2031\n",
                "Firmware time: \n01:02:03\n", "Firmware version: \n0A1B.0042\n", "Hardware version: \n2820\n",
                "BCD device release: \n291\n", "Code size: \n335872\n");
    }

    /** A DS4 that does not answer 0x91 is reported non-original and the indicator says so. */
    @Test
    public void ds4WithoutOriginalityAnswerIsReportedNonOriginal() {
        Controllers.plugIn("ds4").setOriginal(false);
        MainActivity a = connect();
        String indicator = "DualShock 4 First Revision (non-original) connected";
        // The indicator is compared in full, so both the model name and the non-original suffix
        // must match within 3 s.
        assertTrue(AppRun.runUntil(() -> AppRun.text(a, R.id.connectionIndicator).equals(indicator), 3000));
        shows(AppRun.terminal(a), "Non-original controller detected.");
        assertFalse(AppRun.terminal(a).contains("Original controller detected."));
        // The non-original indicator uses the unselected-stick colour from resources, so a change
        // to that colour moves this expectation with it.
        assertEquals(a.getColor(R.color.unselected_stick_color), a.connectionIndicator.getCurrentTextColor());
    }

    /** Edge: the grant of the start's permission prompt runs the setup after the resume's open and its factory backup. */
    @Test
    public void permissionGrantAtStartRunsEdgeSetupAfterTheFactoryBackup() throws IOException {
        // The Edge is plugged in without permission (false), so the first scan only asks. Module 0
        // unlocked and module 1 locked appear as the left and right status lines checked below.
        SimulatedController pad = Controllers.plugIn(SimulatedController.Model.of("edge"), false)
                .setModuleUnlocked(0, true).setModuleUnlocked(1, false);
        MainActivity a = answerPrompt(AppRun.launch(), pad);
        // One output report together with deviceReady means the grant's setup ran once and
        // finished; a second open from the resume would make the count two.
        assertTrue(AppRun.runUntil(() -> pad.outputReports().size() == 1 && a.deviceReady, 6000));
        shows(AppRun.terminal(a), "Permission granted.\n", "Left module status: Unlocked\n",
                "Right module status: Locked\n");
        assertSetupReportAndBackup(pad, a, "Calibration data saved");
    }

    /** DualSense: no module lines; a later start finds its backup and still opens and sets up once. */
    @Test
    public void permissionGrantAtStartRunsDualSenseSetupOnceOnEachStart() throws IOException {
        SimulatedController pad = Controllers.plugIn(SimulatedController.Model.of("dualsense"), false);
        ActivityController<MainActivity> first = AppRun.launch();
        MainActivity a = answerPrompt(first, pad);
        assertTrue(AppRun.runUntil(() -> pad.outputReports().size() == 1 && a.deviceReady, 6000));
        assertFalse(AppRun.terminal(a).contains("module status"));
        assertSetupReportAndBackup(pad, a, "Calibration data saved");
        // The first activity is fully torn down before the second start.
        first.pause().stop().destroy();
        // Permission is withdrawn again (false), so the second launch's scan must ask, as on a
        // real restart.
        usbManager().addOrUpdateUsbDevice(pad.device(), false);
        MainActivity later = answerPrompt(AppRun.launch(), pad);
        // Output reports accumulate on the pad, so two means the second start also sent exactly
        // one setup report.
        assertTrue(AppRun.runUntil(() -> pad.outputReports().size() == 2 && later.deviceReady, 6000));
        // The second start finds the first start's backup, so the line changes to the default-data
        // one while the file count must stay at one.
        assertSetupReportAndBackup(pad, later, "Default calibration data available.");
    }

    /** DS4: the grant's setup ends without error and the resume's originality check still runs. */
    @Test
    public void permissionGrantAtStartOfDs4KeepsTheOriginalityCheck() {
        SimulatedController pad = Controllers.plugIn(SimulatedController.Model.of("ds4"), false);
        MainActivity a = answerPrompt(AppRun.launch(), pad);
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Original controller detected.")
                && !a.statusPermissionPending && a.deviceReady, 6000));
        // A DS4 setup sends no output report, unlike the DualSense and Edge cases.
        assertTrue(pad.outputReports().isEmpty());
        // The terminal is searched case-insensitively, so any line mentioning an error fails the
        // test.
        assertFalse(AppRun.terminal(a).toLowerCase().contains("error"));
    }

    /** Telemetry rule: an all-zero record gives the "empty" message instead of fields, and still ends the readout. */
    @Test
    public void allZeroTelemetryIsReportedEmpty() {
        SimulatedController pad = Controllers.plugIn("dualsense");
        // The serial fields are cleared and the counters zeroed so no field of the record carries
        // data. The readout must still finish, which readout proves by waiting for deviceReady.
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
        // Unplugging after the request line appears means no telemetry answer can arrive, which
        // drives the error path.
        Controllers.unplug(pad);
        // deviceReady coming back shows the error path also releases the busy flag.
        assertTrue(AppRun.runUntil(() -> a.deviceReady, 5000));
        shows(AppRun.terminal(a), "Error retrieving telemetry data, please try updating the firmware.");
        assertFalse(AppRun.terminal(a).contains("Parsed Telemetry Data:"));
    }

    /**
     * Waits up to 5 s for the connect-time work. deviceReady alone is not enough: the session must
     * also exist before a test clicks buttons.
     */
    private static MainActivity connect() {
        MainActivity a = AppRun.launch().get();
        assertTrue("connect work done", AppRun.runUntil(() -> a.deviceReady && a.controllerSession != null, 5000));
        return a;
    }

    /** Clicks the info button and runs until the busy flag is released; checks the USB info lines. */
    private static String readout(SimulatedController pad) {
        MainActivity a = connect();
        a.findViewById(R.id.buttonCalibrate).performClick();
        // Checked right after the click with no looper run, so the click must take the flag at
        // once; otherwise the wait below would pass immediately and prove nothing.
        assertFalse(a.deviceReady);
        assertTrue("busy flag released", AppRun.runUntil(() -> a.deviceReady, 8000));
        UsbDevice d = pad.device();
        String t = AppRun.terminal(a);
        // The USB lines are built from the pad's own UsbDevice, with IDs as 4-digit upper-case
        // hex; a vendor id of 255, for example, prints as 0x00FF.
        shows(t, "Manufacturer: " + d.getManufacturerName(), "Product Name: " + d.getProductName(),
                "Device Path: " + d.getDeviceName(), String.format("VendorID - 0x%04X", d.getVendorId()),
                String.format("ProductID - 0x%04X", d.getProductId()));
        return t;
    }

    /**
     * The app was started with the controller plugged in without permission (its scan asks for it);
     * grants the prompt as an Android 12+ host does: permission and the result broadcast as the
     * prompt closes, then the resume of the app it paused a moment later.
     */
    private static MainActivity answerPrompt(ActivityController<MainActivity> c, SimulatedController pad) {
        // Pausing mirrors the prompt covering the app. The grant is put on the shadow UsbManager
        // before the broadcast, so the app already holds permission when it handles it.
        c.pause();
        usbManager().addOrUpdateUsbDevice(pad.device(), true);
        c.get().sendBroadcast(new Intent("com.alridex.driftguard.USB_PERMISSION").setPackage(c.get().getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, pad.device()).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // 80 ms lets the broadcast be handled before the resume; that is the order whose single
        // setup assertSetupReportAndBackup then checks.
        AppRun.run(80);
        c.resume();
        return c.get();
    }

    /**
     * The device was opened once (one "Device type" line, the backup line given, no colliding
     * backup), one 50-byte output report 0x02 per setup, and the backup file holds the controller's calibration.
     */
    private static void assertSetupReportAndBackup(SimulatedController pad, MainActivity a, String backupLine) throws IOException {
        String t = AppRun.terminal(a);
        // The whole terminal is the failure message, so a wrong count shows what was printed.
        assertEquals(t, 1, AppRun.count(a, "Device type"));
        assertEquals(t, 1, AppRun.count(a, backupLine));
        assertFalse(t, t.contains("Error saving"));
        // Every report sent, over all starts, must be 50 bytes long with 2 in its first byte.
        for (byte[] report : pad.outputReports()) {
            assertEquals(50, report.length);
            assertEquals(2, report[0]);
        }
        // Only files ending in _calibration_data_default.json count, and exactly one must exist
        // even after a second start.
        File[] backup = a.getFilesDir().listFiles((dir, name) -> name.endsWith("_calibration_data_default.json"));
        assertEquals(1, backup.length);
        // The JSON is read as UTF-8, parsed by Gson into CalibrationData and turned back into
        // bytes by ControllerDiagnostics.toByteArray, so the backup must round-trip to the pad's
        // calibration byte for byte.
        String json = new String(Files.readAllBytes(backup[0].toPath()), StandardCharsets.UTF_8);
        assertArrayEquals(pad.calibration(),
                ControllerDiagnostics.toByteArray(new Gson().fromJson(json, CalibrationData.class).calibrationValues));
    }

    /**
     * Returns the Robolectric shadow of the application's UsbManager, through which tests grant or
     * withdraw a device's permission.
     */
    private static ShadowUsbManager usbManager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
    }

    /**
     * Checks each expected fragment as a substring, not a whole line, and puts the full terminal
     * in the failure message.
     */
    private static void shows(String terminal, String... lines) {
        for (String line : lines) {
            assertTrue("terminal lacks <" + line + ">:\n" + terminal, terminal.contains(line));
        }
    }
}

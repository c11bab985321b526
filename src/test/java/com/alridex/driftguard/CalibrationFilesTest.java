/*
 * Drives the calibration file features of the app end to end against a simulated DualSense. start
 * plugs in the pad, launches the app and waits for the backup written on connect. Each test then
 * acts as the user would: it taps a button and confirms its dialog, answers the system file picker
 * with a temporary file or with a cancel, and moves the activity through pause and resume. It then
 * checks the terminal lines, the controller's calibration bytes and the JSON files. waitFor is the
 * common sync point: a test goes on only after the expected line appears and deviceReady is true
 * again, so no step starts while the app is still busy.
 */
package com.alridex.driftguard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.controller.Controllers;
import standin.controller.SimulatedController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Factory backup on connect, save to / load from a user file, restore of the backup (DualSense). */
@RunWith(RobolectricTestRunner.class)
public class CalibrationFilesTest {
    /**
     * Ending of the backup file's name; backup() expects exactly one file in the app's files
     * directory to end with it.
     */
    private static final String SUFFIX = "_calibration_data_default.json";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SimulatedController pad;
    private byte[] factory;
    /**
     * A second 24-byte calibration, filled in start, that tests put on the pad so they can tell a
     * write of the factory values apart from no write at all.
     */
    private final byte[] changed = new byte[24];
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** DualSense plugged in, app started, backup written and the busy flag released. */
    @Before
    public void start() {
        AppRun.skipWelcome();
        pad = Controllers.plugIn("dualsense");
        factory = pad.calibration();
        Arrays.fill(changed, (byte) 0x5A);
        controller = AppRun.launch();
        activity = controller.get();
        // Matches only the beginning of the message; the rest of the backup path is not known
        // until the file exists.
        waitFor("Calibration data saved to " + activity.getFilesDir() + "/");
    }

    /**
     * Reconnecting with changed values on the pad must leave the existing backup holding the
     * factory values.
     */
    @Test
    public void connectBacksUpFactoryCalibrationOnce() throws IOException {
        File backup = backup();
        assertArrayEquals(factory, values(backup));
        pad.setCalibration(changed);
        reconnect();
        waitFor("Default calibration data available.");
        assertArrayEquals(factory, values(backup));
    }

    @Test
    public void saveWritesControllerCalibrationToPickedFile() throws IOException {
        pad.setCalibration(changed);
        File file = save();
        assertArrayEquals(changed, values(file));
    }

    /**
     * A null file makes answer return RESULT_CANCELED. After that the app must report the cancel
     * and still rescan on resume.
     */
    @Test
    public void cancelledSaveReportsAndReleasesBusyFlag() {
        dialog(R.id.buttonSave);
        Intent picker = picker(Intent.ACTION_CREATE_DOCUMENT);
        answer(picker, null);
        waitFor("File save operation was cancelled.");
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(activity).contains("Default calibration data available.")
                && activity.deviceReady, 4000));
    }

    /**
     * The values are written as unsigned ints so the file holds 0..255 as values() requires.
     * Saving afterwards reads the pad back through the app's own path.
     */
    @Test
    public void loadWritesFileToControllerAndReadsBackTheSame() throws IOException {
        File file = json("{\"serialNumber\":\"x\",\"calibrationValues\":" + Arrays.toString(unsigned(factory)) + "}");
        pad.setCalibration(changed);
        load(file);
        waitFor("Calibration data loaded successfully.");
        waitFor("Data write completed successfully.");
        assertArrayEquals(factory, pad.calibration());
        assertArrayEquals(factory, values(save()));
    }

    /**
     * The three failures are a missing file, text that is not JSON, and JSON without
     * calibrationValues. Each must print its own message, and none of them may change the pad.
     */
    @Test
    public void loadErrorsReportAndReleaseBusyFlag() throws IOException {
        load(new File(tmp.getRoot(), "missing.json"));
        waitFor("Calibration data file not found.");
        load(json("not json"));
        waitFor("Error parsing calibration data.");
        load(json("{\"serialNumber\":\"x\"}"));
        waitFor("An unexpected error occurred while loading calibration data.");
        assertArrayEquals(factory, pad.calibration());
    }

    @Test
    public void restoreWritesBackupToController() {
        pad.setCalibration(changed);
        dialog(R.id.buttonRestore);
        waitFor("Data write completed successfully.");
        assertArrayEquals(factory, pad.calibration());
    }

    @Test
    public void restoreWithoutUsableBackupChangesNothingAndReleasesBusyFlag() throws IOException {
        File backup = backup();
        pad.setCalibration(changed);
        // A backup that cannot be parsed. The first restore then only gets as far as its opening
        // message, and the second one, after the delete, meets a missing file.
        Files.write(backup.toPath(), "{".getBytes(StandardCharsets.UTF_8));
        dialog(R.id.buttonRestore);
        waitFor("Restoring original calibration settings.");
        assertTrue(backup.delete());
        dialog(R.id.buttonRestore);         // the HTML terminal drops the control characters of the name
        waitFor("Calibration data file does not exist: " + backup.getName().replaceAll("\\p{Cntrl}", ""));
        assertArrayEquals(changed, pad.calibration());
        // Neither restore attempt may reach a write to the controller.
        assertFalse(AppRun.terminal(activity).contains("Data write completed"));
    }

    /** Save without USB permission asks for it; the grant that follows starts no centre calibration. */
    @Test
    public void permissionAskedBySaveStartsNoCentringOnGrant() {
        // Revoking the permission first makes the save path ask for it, and the broadcast then
        // delivers the grant with the device in its extra.
        ShadowUsbManager usb = shadowOf(activity.getSystemService(UsbManager.class));
        usb.revokePermission(pad.device(), activity.getPackageName());
        dialog(R.id.buttonSave);
        waitFor("Please grant the permission to proceed.");
        usb.addOrUpdateUsbDevice(pad.device(), true);
        activity.sendBroadcast(new Intent("com.alridex.driftguard.USB_PERMISSION")
                .setPackage(activity.getPackageName()).putExtra("device", pad.device()));
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(activity).contains("Permission granted."), 2000));
        AppRun.run(200);
        assertFalse(AppRun.terminal(activity).contains("Analog sticks centering triggered."));
        // No feature report whose first byte is 0x82 may have gone to the pad during the grant.
        assertTrue(pad.featureWrites().stream().noneMatch(w -> w[0] == (byte) 0x82));
        assertTrue(activity.deviceReady);
    }

    // ---- the user's side ----

    /** Taps the button and answers its dialog with the positive button. */
    private void dialog(int button) {
        // The click must open an AlertDialog, or the cast of the latest dialog fails.
        activity.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed action start before the caller looks for its effects.
        AppRun.run(20);
    }

    /** Waits for the file picker the app starts and checks it asks for JSON. */
    private Intent picker(String action) {
        ShadowActivity shadow = shadowOf(activity);
        // The picker is started asynchronously, so the test polls for it for up to 3 s before
        // taking it off the queue.
        assertTrue(AppRun.runUntil(() -> shadow.peekNextStartedActivityForResult() != null, 3000));
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        // Save must ask for a new JSON document with a suggested title; load must restrict the
        // picker to JSON by MIME type.
        if (action.equals(Intent.ACTION_CREATE_DOCUMENT)) {
            assertEquals("application/json", intent.getType());
            assertEquals("calibration.json", intent.getStringExtra(Intent.EXTRA_TITLE));
        } else {
            assertArrayEquals(new String[]{"application/json"}, intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        }
        return intent;
    }

    /** The picker covers the app (pause), returns the file (or nothing) and the app resumes. */
    private void answer(Intent picker, File file) {
        if (file != null) {         // the document provider behind the picked file
            // Lets the app's content resolver open the file's URI for writing, which a real
            // document provider would otherwise do.
            shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(Uri.fromFile(file), () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
        AppRun.run(100);            // the picker takes a moment to cover the app
        // The result is delivered between pause and resume, in the same order a real picker's
        // return follows.
        controller.pause();
        shadowOf(activity).receiveResult(picker, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        controller.resume();
    }

    private File save() throws IOException {
        // nanoTime keeps the name distinct from files saved earlier in the same test.
        File file = new File(tmp.getRoot(), "saved" + System.nanoTime() + ".json");
        dialog(R.id.buttonSave);
        answer(picker(Intent.ACTION_CREATE_DOCUMENT), file);
        waitFor("Calibration data saved successfully.");
        waitFor("Default calibration data available.");     // the rescan on resume read the same serial
        // Checks that the rescan on resume left exactly one backup and did not add a second file.
        backup();
        return file;
    }

    private void load(File file) {
        // A load started while the app is still busy could be refused, so the test first waits for
        // it to be idle.
        assertTrue(AppRun.runUntil(() -> activity.deviceReady, 3000));
        dialog(R.id.buttonLoad);
        answer(picker(Intent.ACTION_OPEN_DOCUMENT), file);
        assertTrue(AppRun.runUntil(() -> activity.deviceReady, 3000));
    }

    private void reconnect() {
        // Pause and resume are enough to make the app rescan the USB device, as on a real
        // reconnect.
        controller.pause().resume();
    }

    /** Waits for the terminal line, then for the busy flag to be released. */
    private void waitFor(String line) {
        // The failure message includes the whole terminal so a missing line can be diagnosed.
        assertTrue(line + " not in: " + AppRun.terminal(activity),
                AppRun.runUntil(() -> AppRun.terminal(activity).contains(line), 4000));
        assertTrue("busy after: " + line, AppRun.runUntil(() -> activity.deviceReady, 3000));
    }

    // ---- files ----

    private File backup() {
        // The filter only runs over the app's own files directory.
        File[] found = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(SUFFIX));
        assertEquals(1, found.length);
        return found[0];
    }

    private File json(String text) throws IOException {
        // newFile creates a fresh empty file with a unique name inside the rule's folder.
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The calibrationValues of a calibration file (section 4: 24 unsigned byte values) as bytes. */
    private static byte[] values(File file) throws IOException {
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        assertTrue(json.has("serialNumber"));
        JsonArray list = json.getAsJsonArray("calibrationValues");
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) {
            // Values above 255 or below 0 fail here. Otherwise the cast keeps the low 8 bits: 200
            // becomes the byte -56.
            int v = list.get(i).getAsInt();
            assertTrue(v >= 0 && v <= 255);
            out[i] = (byte) v;
        }
        return out;
    }

    private static int[] unsigned(byte[] bytes) {
        int[] out = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking undoes the sign of a Java byte: -56 becomes 200, as in the app's files.
            out[i] = bytes[i] & 0xFF;
        }
        return out;
    }
}

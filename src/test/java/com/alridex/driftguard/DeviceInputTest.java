/*
 * Checks how MainActivity follows a simulated controller's USB lifecycle and live input: attach
 * and detach broadcasts, the permission prompt, stick, trigger and button display, battery text
 * and the circularity test. Tests plug a pad through plug, which also stores it in the pad field
 * that pressTwice drives, then wait in ready until the first battery read shows the icon. Input is
 * changed on the pad and observed through AppRun.runUntil, since the app only sees it on a later
 * poll. Stick text maps a raw byte r to r·2/255 − 1, so 0 gives −1, 255 gives 1 and 128 gives
 * 0.00392.
 */
package com.alridex.driftguard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowUsbManager;

import standin.controller.Controllers;
import standin.controller.SimulatedController;

import static org.junit.Assert.*;

/** Detect/permission/attach/detach, live input, battery, circularity (DualSense and DS4). */
@RunWith(RobolectricTestRunner.class)
public class DeviceInputTest {
    /**
     * Shared with pressTwice; set by plug, or directly by tests that plug in a pad themselves.
     */
    private SimulatedController pad;

    /**
     * skipWelcome has to precede the launch in ready, so it is done here, where every plugged test
     * starts.
     */
    private SimulatedController plug(String model) {
        AppRun.skipWelcome();
        return pad = Controllers.plugIn(model);
    }

    /** Starts the app; waits for the first battery read (the connect-time reads are done by then). */
    private static MainActivity ready() {
        MainActivity a = AppRun.launch().get();
        assertTrue(AppRun.runUntil(() -> a.batteryIcon.getVisibility() == View.VISIBLE, 5000));
        return a;
    }

    private static void broadcast(MainActivity a, String action) {
        // The device extra carries whatever usbDevice the activity holds at that moment; the 400
        // ms run lets the receiver and the work it starts finish before the test reads state.
        a.sendBroadcast(new Intent(action).setPackage(a.getPackageName()).putExtra("device", a.usbDevice));
        AppRun.run(400);
    }

    /** No device, then the cable in (ATTACHED: scan, open, poll) and out (DETACHED: views reset). */
    @Test
    public void cableInAndOutAttachesAndDetaches() {
        AppRun.skipWelcome();
        MainActivity a = AppRun.launch().get();
        // With nothing plugged in, the launch reports no device and shows the placeholder image.
        assertTrue(AppRun.terminal(a).contains("No device connected."));
        assertEquals(View.VISIBLE, a.noDeviceImage.getVisibility());
        pad = Controllers.plugIn("dualsense");
        broadcast(a, UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // startsWith shows the attach handler clears the terminal before writing its line.
        assertTrue(AppRun.terminal(a).startsWith("Device attached."));
        assertTrue(AppRun.runUntil(() -> a.batteryIcon.getVisibility() == View.VISIBLE, 5000));
        assertEquals("DualSense Controller", AppRun.text(a, R.id.connectionIndicator));
        assertEquals(View.VISIBLE, a.leftAnalogStick.getVisibility());
        Controllers.unplug(pad);
        broadcast(a, UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The whole terminal is compared, so detach must clear earlier output and leave only this
        // line.
        assertEquals("Device detached.\n", AppRun.terminal(a));
        assertEquals(a.getString(R.string.not_connected), AppRun.text(a, R.id.connectionIndicator));
        assertEquals(View.GONE, a.leftAnalogStick.getVisibility());
        assertEquals(View.VISIBLE, a.noDeviceImage.getVisibility());
    }

    /** Without permission the scan asks; a denial is told; after a grant the resume opens and polls. */
    @Test
    public void permissionIsAskedThenDeniedOrGranted() {
        AppRun.skipWelcome();
        // Left X at 0 makes LX read −1.0 once polling starts; that is this test's only sign the
        // grant led to an open.
        pad = Controllers.plugIn(SimulatedController.Model.DUALSENSE, false).setSticks(0, 128, 128, 128);
        ActivityController<MainActivity> app = AppRun.launch();
        MainActivity a = app.get();
        // The scan asked for permission and opened nothing.
        assertTrue(a.permissionRequested);
        assertNull(a.hidConnection);
        // This broadcast carries no grant extra and the shadow holds no permission, so it is
        // handled as a denial and clears permissionRequested.
        broadcast(a, "com.alridex.driftguard.USB_PERMISSION");
        assertTrue(AppRun.terminal(a).contains("USB permission denied."));
        assertFalse(a.permissionRequested);
        assertFalse(AppRun.terminal(a).contains("Device type"));       // a denial starts nothing
        assertTrue(pad.outputReports().isEmpty() && pad.featureWrites().isEmpty());
        app.pause().resume();                                          // the prompt closes: not asked again
        assertFalse(a.permissionRequested);
        app.pause(); // a later prompt (a calibration button asks again)
        ShadowUsbManager usb = Shadow.extract(a.getSystemService(Context.USB_SERVICE));
        // Only the shadow's permission changes; the same broadcast as before is now reported as
        // granted, and the open waits for the resume below.
        usb.addOrUpdateUsbDevice(pad.device(), true);
        broadcast(a, "com.alridex.driftguard.USB_PERMISSION");
        assertTrue(AppRun.terminal(a).contains("Permission granted."));
        app.resume();
        assertTrue(AppRun.runUntil(() -> AppRun.text(a, R.id.leftStickPositionText).startsWith("LX: -1.0"), 3000));
    }

    /** Access: its name, and its battery capacity without a voltage. */
    @Test
    public void accessControllerShowsItsNameAndBattery() {
        plug("access");
        MainActivity a = ready();
        assertEquals("PS Access Controller", AppRun.text(a, R.id.connectionIndicator));
        assertTrue(AppRun.terminal(a).contains("Device type: DualSense Access Controller"));
        // trim ignores surrounding whitespace; the rest must be exactly the capacity, so no
        // voltage part may follow.
        assertEquals("Battery Capacity: 60-69%", AppRun.text(a, R.id.batteryStatus).trim());
    }

    /** DualSense: sticks, triggers, one line per press, glow while held, face press with a d-pad held. */
    @Test
    public void dualSenseInputIsShown() {
        plug("dualsense");
        MainActivity a = ready();
        // Left 0/255 give LX −1 and LY 1. Right 64/192 give 128/255 − 1 = −0.49804 and 384/255 − 1
        // = 0.50588. Triggers 51 and 204 are 0.2 and 0.8 of 255.
        pad.setSticks(0, 255, 64, 192).setTriggers(51, 204);
        assertTrue(AppRun.runUntil(() -> AppRun.text(a, R.id.leftStickPositionText).equals("LX: -1.00000 LY: 1.00000"), 2000));
        assertEquals("RX: -0.49804 RY: 0.50588", AppRun.text(a, R.id.rightStickPositionText));
        // The view stores x 0 and y 1 for raw 0 and 255, a different scale from the text's −1 and
        // 1.
        assertEquals(0f, a.leftAnalogStick.stickX, 1e-4);
        assertEquals(1f, a.leftAnalogStick.stickY, 1e-4);
        assertEquals(0.2f, a.leftAnalogStick.arcFraction, 1e-4);
        assertEquals(0.8f, a.rightAnalogStick.arcFraction, 1e-4);
        pressTwice(a, "Cross");
        // A d-pad direction held with a face button: Circle must still log and glow, and Dpad Up
        // must log once, not once per poll.
        pad.setButtons("Up", "Circle");
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Button: Circle"), 1000));
        assertEquals(1, a.glRenderer.glowSettings.bGlow);
        assertEquals(1, AppRun.count(a, "Button: Dpad Up"));
    }

    /** On the DS4: its type, its offsets for sticks, triggers, buttons and battery, the voltage. */
    @Test
    public void ds4InputIsShown() {
        // Battery byte 7 without charging gives the 70-79% band and icon level 70, and 3800 mV
        // prints as 3.800 V.
        plug("ds4").setBattery(7, false).setBatteryMillivolts(3800);
        MainActivity a = ready();
        assertEquals("DualShock 4 First Revision", AppRun.text(a, R.id.connectionIndicator));
        // The save button is hidden for this model.
        assertEquals(View.GONE, a.saveButton.getVisibility());
        String battery = AppRun.text(a, R.id.batteryStatus);
        assertTrue(battery, battery.startsWith("Battery Capacity: 70-79%") && battery.endsWith("Voltage: 3.800 V"));
        assertEquals(70, a.batteryIcon.getDrawable().getLevel());
        // The DS4 reads sticks and triggers from its own offsets; 255 and 0 give LX 1 and LY −1,
        // and a full trigger gives arcFraction 1.
        pad.setSticks(255, 0, 128, 128).setTriggers(255, 0);
        assertTrue(AppRun.runUntil(() -> AppRun.text(a, R.id.leftStickPositionText).equals("LX: 1.00000 LY: -1.00000"), 2000));
        assertEquals(1f, a.leftAnalogStick.arcFraction, 1e-4);
        pressTwice(a, "Cross");
        // The DS4's Options button is logged under the name Start.
        pad.setButtons("Options");
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Button: Start"), 1000));
    }

    /** Held over several polls a button logs once and glows, the glow goes off on release; pressed again it logs again. */
    private void pressTwice(MainActivity a, String button) {
        String line = "Button: " + button;
        // Counts are taken relative to before, so the helper still works after earlier presses of
        // the same button.
        int before = AppRun.count(a, line);
        pad.setButtons(button);
        assertTrue(AppRun.runUntil(() -> AppRun.count(a, line) == before + 1, 1000));
        // Only aGlow is checked, the glow a Cross press sets, so both callers pass Cross.
        assertEquals(1, a.glRenderer.glowSettings.aGlow);
        pad.setSticks(128, 128, 128, 128);  // shown by a later poll that still reads the button held
        // 128 shows as 256/255 − 1 = 0.00392; waiting for it proves at least one more poll ran
        // with the button still held.
        assertTrue(AppRun.runUntil(() -> AppRun.text(a, R.id.leftStickPositionText).startsWith("LX: 0.00392"), 1000));
        // Still one more line than before: a held button is logged on the press only.
        assertEquals(before + 1, AppRun.count(a, line));
        pad.setButtons();
        // The glow must go off on release before a new press can be counted as a second line.
        assertTrue(AppRun.runUntil(() -> a.glRenderer.glowSettings.aGlow == 0, 1000));
        pad.setButtons(button);
        assertTrue(AppRun.runUntil(() -> AppRun.count(a, line) == before + 2, 1000));
    }

    /** Capacity text and icon level from the battery byte; calibration still starts after the first read. */
    @Test
    public void batteryIsShownAndCalibrationStaysAvailable() {
        // Battery byte 4 with charging set: the text shows 40-49% while the icon level is 50,
        // unlike the DS4 case, where byte 7 gives 70.
        plug("dualsense").setBattery(4, true);
        MainActivity a = ready();
        String battery = AppRun.text(a, R.id.batteryStatus);
        assertTrue(battery, battery.startsWith("Battery Capacity: 40-49%") && battery.endsWith("Voltage: 4.000 V"));
        assertEquals(50, a.batteryIcon.getDrawable().getLevel());
        // Range adjust first opens a confirmation dialog; its positive button starts calibration.
        a.findViewById(R.id.buttonRangeAdjust).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("DualSense controller detected."), 2000));
        // The earlier battery read must not leave the busy state set, or this message would appear
        // instead.
        assertFalse(AppRun.terminal(a).contains("Calibration already in progress."));
    }

    /** The toggle switches both sticks' test; the farthest extent per sector is kept, and cleared when off. */
    @Test
    public void circularityTestRecordsExtents() {
        plug("dualsense");
        MainActivity a = ready();
        // One click turns the test on for both sticks at once.
        a.toggleButtonRange.performClick();
        assertTrue(AppRun.terminal(a).contains("Circularity test enabled."));
        assertTrue(a.leftAnalogStick.circularityTest && a.rightAnalogStick.circularityTest);
        for (View stick : new View[]{a.leftAnalogStick, a.rightAnalogStick}) { // one frame on screen
            stick.draw(new Canvas(Bitmap.createBitmap(stick.getWidth(), stick.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // Left stick full on X and right stick full on Y; these land in sector 0 of the left stick
        // and sector 7 of the right.
        pad.setSticks(255, 128, 128, 255);
        assertTrue(AppRun.runUntil(() -> a.leftAnalogStick.sectorRadii[0] > 0, 2000));
        pad.setSticks(128, 128, 128, 128);
        AppRun.run(200);
        // After the stick returns to centre, the recorded extent stays at the radius within 1,
        // since each sector keeps only its farthest point.
        assertEquals(a.leftAnalogStick.radius, a.leftAnalogStick.sectorRadii[0], 1f);
        assertTrue(a.rightAnalogStick.sectorRadii[7] > 0);
        a.toggleButtonRange.performClick();
        assertTrue(AppRun.terminal(a).contains("Circularity test disabled."));
        // Turning the test off zeroes the sector extents.
        assertEquals(0f, a.leftAnalogStick.sectorRadii[0], 0f);
        a.toggleButtonRange.performClick();                            // a square gate's corner: 1.41 radii out
        pad.setSticks(255, 255, 128, 128);
        // Both axes at 255 put the left stick in sector 4, more than 20 beyond the radius.
        assertTrue(AppRun.runUntil(() -> a.leftAnalogStick.sectorRadii[4] > a.leftAnalogStick.radius + 20, 2000));
        Canvas canvas = new Canvas(Bitmap.createBitmap(a.leftAnalogStick.getWidth(), a.leftAnalogStick.getHeight(),
                Bitmap.Config.ARGB_8888));
        a.leftAnalogStick.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Exactly one path is drawn, and its paint carries the colour checked below.
        assertEquals(1, drawn.getPathPaintHistoryCount());
        assertEquals(Color.rgb(255, 95, 95), drawn.getDrawnPathPaint(0).getColor()); // full red, lightened
    }
}

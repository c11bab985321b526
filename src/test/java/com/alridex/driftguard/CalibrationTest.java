/*
 * Runs the calibration features from the app's launch against simulated controllers: centre and
 * timed range calibration, permanent mode after a purchase, the Edge's module unlock, and the
 * refusals. Each test plugs in a model, launches the activity and waits until it is idle with the
 * device type printed. It then taps a button, confirms the dialog and waits with finish for
 * terminal text that appears after a saved offset. The results are read back as raw bytes of the
 * pad's temporary and permanent calibration through raw, which views the 24 bytes as 4 axes of 6
 * fields. The tests share one pad and one ActivityController per test through fields, so helpers
 * can unplug, replug and relaunch.
 */
package com.alridex.driftguard;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import app.calibration.BillingCallbacks;
import standin.controller.Controllers;
import standin.controller.SimulatedController;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Centre, range with countdown, permanent mode, module unlock, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    /**
     * Set by start or premiumStart and replaced by the lost-controller loop on every replug.
     */
    private SimulatedController pad;
    private ActivityController<MainActivity> app;

    @Test
    public void centreCalibrationFromItsButton() {
        MainActivity a = start("dualsense");
        byte[] factory = pad.calibration();
        pad.setSticks(140, 120, 130, 125);
        // The button with this id is labelled Center, and buttonCenter is labelled Range, so the
        // ids and labels are crossed throughout.
        assertEquals("Center", AppRun.text(a, R.id.buttonRangeAdjust));
        Dialog dialog = click(a, R.id.buttonRangeAdjust);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Center Calibration"));
        complete(a, dialog);
        assertTrue(AppRun.terminal(a).contains("Center calibration complete."));
        byte[] cal = pad.calibration();
        // Field 0 of each of the 4 axes takes the stick value held during the centre run: 140,
        // 120, 130, 125.
        assertEquals(Arrays.asList(140, 120, 130, 125), Arrays.asList(raw(cal, 0, 0), raw(cal, 1, 0), raw(cal, 2, 0), raw(cal, 3, 0)));
        // Without permanent mode the stored permanent calibration must stay at the factory bytes.
        assertArrayEquals(factory, pad.permanentCalibration());
    }

    @Test
    public void rangeCalibrationCountsDownFromTheSettingsTime() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.alridex.driftguard_preferences",
                Context.MODE_PRIVATE).edit().putInt("rangeCalibrationTime", 5).commit();
        MainActivity a = start("ds4");
        assertEquals("Range", AppRun.text(a, R.id.buttonCenter));
        Dialog dialog = click(a, R.id.buttonCenter);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Range Calibration"));
        press(dialog);
        // Waiting for "5" as the last line proves the countdown started from the saved 5 and not
        // from the default.
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).endsWith("5\n"), 3000));
        pad.setSticks(0, 255, 10, 250);
        // The stick text must leave "LX: 0.0" before the pad moves on, which proves the app read
        // the first extreme.
        assertTrue(AppRun.runUntil(() -> !AppRun.text(a, R.id.leftStickPositionText).startsWith("LX: 0.0"), 2000));
        pad.setSticks(255, 0, 240, 5);
        finish(a, "Calibration Completed", 0);
        // Each second of the countdown prints its own line, and the write follows right after 1.
        assertTrue(AppRun.terminal(a).contains("\n5\n4\n3\n2\n1\nData write"));      // a line each
        assertTrue(AppRun.terminal(a).contains("Range calibration complete."));
        assertTrue(a.deviceReady);
        assertRange(pad.calibration());
    }

    @Test
    public void permanentModeAfterPurchaseKeepsTheCalibration() throws Exception {
        MainActivity a = premiumStart("dualsense");
        // Only premiumStart unlocks the toggle; start alone would be refused, as
        // refusedWithoutPremiumWhileBusyAndOnOtherModels shows.
        Dialog warning = click(a, R.id.toggleButton);
        assertTrue(texts(warning.getWindow().getDecorView()).contains(a.getString(R.string.permanent_calibration_warning)));
        press(warning);
        assertTrue(AppRun.terminal(a).contains("Permanent calibration enabled."));
        assertTrue(a.permanentCalibration && a.controllerSession.permanentMode);
        range(a);
        assertTrue(AppRun.terminal(a).contains("In permanent mode"));
        assertRange(pad.permanentCalibration());

        // Turning it off shows no dialog, so a plain click and a short run are enough.
        a.findViewById(R.id.toggleButton).performClick();
        AppRun.run(100);
        assertTrue(AppRun.terminal(a).contains("Permanent calibration disabled."));
        assertFalse(a.permanentCalibration || a.controllerSession.permanentMode);
    }

    @Test
    public void unlockModulesOnTheEdge() {
        MainActivity a = start("edge");
        // The unlock button is only made visible for the Edge.
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonUnlock).getVisibility());
        pad.setSticks(140, 120, 130, 125);
        Dialog dialog = click(a, R.id.buttonUnlock);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Unlock Modules"));
        complete(a, dialog);
        assertTrue(AppRun.terminal(a).contains("DualSense Edge controller detected."));
        // The unlock run also sets the centre, so axis 0 field 0 takes the held 140.
        assertEquals(140, raw(pad.calibration(), 0, 0));
    }

    /** Edge: centre and range unlock the modules before and lock them after; unlock commits. */
    @Test
    public void permanentWritesOnTheEdge() throws Exception {
        MainActivity a = premiumStart("edge");
        enablePermanent(a);
        pad.setSticks(140, 120, 130, 125);
        complete(a, click(a, R.id.buttonRangeAdjust));
        assertEquals(140, raw(pad.permanentCalibration(), 0, 0));
        assertEquals(125, raw(pad.permanentCalibration(), 3, 0));
        range(a);
        assertRange(pad.permanentCalibration());
        // After the range run both modules must be locked again.
        assertFalse(pad.moduleUnlocked(0) || pad.moduleUnlocked(1));
        pad.setSticks(100, 110, 120, 130);
        complete(a, click(a, R.id.buttonUnlock));
        assertEquals(100, raw(pad.permanentCalibration(), 0, 0));
    }

    /** DS4: cancelling the warning leaves temporary mode; centre and range enter and commit permanent mode. */
    @Test
    public void permanentWritesOnTheDs4() throws Exception {
        MainActivity a = premiumStart("ds4");
        // Cancelling the warning dialog must undo the checkbox as well as leave the mode off.
        click(a, R.id.toggleButton).cancel();
        AppRun.run(100);
        assertFalse(((CheckBox) a.findViewById(R.id.toggleButton)).isChecked());
        assertFalse(a.permanentCalibration || a.controllerSession.permanentMode);
        enablePermanent(a);
        pad.setSticks(140, 120, 130, 125);
        complete(a, click(a, R.id.buttonRangeAdjust));
        assertEquals(140, raw(pad.permanentCalibration(), 0, 0));
        range(a);
        assertRange(pad.permanentCalibration());
    }

    /**
     * A controller that stops answering during a permanent range run (at the Edge's module
     * unlock, at the DualSense's sampling start, or after the Edge's stop write, at its commit) ends
     * the run with the error, never claims the calibration is kept, and frees the controller.
     */
    @Test
    public void controllerLostDuringPermanentRangeEndsTheRunWithTheError() throws Exception {
        // The activity from premiumStart is only there so the loop can tear it down; premium stays
        // unlocked across the relaunches.
        premiumStart("edge");
        for (String lost : new String[]{"unlock", "sampling", "commit"}) {
            app.pause().stop().destroy();
            Controllers.unplug(pad);
            // The sampling case needs the DualSense; the unlock and commit cases need the Edge.
            pad = Controllers.plugIn(lost.equals("sampling") ? "dualsense" : "edge");
            MainActivity a = launch();
            enablePermanent(a);
            // Everything the terminal holds before this run is skipped by the searches below.
            int from = AppRun.terminal(a).length();
            Dialog dialog = click(a, R.id.buttonCenter);
            // In the unlock and sampling cases the pad stops answering before Start. In the commit
            // case it fails only after the stop write.
            if (!lost.equals("commit")) {                                 // still listed, no longer answering
                Controllers.unplug(pad);
                ((ShadowUsbManager) Shadow.extract(a.getSystemService(Context.USB_SERVICE))).addOrUpdateUsbDevice(pad.device(), true);
            }
            press(dialog);
            if (lost.equals("commit")) {
                finish(a, "Data write in progress...", from);            // the stop write is done
                Controllers.unplug(pad);
            }
            finish(a, "Calibration error: ", from);
            assertTrue(AppRun.runUntil(() -> a.deviceReady, 3000));
            String run = AppRun.terminal(a).substring(from);
            // && binds tighter than ||, so this fails on "preserved" in any case and on "sampling"
            // only in the unlock case.
            assertFalse(lost + ": " + run, run.contains("preserved") || lost.equals("unlock") && run.contains("sampling"));
        }
    }

    /** Without premium, while busy, and for models other than the Edge the app refuses. */
    @Test
    public void refusedWithoutPremiumWhileBusyAndOnOtherModels() {
        MainActivity a = start("dualsense");
        // Without premium the click prints the refusal and must leave the box unchecked.
        a.findViewById(R.id.toggleButton).performClick();
        AppRun.run(100);
        assertTrue(AppRun.terminal(a).contains("Permanent require premium to unlock."));
        assertFalse(((CheckBox) a.findViewById(R.id.toggleButton)).isChecked() || a.permanentCalibration);

        assertEquals(View.GONE, a.findViewById(R.id.buttonUnlock).getVisibility());
        // The hidden button still handles a click, and that click must print the Edge-only
        // message.
        a.findViewById(R.id.buttonUnlock).performClick();
        AppRun.run(100);
        assertTrue(AppRun.terminal(a).contains("Unlock modules is only available for DualSense Edge controllers."));

        // The first run is still going when the second is confirmed, so the second one is refused.
        press(click(a, R.id.buttonRangeAdjust));
        press(click(a, R.id.buttonCenter));
        AppRun.run(100);
        assertTrue(AppRun.terminal(a).contains("Calibration already in progress."));
        finish(a, "Calibration Completed", 0);
        assertTrue(a.deviceReady);
        // No "full range" text shows that the refused range run never began.
        assertFalse(AppRun.terminal(a).contains("full range"));
    }

    @Test
    public void noDeviceConnected() {
        // No controller is plugged in for this test.
        AppRun.skipWelcome();
        MainActivity a = AppRun.launch().get();
        AppRun.run(300);
        String before = AppRun.terminal(a);
        press(click(a, R.id.buttonRangeAdjust));
        press(click(a, R.id.buttonCenter));
        AppRun.run(100);
        String added = AppRun.terminal(a).substring(before.length());
        // Both confirmed dialogs must print the message, and only after the text saved in before.
        assertEquals(2, added.split("No device connected\\.", -1).length - 1);
    }

    private MainActivity start(String model) {
        AppRun.skipWelcome();
        pad = Controllers.plugIn(model);
        return launch();
    }

    private MainActivity launch() {
        app = AppRun.launch();
        MainActivity a = app.get();
        // "Device type" shows that the connect scan finished, and deviceReady shows that nothing
        // is still busy.
        assertTrue(AppRun.runUntil(() -> a.deviceReady && AppRun.terminal(a).contains("Device type"), 3000));
        return a;
    }

    /** Premium only through the app's purchase listener, then the restart the app asks for. */
    private MainActivity premiumStart(String model) throws Exception {
        MainActivity first = start(model);
        // A purchase of "premium" with purchaseState 0 and acknowledged true, fed straight into
        // the app's purchase listener with response code 0, the billing library's OK.
        Purchase bought = new Purchase("{\"productId\":\"premium\",\"purchaseState\":0,\"purchaseToken\":\"t\","
                + "\"acknowledged\":true}", "");
        new BillingCallbacks(first, 1).onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(bought));
        AppRun.run(100);
        assertTrue(AppRun.terminal(first).contains("Premium features unlocked."));
        // The app asks for a restart after the unlock, so the test checks the premium flags on the
        // relaunched activity and its session.
        app.pause().stop().destroy();
        MainActivity a = launch();
        assertTrue(a.premiumUnlocked && a.controllerSession.premiumUnlocked);
        return a;
    }

    private static void enablePermanent(MainActivity a) {
        press(click(a, R.id.toggleButton));
        assertTrue(a.controllerSession.permanentMode);
    }

    private void range(MainActivity a) {
        int from = AppRun.terminal(a).length();
        press(click(a, R.id.buttonCenter));
        finish(a, "full range", from);
        // setSticks returns the pad, so the two extremes are set one right after the other once
        // the app asks for the full range.
        pad.setSticks(0, 255, 10, 250).setSticks(255, 0, 240, 5);
        finish(a, "Range calibration complete.", from);
        finish(a, "Calibration Completed", from);
    }

    private static void assertRange(byte[] cal) {
        // Field 2 holds the lowest and field 4 the highest value seen on an axis. Axis 0 saw 0 and
        // 255, and axis 3 saw 250 and then 5, so its range is 5..250.
        assertEquals(Arrays.asList(0, 255, 5, 250), Arrays.asList(raw(cal, 0, 2), raw(cal, 0, 4), raw(cal, 3, 2), raw(cal, 3, 4)));
    }

    private static void press(Dialog dialog) {
        ((AlertDialog) dialog).getButton(BUTTON_POSITIVE).performClick();
        AppRun.run(40);
    }

    private static Dialog click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        AppRun.run(40);
        // Returns the dialog the click opened. If the click opens none, this is whichever dialog
        // was shown last.
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's Start and waits for the end of the run: the busy flag is released. */
    private static void complete(MainActivity a, Dialog dialog) {
        int from = AppRun.terminal(a).length();
        press(dialog);
        finish(a, "Calibration Completed", from);
        assertTrue(a.deviceReady);
    }

    /**
     * Runs the main looper (where the calibration's coroutines and their delays run) in 100 ms
     * steps until the text is printed at or after from; the app's delays add up to seconds, so
     * the clock is advanced faster than real time here.
     */
    private static void finish(MainActivity a, String text, int from) {
        // At most 300 steps, which is 30 s of looper time. The 2 ms park gives background threads
        // real time to post their work.
        for (int i = 0; i < 300 && AppRun.terminal(a).indexOf(text, from) < 0; i++) {
            LockSupport.parkNanos(2_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(text + " in " + AppRun.terminal(a), AppRun.terminal(a).indexOf(text, from) >= 0);
    }

    private static int raw(byte[] cal, int axis, int field) {
        // 6 bytes per axis: axis 3, field 4 is byte 22, and 4 axes fill the 24 bytes.
        return cal[axis * 6 + field] & 0xFF;
    }

    private static String texts(View v) {
        // Collects the texts of every TextView in the tree depth first, one per line, so a
        // dialog's title and message can be searched together.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}

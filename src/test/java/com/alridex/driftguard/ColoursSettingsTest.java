/*
 * Checks the glow-button colours and the settings panel from the user's side. Picking a colour in
 * a button's dialog must save it as a hex string, colour the button and its glow, and reach the
 * renderer's shader. Since GL does not run here, the Uniforms shadow records the vec3 uniforms the
 * renderer sets, by name, for each frame drawn with drawFrame. The settings tests open the panel
 * through the popup menu, step the calibration-time NumberPicker with key events, and check the
 * saved time and the ways the panel is hidden again. A restart launches a fresh activity over the
 * same preferences, so saved values must be read back.
 */
package com.alridex.driftguard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.alridex.driftguard.glowbutton.GlowButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.controller.Controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Glow-button colours, settings panel with the calibration-time picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ColoursSettingsTest.Uniforms.class)
public class ColoursSettingsTest {

    @Before
    public void plugIn() {
        // Every test runs with a DualSense connected and with the welcome dialog already marked as
        // shown.
        Controllers.plugIn("dualsense");
        AppRun.skipWelcome();
    }

    /** Each GlowButton's picker saves the chosen colour and applies it; a restart reads it back. */
    @Test
    public void pickedColoursAreSavedAppliedAndReadAfterRestart() {
        ActivityController<MainActivity> run = AppRun.launch();
        MainActivity app = run.get();
        pick(app, R.id.buttonXStart, Color.RED);
        pick(app, R.id.buttonSquareBack, Color.BLACK);
        pick(app, R.id.buttonYContinue, Color.CYAN);
        assertEquals("#FF0000", app.mSharedPreferences.getString("staticColor", null));
        assertEquals("#000000", app.mSharedPreferences.getString("staticColorTwo", null));
        assertEquals("#00FFFF", app.mSharedPreferences.getString("staticColorThree", null));
        // The same checks run on the live activity and on a fresh one, which proves both the
        // immediate apply and the read after restart.
        for (MainActivity a : new MainActivity[]{app, restart(run)}) {
            assertButton(a, R.id.buttonXStart, Color.RED, Color.RED);
            assertButton(a, R.id.buttonSquareBack, Color.BLACK, 0xFF808080); // black glows grey
            assertButton(a, R.id.buttonYContinue, Color.CYAN, Color.CYAN);
            Map<String, float[]> colours = drawFrame(a);
            // Channels arrive as 0..1 floats: red becomes 1, 0, 0.
            assertArrayEquals(new float[]{1, 0, 0}, colours.get("color_1"), 1e-4f);
            assertArrayEquals(new float[]{0, 0, 0}, colours.get("color_2"), 1e-4f);
            assertArrayEquals(new float[]{0, 1, 1}, colours.get("color_3"), 1e-4f);
        }
    }

    /** Without saved colours the defaults reach buttons and shader; colours are uploaded only after a change. */
    @Test
    public void firstStartUsesDefaultColoursAndUploadsThemOnce() {
        MainActivity app = AppRun.launch().get();
        assertButton(app, R.id.buttonXStart, Color.WHITE, Color.WHITE);
        assertButton(app, R.id.buttonSquareBack, 0xFFBB7ADC, 0xFFBB7ADC);
        assertButton(app, R.id.buttonYContinue, 0xFF2F327B, 0xFF2F327B);
        Map<String, float[]> colours = drawFrame(app);
        assertArrayEquals(new float[]{1, 1, 1}, colours.get("color_1"), 1e-4f);
        // Each channel is the byte over 255, so 0xBB gives about 0.733.
        assertArrayEquals(new float[]{0xBB / 255f, 0x7A / 255f, 0xDC / 255f}, colours.get("color_2"), 1e-4f);
        assertArrayEquals(new float[]{0x2F / 255f, 0x32 / 255f, 0x7B / 255f}, colours.get("color_3"), 1e-4f);
        // The set is cleared before each frame, so null means the second frame uploaded no colour
        // at all.
        assertNull(drawFrame(app).get("color_1"));
    }

    /** The menu's settings item shows the panel; the picker (5..60, from 15) saves a change; a touch hides it. */
    @Test
    public void settingsPanelSavesCalibrationTimeAndHidesOnTouch() {
        MainActivity app = AppRun.launch().get();
        // The id names the picker itself, not a layout around it.
        NumberPicker picker = app.findViewById(R.id.settings_layout);
        assertEquals(5, picker.getMinValue());
        assertEquals(60, picker.getMaxValue());
        assertEquals(15, picker.getValue());
        openSettings(app);
        // On a NumberPicker the down key moves to the next higher value, so 15 becomes 16.
        press(picker, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(16, picker.getValue());
        assertEquals(16, app.calibrationTime);
        assertEquals(16, app.mSharedPreferences.getInt("rangeCalibrationTime", 0));
        long now = SystemClock.uptimeMillis();
        // A touch down at (1, 1) anywhere on the main container must start hiding the panel.
        app.mainContainer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(AppRun.runUntil(() -> app.settingsLayoutFrame.getVisibility() == View.GONE, 1000));
    }

    /** The picker starts at the saved time and wraps past its ends; starting a calibration hides the panel. */
    @Test
    public void savedTimeWrapsAndCalibrationStartHidesPanel() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.alridex.driftguard_preferences",
                Context.MODE_PRIVATE).edit().putInt("rangeCalibrationTime", 60).commit();
        MainActivity app = AppRun.launch().get();
        NumberPicker picker = app.findViewById(R.id.settings_layout);
        assertEquals(60, picker.getValue());
        openSettings(app);
        // The picker wraps, so one step past 60 lands on 5.
        press(picker, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(5, app.calibrationTime);
        assertEquals(5, app.mSharedPreferences.getInt("rangeCalibrationTime", 0));
        app.findViewById(R.id.buttonCenter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.runUntil(() -> app.settingsLayoutFrame.getVisibility() == View.GONE, 1000));
    }

    private static MainActivity restart(ActivityController<MainActivity> run) {
        run.pause().stop().destroy();
        return AppRun.launch().get();
    }

    /** Clicks the button and, in the picker dialog it shows, the swatch of the colour. */
    private static void pick(MainActivity app, int button, int colour) {
        app.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The swatches are tagged with their colour int, so findViewWithTag picks the swatch for
        // the colour directly.
        dialog.getWindow().getDecorView().findViewWithTag(colour).performClick();
        // The dialog must close right after the choice.
        assertFalse(dialog.isShowing());
    }

    private static void assertButton(MainActivity app, int id, int background, int glow) {
        GlowButton button = app.findViewById(id);
        assertEquals(background, ((ColorDrawable) button.getBackground()).getColor());
        // The glow colour is checked apart from the background, since black glows grey.
        assertEquals(glow, button.glowPaint.getColor());
    }

    /** One frame as the GL thread would draw it; returns the colour uniforms it set. */
    private static Map<String, float[]> drawFrame(MainActivity app) {
        // Clears only the recorded values. The location table keeps growing, so locations handed
        // out earlier still map to their names.
        Uniforms.set.clear();
        app.glRenderer.onDrawFrame(null);
        return Uniforms.set;
    }

    private static void openSettings(MainActivity app) {
        app.findViewById(R.id.controller_manager_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        menu.getMenu().performIdentifierAction(R.id.mysettings_button, 0);
        // An alpha of 1 shows that the panel's fade-in has finished.
        assertTrue(AppRun.runUntil(() -> app.settingsLayoutFrame.getAlpha() == 1f, 1000));
        assertEquals(View.VISIBLE, app.settingsLayoutFrame.getVisibility());
    }

    /** A key on the picker, then the frames that scroll its wheel and the app's posted save. */
    private static void press(NumberPicker picker, int key) {
        int before = picker.getValue();
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        // The picker moves to its new value by scrolling. computeScroll advances that scroll, for
        // up to 50 steps of 20 ms, until the value changes.
        for (int t = 0; t < 50 && picker.getValue() == before; t++) {
            AppRun.run(20);
            picker.computeScroll();
        }
        // Gives the app's posted save time to run after the value changed.
        AppRun.run(60);
    }

    /** GL does not run under Robolectric: records the vec3 uniforms the renderer sets, by name. */
    @Implements(GLES20.class)
    public static class Uniforms extends ShadowGLES20 {
        static final List<String> names = new ArrayList<>();
        static final Map<String, float[]> set = new HashMap<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // Each call returns a new location, its index in names, even when a name is asked for
            // twice, so a location always maps back to its name.
            names.add(name);
            return names.size() - 1;
        }

        @Implementation
        protected static void glUniform3f(int location, float x, float y, float z) {
            // A later upload to the same name replaces the earlier one within a frame.
            set.put(names.get(location), new float[]{x, y, z});
        }
    }
}

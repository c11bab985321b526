package com.alridex.driftguard;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import standin.controller.Controllers;

import static org.junit.Assert.*;

/** J1 start, J2 welcome, J24 back, J25 scroll arrow, and the resource ids the code holds as numbers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** J1, issue 2's "done": resumed, views bound (lateinit ones null-checked), terminal line, splash off, GL. */
    @Test
    public void startBindsViewsPrintsTerminalEndsSplashAndAttachesRenderer() {
        AppRun.skipWelcome();
        Controllers.plugIn("dualsense");
        ActivityController<MainActivity> app = AppRun.launch();
        MainActivity a = app.get();
        assertTrue(a.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        assertTrue(a.leftFaceButton != null && a.centerFaceButton != null && a.rightFaceButton != null);
        assertTrue(AppRun.terminal(a).startsWith("Terminal initialized."));
        assertTrue(a.keepSplashOnScreen); // the splash keep-on-screen condition
        assertTrue(AppRun.runUntil(() -> !a.keepSplashOnScreen, 3000));
        assertSame(a.glRenderer, ReflectionHelpers.getField(a.glSurfaceView, "mRenderer"));
        assertNotNull(ReflectionHelpers.getField(a.glSurfaceView, "mGLThread"));
        // Robolectric gives the GL thread no surface: call the renderer as that thread would.
        a.glRenderer.onSurfaceCreated(null, null);
        a.glRenderer.onSurfaceChanged(null, 320, 470);
        a.glRenderer.onDrawFrame(null);
        assertNotEquals(0, a.glRenderer.screenProgram);
        app.pause().stop().destroy(); // onDestroy deletes the GL objects
        assertEquals(0, a.glRenderer.screenProgram);
    }

    /** J2: the welcome dialog shows on the first run only; OK closes it. */
    @Test
    public void welcomeDialogShowsOnFirstRunOnly() {
        AppRun.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        assertFalse(dialog.isShowing());
        ShadowDialog.reset();
        AppRun.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** J24: back closes the settings panel when it is open, else the default back finishes the activity. */
    @Test
    public void backClosesSettingsPanelElseFinishes() {
        AppRun.skipWelcome();
        MainActivity a = AppRun.launch().get();
        a.findViewById(R.id.controller_manager_icon).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.mysettings_button, 0);
        assertEquals(View.VISIBLE, a.settingsLayoutFrame.getVisibility());
        a.getOnBackPressedDispatcher().onBackPressed();
        AppRun.run(400);
        assertEquals(View.GONE, a.settingsLayoutFrame.getVisibility());
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** J25: the hint arrow hides while the terminal row is scrolled, and shows at 0 for the DualSense family only. */
    @Test
    public void scrollArrowFollowsScrollForDualSenseOnly() {
        AppRun.skipWelcome();
        Controllers.plugIn("dualsense");
        MainActivity a = AppRun.launch().get();
        View row = a.findViewById(R.id.terminalScrollContainer);
        assertEquals(View.VISIBLE, a.animatedArrow.getVisibility());
        row.scrollTo(100, 0);
        assertEquals(View.GONE, a.animatedArrow.getVisibility());
        row.scrollTo(0, 0);
        assertEquals(View.VISIBLE, a.animatedArrow.getVisibility());
        Controllers.unplug(Controllers.find(a.usbDevice.getDeviceName()));
        Controllers.plugIn("ds4");
        MainActivity b = AppRun.launch().get();
        assertEquals(View.GONE, b.animatedArrow.getVisibility());
        row = b.findViewById(R.id.terminalScrollContainer);
        row.scrollTo(100, 0);
        row.scrollTo(0, 0);
        assertEquals(View.GONE, b.animatedArrow.getVisibility());
    }

    /** Issue 2 item 4: each id the code holds as a number is the resource its caller means. */
    @Test
    public void pinnedNumericIdsResolveToTheirResources() {
        AppRun.skipWelcome();
        MainActivity a = AppRun.launch().get();
        String[] expected = ("2131951914 string/range_calibration_message,2131951918 string/restore_default_message,"
                + "2131951947 string/unlock_modules_message,2131951929 string/save_calibration_message,"
                + "2131951723 string/load_calibration_message,2131951663 string/center_calibration_message,"
                + "2131951885 string/no_device_connected,2131951907 string/permanent_calibration_warning,"
                + "2131689472 menu/controller_menu,2131362182 id/consent_button,2131361961 id/dialogTitleTextView,"
                + "2131558449 layout/dialog_title_bar,2131558454 layout/dialog_warning_layout,"
                + "2132017450 style/CustomAlertDialogStyle,2132017451 style/CustomPopupMenuStyle,"
                + "2131886084 raw/glow_fragment,2131886085 raw/screen_fragment,2131886086 raw/vertex_shader").split(",");
        for (String e : expected) {
            String[] p = e.split(" ");
            assertEquals(e, "com.alridex.driftguard:" + p[1], a.getResources().getResourceName(Integer.parseInt(p[0])));
        }
        // As the callers use them: the warning's message view, the two programs' shaders.
        assertTrue(a.getLayoutInflater().inflate(2131558449, null).findViewById(2131361961) instanceof TextView);
        assertTrue(a.glRenderer.readRawResource(2131886086).contains("attribute vec4 vPosition"));
        assertTrue(a.glRenderer.readRawResource(2131886084).contains("uniform int aGlow"));
        assertTrue(a.glRenderer.readRawResource(2131886085).contains("uniform vec3 color_1"));
    }
}

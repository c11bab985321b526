/*
 * Drives MainActivity under Robolectric to check start-up binding, the first-run welcome dialog,
 * back handling and the terminal row's hint arrow. Each test sets up state through AppRun and
 * Controllers before launching, so that state is in place when the activity is created. The tests
 * then wait through AppRun before checking work the activity or a dialog posts to the main looper.
 */
package com.alridex.driftguard;

import android.view.View;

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

/** Start, welcome, back, scroll arrow. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Start: resumed, views bound (lateinit ones null-checked), terminal line, splash off, GL. */
    @Test
    public void startBindsViewsPrintsTerminalEndsSplashAndAttachesRenderer() {
        AppRun.skipWelcome();
        // A DualSense is attached before launch, the same setup the arrow test uses for its
        // DualSense case.
        Controllers.plugIn("dualsense");
        ActivityController<MainActivity> app = AppRun.launch();
        MainActivity a = app.get();
        assertTrue(a.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        assertTrue(a.leftFaceButton != null && a.centerFaceButton != null && a.rightFaceButton != null);
        assertTrue(AppRun.terminal(a).startsWith("Terminal initialized."));
        assertTrue(a.keepSplashOnScreen); // the splash keep-on-screen condition
        // runUntil returning false, meaning the splash flag never cleared within the 3000 limit,
        // fails the test.
        assertTrue(AppRun.runUntil(() -> !a.keepSplashOnScreen, 3000));
        // GLSurfaceView.setRenderer stores the renderer in mRenderer and starts mGLThread, so
        // reading both private fields by reflection proves the renderer was attached.
        assertSame(a.glRenderer, ReflectionHelpers.getField(a.glSurfaceView, "mRenderer"));
        assertNotNull(ReflectionHelpers.getField(a.glSurfaceView, "mGLThread"));
        // Robolectric gives the GL thread no surface: call the renderer as that thread would.
        a.glRenderer.onSurfaceCreated(null, null);
        // The surface size is set before onDrawFrame, keeping the GL thread's order of created,
        // changed, then draw.
        a.glRenderer.onSurfaceChanged(null, 320, 470);
        a.glRenderer.onDrawFrame(null);
        // A nonzero program id shows that the shader program was built during these calls.
        assertNotEquals(0, a.glRenderer.screenProgram);
        app.pause().stop().destroy(); // onDestroy deletes the GL objects
        assertEquals(0, a.glRenderer.screenProgram);
    }

    /** The welcome dialog shows on the first run only; OK closes it. */
    @Test
    public void welcomeDialogShowsOnFirstRunOnly() {
        // There is no skipWelcome here, so this launch counts as the first run.
        AppRun.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An AlertDialog button dismisses through a posted message, so the looper must run before
        // isShowing turns false.
        AppRun.run(100);
        assertFalse(dialog.isShowing());
        // Clears Robolectric's record of dialogs, so a null latest dialog proves the second launch
        // showed none.
        ShadowDialog.reset();
        AppRun.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Back closes the settings panel when it is open, else the default back finishes the activity. */
    @Test
    public void backClosesSettingsPanelElseFinishes() {
        AppRun.skipWelcome();
        MainActivity a = AppRun.launch().get();
        // The settings panel is opened through the popup menu that the controller manager icon
        // shows.
        a.findViewById(R.id.controller_manager_icon).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.mysettings_button, 0);
        assertEquals(View.VISIBLE, a.settingsLayoutFrame.getVisibility());
        a.getOnBackPressedDispatcher().onBackPressed();
        // Lets the posted work that closes the panel run before its visibility is checked.
        AppRun.run(400);
        assertEquals(View.GONE, a.settingsLayoutFrame.getVisibility());
        // The first back press is used up by closing the panel, so the activity keeps running.
        assertFalse(a.isFinishing());
        // With the panel closed, back reaches the default handling, which finishes the activity.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** The hint arrow hides while the terminal row is scrolled, and shows at 0 for the DualSense family only. */
    @Test
    public void scrollArrowFollowsScrollForDualSenseOnly() {
        AppRun.skipWelcome();
        Controllers.plugIn("dualsense");
        MainActivity a = AppRun.launch().get();
        View row = a.findViewById(R.id.terminalScrollContainer);
        assertEquals(View.VISIBLE, a.animatedArrow.getVisibility());
        // Any nonzero horizontal offset hides the arrow.
        row.scrollTo(100, 0);
        assertEquals(View.GONE, a.animatedArrow.getVisibility());
        row.scrollTo(0, 0);
        assertEquals(View.VISIBLE, a.animatedArrow.getVisibility());
        // Unplugs the controller the activity actually picked, found by its device name, so the
        // next launch sees only the DS4.
        Controllers.unplug(Controllers.find(a.usbDevice.getDeviceName()));
        Controllers.plugIn("ds4");
        MainActivity b = AppRun.launch().get();
        assertEquals(View.GONE, b.animatedArrow.getVisibility());
        // The row is looked up again on b, because the earlier view belongs to activity a.
        row = b.findViewById(R.id.terminalScrollContainer);
        row.scrollTo(100, 0);
        row.scrollTo(0, 0);
        // For a DS4 the arrow stays hidden at scroll 0, both before and after scrolling.
        assertEquals(View.GONE, b.animatedArrow.getVisibility());
    }
}

/*
 * Handles dialog clicks and cancels for the main screen, with the int kind given at construction
 * choosing the action and every branch working on the one MainActivity passed in. Dismiss kinds
 * close the dialog and fade out the black overlay; kinds 2 and 9 hide the settings frame if it is
 * shown, show the overlay when a USB device is attached and then start range calibration or stick
 * centering. Kinds 4, 6, 11 and 13 share a gate: an attached device, granted USB permission,
 * deviceReady true and an open controller session are needed before polling stops, deviceReady is
 * cleared and the load, unlock, restore or save step begins. Kinds 0 and 1 switch permanent
 * calibration on or off, and any other kind starts a billing purchase.
 */
package app.calibration;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.LifecycleCoroutineScope;
import com.alridex.driftguard.MainActivity;
import com.alridex.driftguard.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import timber.log.Timber;

/**
 * One instance serves one dialog action; it can be registered as both click and cancel listener,
 * and both routes end in the switch on kind.
 */
public final class DialogButtonHandler implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Selects the branch in onClick: values 0 to 13 have their own cases and every other value
     * falls to the billing purchase.
     */
    public final int kind;

    /**
     * The activity whose views, USB state and controller session every branch reads and changes.
     */
    public final MainActivity activity;

    /**
     * kind is stored as given with no range check, so an unknown value quietly selects the billing
     * branch.
     */
    public DialogButtonHandler(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    /**
     * Cancelling the dialog takes the same path as a click; only kind 1 is set as a cancel listener.
     */
    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Set to null when the controller session vanishes mid-flow, so the "not connected" path runs.
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        // The which argument is never read, so every button and a cancel lead to the same branch;
        // only kind decides.
        switch (this.kind) {
            case 0:
                // The activity flag is always updated; permanentMode is pushed into the session
                // only when one is open.
                activity.permanentCalibration = true;
                ControllerDiagnostics controllerDiagnostics = activity.controllerSession;
                if (controllerDiagnostics != null) {
                    controllerDiagnostics.permanentMode = true;
                    Timber.d("");
                }
                activity.appendTerminal(-1, "Permanent calibration enabled.");
                // The toggle is set last to match the flag; if toggleButton was never assigned,
                // the Kotlin helper throws UninitializedPropertyAccessException after the flags
                // and terminal line have already changed, and the throw null is unreachable.
                CompoundButton compoundButton = activity.toggleButton;
                if (compoundButton != null) {
                    compoundButton.setChecked(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("toggleButton");
                    throw null;
                }
            case 1:
                // Mirror of kind 0 with false, plus an explicit dismiss before the toggle is
                // unchecked.
                activity.permanentCalibration = false;
                ControllerDiagnostics controllerDiagnostics2 = activity.controllerSession;
                if (controllerDiagnostics2 != null) {
                    controllerDiagnostics2.permanentMode = false;
                    Timber.d("");
                }
                dialogInterface.dismiss();
                CompoundButton compoundButton2 = activity.toggleButton;
                if (compoundButton2 != null) {
                    compoundButton2.setChecked(false);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("toggleButton");
                    throw null;
                }
            // Hides the settings frame if it is shown. Only with a device attached does it fade in
            // the black overlay, and only when the overlay is GONE.
            case 2:
                // Timber.tag applies only to the next log call, so each tag and d pair logs one
                // empty message under INFO.
                Timber.tag("INFO");
                Timber.d("");
                Timber.tag("INFO");
                Timber.d("");
                View view = activity.settingsLayoutFrame;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsLayoutFrame");
                    throw null;
                }
                // fadeOut runs only on a VISIBLE frame; an INVISIBLE or GONE frame is left as it
                // is.
                if (view.getVisibility() == View.VISIBLE) {
                    View view2 = activity.settingsLayoutFrame;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsLayoutFrame");
                        throw null;
                    }
                    // fadeOut and fadeIn are static helpers taking the activity and the view; the
                    // visibility checks before them keep a hidden frame or a shown overlay from
                    // being animated again.
                    MainActivity.fadeOut(activity, view2);
                }
                if (activity.usbDevice != null) {
                    View view3 = activity.blackOverlay;
                    if (view3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    if (view3.getVisibility() == View.GONE) {
                        View view4 = activity.blackOverlay;
                        if (view4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                            throw null;
                        }
                        MainActivity.fadeIn(activity, view4);
                    }
                }
                // Range calibration starts whether or not a device is attached; only the overlay
                // depends on usbDevice.
                activity.startRangeCalibration();
                return;
            case 3:
                // Dismiss kinds 3, 5, 7, 8, 10 and 12 share this body: close the dialog, then fade
                // out the overlay only if it is VISIBLE.
                dialogInterface.dismiss();
                View view5 = activity.blackOverlay;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                if (view5.getVisibility() == View.VISIBLE) {
                    View view6 = activity.blackOverlay;
                    if (view6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view6);
                    return;
                }
                return;
            case 4:
                Timber.tag("INFO");
                Timber.d("");
                // The overlay is faded out before any device check, so it is hidden even when the
                // no-device path follows.
                View view7 = activity.blackOverlay;
                if (view7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                if (view7.getVisibility() == View.VISIBLE) {
                    View view8 = activity.blackOverlay;
                    if (view8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view8);
                }
                // usbDevice is read once into a local, so every later check in this branch uses
                // the same device even if the field changes.
                UsbDevice usbDevice = activity.usbDevice;
                if (usbDevice != null) {
                    activity.appendTerminal(-1, "Loading manual calibration settings.");
                    // Without permission nothing else runs. No pending flag is set, so a grant
                    // starts nothing; this handler does not retry on its own.
                    if (activity.hasUsbPermission(usbDevice)) {
                        // deviceReady acts as a busy flag: it must be true to start and
                        // is cleared once the session is confirmed. This handler never sets it
                        // back, so a second tap reports "Calibration already in progress."
                        if (activity.deviceReady) {
                            try {
                                // The HID connection is opened only when none exists and is
                                // otherwise reused; an exception from opening lands in the catch,
                                // which logs and returns with deviceReady still true.
                                if (activity.hidConnection == null) {
                                    activity.openHidDevice(usbDevice);
                                }
                                // With no controller session the branch writes an error line and
                                // returns, leaving deviceReady true so a later tap can try again.
                                ControllerDiagnostics controllerDiagnostics3 = activity.controllerSession;
                                if (controllerDiagnostics3 != null) {
                                    // Polling is stopped before deviceReady is cleared and the
                                    // launcher is started with a one-element MIME type array
                                    // naming application/json; launch returns at once and this
                                    // method ends without waiting for the chosen file.
                                    activity.stopPolling();
                                    Timber.d("");
                                    activity.deviceReady = false;
                                    activity.openFileLauncher.launch(new String[]{"application/json"});
                                    return;
                                }
                                // The handler returns after the load error, so the not-connected
                                // lines are not shown here.
                                Timber.d("");
                                activity.appendTerminal(-1, "There was an error loading the calibration.");
                                return;
                            } catch (Exception e) {
                                Timber.e("");
                                return;
                            }
                        }
                        // Busy path: with deviceReady false only a terminal line is written;
                        // neither USB nor the session is touched.
                        Timber.d("");
                        activity.appendTerminal(-1, "Calibration already in progress.");
                        return;
                    }
                    // Without permission a request is sent and the user is told to grant it; the
                    // load itself is not started here.
                    activity.requestUsbPermission(usbDevice);
                    activity.appendTerminal(-1, "Requesting USB permission for the device.");
                    activity.appendTerminal(-1, "Please grant the permission to proceed.");
                    return;
                }
                // Reached only when usbDevice is null: the connection label shows the
                // not-connected string and the terminal reports it.
                TextView textView = activity.connectionIndicator;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("connectionIndicator");
                    throw null;
                }
                textView.setText(activity.getString(R.string.status_not_connected));
                activity.appendTerminal(-1, "No device connected.");
                return;
            case 5:
                dialogInterface.dismiss();
                View view9 = activity.blackOverlay;
                if (view9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                if (view9.getVisibility() == View.VISIBLE) {
                    View view10 = activity.blackOverlay;
                    if (view10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view10);
                    return;
                }
                return;
            // Unlocks modules by launching ModuleUnlockTask with the session's lifecycle scope
            // and error handler. The overlay is faded out first, as in kind 4.
            case 6:
                // Same gate as kind 4, but an unlock coroutine runs instead of the file picker,
                // and the unit flag routes a null second session read to the no-device path.
                Timber.tag("INFO");
                Timber.d("");
                View view11 = activity.blackOverlay;
                if (view11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                if (view11.getVisibility() == View.VISIBLE) {
                    View view12 = activity.blackOverlay;
                    if (view12 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view12);
                }
                UsbDevice usbDevice2 = activity.usbDevice;
                if (usbDevice2 != null) {
                    // This terminal line is written before the permission and busy checks, so it
                    // appears even when unlocking does not start.
                    activity.appendTerminal(-1, "Unlocking modules.");
                    if (activity.hasUsbPermission(usbDevice2)) {
                        if (activity.deviceReady) {
                            try {
                                // As in kind 4, the connection is opened only when none exists
                                // yet.
                                if (activity.hidConnection == null) {
                                    activity.openHidDevice(usbDevice2);
                                }
                                ControllerDiagnostics controllerDiagnostics4 = activity.controllerSession;
                                if (controllerDiagnostics4 != null) {
                                    // deviceReady is cleared before the second session read, so
                                    // even when that read is null and the not-connected lines run,
                                    // the flag stays false.
                                    activity.stopPolling();
                                    Timber.d("");
                                    activity.deviceReady = false;
                                    // The session is read again after stopPolling; if it is now
                                    // null, unit becomes null and, after the try, execution falls
                                    // through to the not-connected lines even though a device is
                                    // attached.
                                    ControllerDiagnostics controllerDiagnostics5 = activity.controllerSession;
                                    if (controllerDiagnostics5 != null) {
                                        // A fresh Ref.ObjectRef is created for each run and passed into
                                        // ModuleUnlockTask.
                                        Ref.ObjectRef commands = new Ref.ObjectRef();
                                        Timber.tag("HID");
                                        Timber.d("");
                                        // ModuleUnlockTask is the coroutine body;
                                        // BuildersKt.launch starts it on the session's lifecycle
                                        // scope with CoroutineStart.DEFAULT and the session's
                                        // exception handler in its context, returns without
                                        // waiting, and the scope cancels the job when that
                                        // lifecycle is destroyed.
                                        ModuleUnlockTask unlockTask = new ModuleUnlockTask(controllerDiagnostics5, commands);
                                        LifecycleCoroutineScope lifecycleScope = controllerDiagnostics5.lifecycleScope;
                                        CalibrationErrorHandler errorHandler = controllerDiagnostics5.exceptionHandler;
                                        BuildersKt.launch(lifecycleScope, errorHandler, CoroutineStart.DEFAULT, unlockTask);
                                    } else {
                                        unit = null;
                                    }
                                } else {
                                    Timber.d("");
                                    activity.appendTerminal(-1, "There was an error unlocking the modules.");
                                }
                            } catch (Exception e2) {
                                // Exceptions, including those from openHidDevice, are logged and
                                // swallowed; unit stays non-null, so the method then returns
                                // quietly.
                                Timber.e("");
                            }
                        } else {
                            Timber.d("");
                            activity.appendTerminal(-1, "Calibration already in progress.");
                        }
                    } else {
                        // Permission path as in kind 4; unit is still non-null here, so the return
                        // below is taken.
                        activity.requestUsbPermission(usbDevice2);
                        activity.appendTerminal(-1, "Requesting USB permission for the device.");
                        activity.appendTerminal(-1, "Please grant the permission to proceed.");
                    }
                    // Every path above except a null second session read leaves unit non-null, so
                    // this return skips the not-connected text for the error, busy, permission and
                    // exception cases too.
                    if (unit != null) {
                        return;
                    }
                }
                // Reached when usbDevice is null or when the second session read was null.
                TextView textView2 = activity.connectionIndicator;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("connectionIndicator");
                    throw null;
                }
                textView2.setText(activity.getString(R.string.status_not_connected));
                activity.appendTerminal(-1, "No device connected.");
                return;
            case 7:
                dialogInterface.dismiss();
                View view13 = activity.blackOverlay;
                if (view13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                if (view13.getVisibility() == View.VISIBLE) {
                    View view14 = activity.blackOverlay;
                    if (view14 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view14);
                    return;
                }
                return;
            case 8:
                dialogInterface.dismiss();
                View view15 = activity.blackOverlay;
                if (view15 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                if (view15.getVisibility() == View.VISIBLE) {
                    View view16 = activity.blackOverlay;
                    if (view16 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view16);
                    return;
                }
                return;
            // Same start sequence as kind 2, but stick centering follows instead of range
            // calibration.
            case 9:
                Timber.tag("INFO");
                Timber.d("");
                View view17 = activity.settingsLayoutFrame;
                if (view17 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsLayoutFrame");
                    throw null;
                }
                if (view17.getVisibility() == View.VISIBLE) {
                    View view18 = activity.settingsLayoutFrame;
                    if (view18 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsLayoutFrame");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view18);
                }
                if (activity.usbDevice != null) {
                    View view19 = activity.blackOverlay;
                    if (view19 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    if (view19.getVisibility() == View.GONE) {
                        View view20 = activity.blackOverlay;
                        if (view20 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                            throw null;
                        }
                        MainActivity.fadeIn(activity, view20);
                    }
                }
                // Centering starts whether or not a device is attached.
                activity.startStickCentering();
                return;
            case 10:
                dialogInterface.dismiss();
                View view21 = activity.blackOverlay;
                if (view21 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                if (view21.getVisibility() == View.VISIBLE) {
                    View view22 = activity.blackOverlay;
                    if (view22 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view22);
                    return;
                }
                return;
            case 11:
                Timber.tag("INFO");
                Timber.d("");
                View view23 = activity.settingsLayoutFrame;
                if (view23 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsLayoutFrame");
                    throw null;
                }
                if (view23.getVisibility() == View.VISIBLE) {
                    View view24 = activity.settingsLayoutFrame;
                    if (view24 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsLayoutFrame");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view24);
                }
                if (activity.usbDevice != null) {
                    View view25 = activity.blackOverlay;
                    if (view25 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    if (view25.getVisibility() == View.GONE) {
                        View view26 = activity.blackOverlay;
                        if (view26 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                            throw null;
                        }
                        MainActivity.fadeIn(activity, view26);
                    }
                }
                // Restore runs with the settings frame hidden and the overlay faded in, the
                // opposite of what kinds 4 and 6 do to the overlay.
                UsbDevice usbDevice3 = activity.usbDevice;
                if (usbDevice3 != null) {
                    // Written before the permission and busy checks, so this line appears even
                    // when restore does not start.
                    activity.appendTerminal(-1, "Restoring original calibration settings.");
                    if (activity.hasUsbPermission(usbDevice3)) {
                        if (activity.deviceReady) {
                            try {
                                if (activity.hidConnection == null) {
                                    activity.openHidDevice(usbDevice3);
                                }
                                ControllerDiagnostics controllerDiagnostics6 = activity.controllerSession;
                                if (controllerDiagnostics6 != null) {
                                    activity.stopPolling();
                                    Timber.d("");
                                    // As in kind 6, the flag is cleared before the second session
                                    // read, so a null read still leaves deviceReady false.
                                    activity.deviceReady = false;
                                    ControllerDiagnostics controllerDiagnostics7 = activity.controllerSession;
                                    if (controllerDiagnostics7 != null) {
                                        // A new 24-byte array is allocated on each call, so no
                                        // buffer is shared between restores.
                                        controllerDiagnostics7.restoreDefaultCalibration(activity, new byte[24]);
                                    } else {
                                        // Same unit fallback as kind 6: a session lost between the
                                        // two reads ends on the not-connected lines.
                                        unit = null;
                                    }
                                } else {
                                    Timber.d("");
                                    activity.appendTerminal(-1, "There was an error initializing the calibration.");
                                }
                            } catch (Exception e3) {
                                Timber.e("");
                            }
                        } else {
                            Timber.d("");
                            activity.appendTerminal(-1, "Calibration already in progress.");
                        }
                    } else {
                        activity.requestUsbPermission(usbDevice3);
                        activity.appendTerminal(-1, "Requesting USB permission for the device.");
                        activity.appendTerminal(-1, "Please grant the permission to proceed.");
                    }
                    if (unit != null) {
                        return;
                    }
                }
                TextView textView3 = activity.connectionIndicator;
                if (textView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("connectionIndicator");
                    throw null;
                }
                textView3.setText(activity.getString(R.string.status_not_connected));
                activity.appendTerminal(-1, "No device connected.");
                return;
            case 12:
                dialogInterface.dismiss();
                View view27 = activity.blackOverlay;
                if (view27 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                if (view27.getVisibility() == View.VISIBLE) {
                    View view28 = activity.blackOverlay;
                    if (view28 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view28);
                    return;
                }
                return;
            // Unlike kinds 4 and 6, save neither hides the settings frame nor touches the overlay
            // before the device check.
            case 13:
                Timber.tag("INFO");
                Timber.d("");
                UsbDevice usbDevice4 = activity.usbDevice;
                // The labelled block stands in for the early returns of kinds 6 and 11: break
                // saveFlow jumps past the not-connected lines but still reaches the overlay
                // fade-out below.
                saveFlow:
                {
                    if (usbDevice4 != null) {
                        activity.appendTerminal(-1, "Saving manual calibration settings.");
                        // Same gate order as the other gated kinds: permission first, then the
                        // deviceReady busy check, then opening HID inside the try when no
                        // connection exists.
                        if (activity.hasUsbPermission(usbDevice4)) {
                            if (activity.deviceReady) {
                                try {
                                    if (activity.hidConnection == null) {
                                        activity.openHidDevice(usbDevice4);
                                    }
                                    ControllerDiagnostics controllerDiagnostics8 = activity.controllerSession;
                                    if (controllerDiagnostics8 != null) {
                                        activity.stopPolling();
                                        Timber.d("");
                                        activity.deviceReady = false;
                                        // isEdge is true only for an exact, case-sensitive match
                                        // of deviceType with this string; any other value, or
                                        // null, gives false.
                                        boolean isEdge = Intrinsics.areEqual(activity.deviceType, "DualSense Edge Controller");
                                        ControllerDiagnostics controllerDiagnostics9 = activity.controllerSession;
                                        if (controllerDiagnostics9 != null) {
                                            // saveCalibration is called with the activity, 3, the
                                            // Edge flag and a new CalibrationCallback wrapping the
                                            // activity each time.
                                            controllerDiagnostics9.saveCalibration(activity, 3, isEdge, new CalibrationCallback(activity));
                                        } else {
                                            unit = null;
                                        }
                                    } else {
                                        Timber.d("");
                                        activity.appendTerminal(-1, "There was an error saving the calibration.");
                                    }
                                } catch (Exception e4) {
                                    Timber.e("");
                                }
                            } else {
                                Timber.d("");
                                activity.appendTerminal(-1, "Calibration already in progress.");
                            }
                        } else {
                            activity.requestUsbPermission(usbDevice4);
                            activity.appendTerminal(-1, "Requesting USB permission for the device.");
                            activity.appendTerminal(-1, "Please grant the permission to proceed.");
                        }
                        // unit is null only when the second session read failed; otherwise break
                        // skips the not-connected lines.
                        if (unit != null) {
                            break saveFlow;
                        }
                    }
                    TextView textView4 = activity.connectionIndicator;
                    if (textView4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("connectionIndicator");
                        throw null;
                    }
                    textView4.setText(activity.getString(R.string.status_not_connected));
                    activity.appendTerminal(-1, "No device connected.");
                }
                // The fade-out runs after every path of kind 13 that does not throw, including the
                // busy, permission, error and no-device ones.
                View view29 = activity.blackOverlay;
                if (view29 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                if (view29.getVisibility() == View.VISIBLE) {
                    View view30 = activity.blackOverlay;
                    if (view30 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(activity, view30);
                    return;
                }
                return;
            // Any other kind starts a purchase for the first product in productDetailsList; an empty list
            // launches nothing and only logs.
            default:
                // productDetailsList must hold a List of ProductDetails, or these casts fail.
                if (!((Collection) activity.productDetailsList).isEmpty()) {
                    // Only the first ProductDetails is bought; further entries in the list are
                    // ignored.
                    ProductDetails productDetails = (ProductDetails) ((List) activity.productDetailsList).get(0);
                    // The flow params carry a single ProductDetailsParams built from that product,
                    // and launchBillingFlow opens the purchase flow over this activity.
                    List list = CollectionsKt.listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build();
                    BillingClient billingClient = activity.billingClient;
                    // billingClient must be assigned before this dialog is used; otherwise the
                    // Kotlin helper throws after the params are built and nothing is launched.
                    if (billingClient != null) {
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                        throw null;
                    }
                }
                // Logging and the preference read run whether or not a purchase was launched; a
                // never-assigned mSharedPreferences throws here, after any billing flow has
                // already started.
                Timber.tag("Billing");
                SharedPreferences sharedPreferences = activity.mSharedPreferences;
                if (sharedPreferences != null) {
                    sharedPreferences.getBoolean("prm", false);
                    Timber.d("");
                    Timber.tag("Billing");
                    Timber.d("");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mSharedPreferences");
                throw null;
        }
    }
}

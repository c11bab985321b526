/*
 * Handles clicks on the main screen's controls, with action choosing what one click does. Actions
 * 0 to 4 and any unlisted value open a calibration dialog through showCalibrationDialog; 1, 3 and
 * 4 are limited to five DualSense device types and 2 to the Edge. Actions 5 and 10 flip the
 * activity's toggle and offer premium, and 6 to 8 open a DialogBuilder wired to a BillingManager.
 * Action 9 opens the controller popup menu, and 11 prints the USB device's details and starts a
 * data read. All state is read from and written to the shared MainActivity.
 */
package app.calibration;

import android.hardware.usb.UsbDevice;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;

import dialogs.DialogBuilder;
import kotlin.Unit;
import com.alridex.driftguard.MainActivity;
import com.alridex.driftguard.R;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import timber.log.Timber;

public final class MenuClickListener implements View.OnClickListener {
    public final  MainActivity activity;
    /**
     * Fixed at construction; values 0 to 11 have their own branch and every other value opens
     * center calibration.
     */
    public final  int action;

    public MenuClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                String string = activity.getString(R.string.range_calibration_message);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                // showCalibrationDialog receives a fixed title and the resource text;
                // checkNotNullExpressionValue throws if getString returned null.
                activity.showCalibrationDialog("Range Calibration", string);
                return;
            case 1:
                // deviceType must equal one of five names exactly. areEqual returns false for a
                // null deviceType, so a null or differently spelled type, such as "DualSense"
                // alone, gets the message instead of the dialog.
                if (!Intrinsics.areEqual(this.activity.deviceType, "DualSense Controller") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense Edge Controller") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense Access Controller") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense VR2 (Left)") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense VR2 (Right)")) {
                    activity.appendTerminal(-1, "Restore default calibration is only available for DualSense controllers.");
                } else {
                    String string2 = this.activity.getString(R.string.restore_default_message);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    this.activity.showCalibrationDialog("Restore Default", string2);
                }
                return;
            case 2:
                // Only the exact Edge name passes; a plain "DualSense Controller" is refused.
                if (Intrinsics.areEqual(this.activity.deviceType, "DualSense Edge Controller")) {
                    String string3 = this.activity.getString(R.string.unlock_modules_message);
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    this.activity.showCalibrationDialog("Unlock Modules", string3);
                } else {
                    activity.appendTerminal(-1, "Unlock modules is only available for DualSense Edge controllers.");
                }
                return;
            case 3:
                // Uses the same five-name list as restore default, so any change to the supported
                // types must be made in cases 1, 3 and 4 alike.
                if (!Intrinsics.areEqual(this.activity.deviceType, "DualSense Controller") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense Edge Controller") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense Access Controller") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense VR2 (Left)") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense VR2 (Right)")) {
                    activity.appendTerminal(-1, "Save calibration is only available for DualSense controllers.");
                } else {
                    String string4 = this.activity.getString(R.string.save_calibration_message);
                    Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                    this.activity.showCalibrationDialog("Save", string4);
                }
                return;
            case 4:
                if (!Intrinsics.areEqual(this.activity.deviceType, "DualSense Controller") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense Edge Controller") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense Access Controller") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense VR2 (Left)") && !Intrinsics.areEqual(this.activity.deviceType, "DualSense VR2 (Right)")) {
                    activity.appendTerminal(-1, "Load calibration is only available for DualSense controllers.");
                } else {
                    String string5 = this.activity.getString(R.string.load_calibration_message);
                    Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                    this.activity.showCalibrationDialog("Load", string5);
                }
                return;
            case 5:
                CompoundButton toggleButton = this.activity.toggleButton;
                if (toggleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("toggleButton");
                    throw null;
                }
                // Flips the toggle's state; setChecked notifies any OnCheckedChangeListener on the
                // button, which then runs with the new state.
                toggleButton.setChecked(!toggleButton.isChecked());
                activity.appendTerminal(-1, "Permanent require premium to unlock.");
                // productDetailsList is treated as a Collection. When it is empty, no product details are
                // loaded and no purchase dialog is shown.
                if (!((Collection) this.activity.productDetailsList).isEmpty()) {
                    this.activity.showBuyPremiumDialog();
                } else {
                    activity.appendTerminal(-1, "Product details not available.");
                    // break leaves the switch, and since nothing follows the switch, the method
                    // simply returns, like the return below.
                    break;
                }
                return;
            case 6:
                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                // Cases 6, 7 and 8 build the same dialog and differ only in the BillingManager
                // mode passed here: 0, 1 and 2.
                BillingManager billingManager = new BillingManager(activity, 0);
                dialogBuilder.compactMode = true;
                dialogBuilder.optionsView.setVisibility(View.GONE);
                dialogBuilder.listener = billingManager;
                // All three cases keep the same order: flags and listener, then apply(), then
                // spacing and gravity, then show().
                dialogBuilder.apply();
                dialogBuilder.spacing = 6;
                dialogBuilder.gravity = Gravity.BOTTOM | Gravity.LEFT;
                dialogBuilder.show();
                return;
            case 7:
                DialogBuilder dialogBuilder2 = new DialogBuilder(activity);
                BillingManager billingManager2 = new BillingManager(activity, 1);
                dialogBuilder2.compactMode = true;
                dialogBuilder2.optionsView.setVisibility(View.GONE);
                dialogBuilder2.listener = billingManager2;
                dialogBuilder2.apply();
                dialogBuilder2.spacing = 6;
                dialogBuilder2.gravity = Gravity.BOTTOM | Gravity.LEFT;
                dialogBuilder2.show();
                return;
            case 8:
                DialogBuilder dialogBuilder3 = new DialogBuilder(activity);
                BillingManager billingManager3 = new BillingManager(activity, 2);
                dialogBuilder3.compactMode = true;
                dialogBuilder3.optionsView.setVisibility(View.GONE);
                dialogBuilder3.listener = billingManager3;
                dialogBuilder3.apply();
                dialogBuilder3.spacing = 6;
                dialogBuilder3.gravity = Gravity.BOTTOM | Gravity.LEFT;
                dialogBuilder3.show();
                return;
            case 9:
                // checkNotNull throws if the click arrives without a view, since the popup is
                // anchored to it.
                Intrinsics.checkNotNull(view);
                // Anchored to the clicked view at Gravity.START, with no default style attribute
                // and CustomPopupMenuStyle as the style resource.
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view, Gravity.START, 0, R.style.CustomPopupMenuStyle);
                popupMenu.getMenuInflater().inflate(R.menu.controller_menu, popupMenu.getMenu());
                // The privacy-options item stays hidden unless privacy options are required.
                if (activity.privacyOptionsRequired) {
                    popupMenu.getMenu().findItem(R.id.consent_button).setVisible(true);
                }
                // Item clicks go to MenuItemClickHandler, which receives the activity.
                PopupMenu.OnMenuItemClickListener handler = new MenuItemClickHandler(activity);
                popupMenu.setOnMenuItemClickListener(handler);
                popupMenu.show();
                return;
            case 10:
                // Uses the activity local rather than this.activity; both refer to the same
                // object.
                CompoundButton toggleButton2 = activity.toggleButton;
                if (toggleButton2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("toggleButton");
                    throw null;
                }
                toggleButton2.setChecked(!toggleButton2.isChecked());
                // Same flow as case 5, with a message lacking the final period.
                activity.appendTerminal(-1, "Permanent require premium to unlock");
                if (!((Collection) activity.productDetailsList).isEmpty()) {
                    activity.showBuyPremiumDialog();
                } else {
                    activity.appendTerminal(-1, "Product details not available.");
                    break;
                }
                return;
            case 11:
                // stays set on every handled path; cleared only if the session vanished before launching
                Unit unit = Unit.INSTANCE;
                // A null device skips the whole block and falls through to the no-device message
                // below.
                UsbDevice usbDevice = activity.usbDevice;
                if (usbDevice != null) {
                    try {
                        activity.appendTerminal(-1, "\n");
                        // activity.usbDevice is read again before each line and null-checked; if
                        // it became null, the line prints "null".
                        UsbDevice usbDevice2 = activity.usbDevice;
                        activity.appendTerminal(-1, "Manufacturer: " + (usbDevice2 != null ? usbDevice2.getManufacturerName() : null));
                        UsbDevice usbDevice3 = activity.usbDevice;
                        activity.appendTerminal(-1, "Product Name: " + (usbDevice3 != null ? usbDevice3.getProductName() : null));
                        UsbDevice usbDevice4 = activity.usbDevice;
                        activity.appendTerminal(-1, "Device Path: " + (usbDevice4 != null ? usbDevice4.getDeviceName() : null));
                        UsbDevice usbDevice5 = activity.usbDevice;
                        // %04X gives four upper-case hex digits with leading zeros, so an id of
                        // 255 prints as 0x00FF, and a null argument prints as "null".
                        // Arrays.copyOf only copies the one-element argument array.
                        String format = String.format("0x%04X", Arrays.copyOf(new Object[]{usbDevice5 != null ? Integer.valueOf(usbDevice5.getVendorId()) : null}, 1));
                        UsbDevice usbDevice6 = activity.usbDevice;
                        String format2 = String.format("0x%04X", Arrays.copyOf(new Object[]{usbDevice6 != null ? Integer.valueOf(usbDevice6.getProductId()) : null}, 1));
                        activity.appendTerminal(-1, "VendorID - " + format);
                        activity.appendTerminal(-1, "ProductID - " + format2);
                        activity.appendTerminal(-1, "\n");

                        // A DualSense type without permission fails this test and, lacking
                        // "DualShock" in its name, goes to the permission request at the end; both
                        // contains checks are case-sensitive.
                        if (activity.hasUsbPermission(usbDevice) && StringsKt.contains(activity.deviceType, "DualSense",false)) {
                            Timber.tag("DEBUG");
                            Timber.d("");
                            // deviceReady acts as a busy flag. Once it is cleared,
                            // further clicks report that calibration is in progress instead of
                            // starting another run.
                            if (activity.deviceReady) {
                                try {
                                    // The HID connection is opened only when none exists and is
                                    // reused on later clicks.
                                    if (activity.hidConnection == null) {
                                        // If openHidDevice leaves controllerSession null, the
                                        // check right after reports the error message.
                                        activity.openHidDevice(usbDevice);
                                    }
                                    if (activity.controllerSession == null) {
                                        Timber.d("");
                                        activity.appendTerminal(-1,"There was an error getting data.");
                                        // break exits the switch, so this path skips the unit
                                        // check and the no-device message; every other break in
                                        // case 11 does the same.
                                        break;
                                    }
                                    // Polling is stopped before the read coroutine is launched,
                                    // and deviceReady is cleared in the same step; neither is
                                    // restored in this method.
                                    activity.stopPolling();
                                    Timber.d("");
                                    activity.deviceReady = false;
                                    ControllerDiagnostics controllerSession = activity.controllerSession;
                                    if (controllerSession != null) {
                                        CalibrationErrorHandler errorHandler = controllerSession.exceptionHandler;
                                        Function2 deviceInfo = new TelemetryReader(controllerSession);
                                        // launch returns at once. TelemetryReader runs in the
                                        // session's lifecycleScope, and failures there go to the
                                        // session's CalibrationErrorHandler rather than the catch
                                        // below.
                                        BuildersKt.launch(controllerSession.lifecycleScope, errorHandler, CoroutineStart.DEFAULT, deviceInfo);
                                        break;
                                    }
                                    unit = null;

                                } catch (Exception e) {
                                    Timber.e("");
                                    break;
                                }
                            } else {
                                Timber.d("");
                                activity.appendTerminal(-1,"Calibration in progress, please wait.");
                                break;
                            }
                        } else if (StringsKt.contains(activity.deviceType, "DualShock", false)) {
                            Timber.tag("DEBUG");
                            Timber.d("");
                            if (activity.deviceReady) {
                                try {
                                    if (activity.hidConnection == null) {
                                        activity.openHidDevice(usbDevice);
                                    }
                                    if (activity.controllerSession == null) {
                                        Timber.d("");
                                        activity.appendTerminal(-1,"There was an error " + " getting data.");
                                        break;
                                    }
                                    // Follows the DualSense path step for step, but launches
                                    // DeviceInfoLoader.
                                    activity.stopPolling();
                                    Timber.d("");
                                    activity.deviceReady = false;
                                    ControllerDiagnostics controllerSession = activity.controllerSession;
                                    if (controllerSession != null) {
                                        CalibrationErrorHandler errorHandler = controllerSession.exceptionHandler;
                                        // DeviceInfoLoader gets the session and null as its second
                                        // argument, unlike TelemetryReader, which takes the
                                        // session alone.
                                        Function2 deviceInfo = new DeviceInfoLoader(controllerSession, null);
                                        BuildersKt.launch(controllerSession.lifecycleScope, errorHandler, CoroutineStart.DEFAULT, deviceInfo);
                                        break;
                                    }
                                    unit = null;
                                } catch (Exception e) {
                                    Timber.e("");
                                    break;

                                }
                            } else {
                                Timber.d("");
                                activity.appendTerminal(-1,"Calibration in progress, please wait.");
                                break;
                            }
                        } else {
                            // Reached for any other type, including a DualSense without
                            // permission; only the request is made here, and nothing is read.
                            activity.requestUsbPermission(usbDevice);
                            Timber.tag("DEBUG");
                            Timber.d("");
                        }
                    } catch (Exception e) {
                        Timber.e("");

                    }
                    // A non-null unit means the click was handled above; falling through treats
                    // the device as absent.
                    if (unit != null) {
                        return;
                    }
                }
                TextView textView4 = activity.connectionIndicator;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("connectionIndicator");
                    throw null;
                }
                // The indicator text is changed as well as the terminal log, so both report the
                // missing device.
                textView4.setText(activity.getString(R.string.no_device_connected));
                activity.appendTerminal(-1, "No device connected.");
                return;
            default:
                // Any action outside 0 to 11, for example 12, opens center calibration.
                String string6 = activity.getString(R.string.center_calibration_message);
                Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                activity.showCalibrationDialog("Center Calibration", string6);
                return;
        }
    }
}

/*
 * Routes broadcasts from one BroadcastReceiver class to many kinds of target, choosing by an int
 * fixed at construction. Each case casts target to the type it expects and handles the Intent in
 * its own way: forwarding to a constraint tracker, USB permission and attach/detach handling for
 * the main activity, or analytics job posting. Other cases forward to listeners, fan out to a set
 * of filtered receivers, or track whether the user is present. Nothing is shared between cases.
 */
package app.constraints;

import jobs.TargetJob;

import usb.IntentExtras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.widget.TextView;

import analytics.AnalyticsFlags;
import analytics.AnalyticsLog;
import analytics.AnalyticsService;
import analytics.AnalyticsWorker;

import callbacks.BroadcastTarget;

import com.google.android.gms.internal.ads.Nm;
import com.google.android.gms.internal.ads.P5;
import com.google.android.gms.internal.ads.Xm;
import com.google.android.gms.internal.ads.Zs;
import com.google.android.gms.internal.ads.hF;
import com.google.android.gms.internal.ads.jc;
import com.google.android.gms.internal.ads.no;
import com.google.android.gms.internal.ads.nu;
import com.google.android.gms.internal.ads.p5;
import com.google.android.gms.internal.ads.xm;
import com.google.android.gms.internal.measurement.O3_2;
import com.alridex.driftguard.MainActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import screen.ScreenStateTracker;

import timber.log.Timber;

public final class MultiplexReceiver extends BroadcastReceiver {

  // Selects which kind of target this receiver serves and how onReceive handles it.
  public final int kind;
  /**
   * Must be of the type that onReceive casts to for this kind, or the first broadcast throws
   * ClassCastException.
   */
  public final Object target;

  public MultiplexReceiver(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * The boolean is not read, so this builds the same receiver as the two-argument constructor.
   */
  public MultiplexReceiver(int kind, Object target, boolean ignored) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Kinds 0 to 9 have their own cases. Any other value falls to default, which treats target as
    // a ScreenStateTracker.
    switch (this.kind) {

      case 0:
        if (intent != null) {
          ((BroadcastConstraintTracker) this.target).onBroadcastReceived(intent);
        }
        return;

      case 1:
        {
          MainActivity mainActivity = (MainActivity) this.target;
          // A null intent gives a null action, so none of the three action checks below match and
          // the broadcast is dropped.
          String action = intent != null ? intent.getAction() : null;

          if ("com.alridex.driftguard.USB_PERMISSION".equals(action)) {
            // Locking on this receiver keeps permission results for this instance from being
            // processed at the same time.
            synchronized (this) {
              Boolean granted = null;
              UsbDevice device = null;

              // From API 33 the device comes through IntentExtras.getDevice; older releases read
              // the "device" extra directly. Both branches then run the same steps.
              if (android.os.Build.VERSION.SDK_INT >= 33) {
                device = (UsbDevice) IntentExtras.getDevice(intent);
                // With no device, granted stays null, the equality check below fails and the
                // denial path runs.
                if (device != null) {
                  granted = mainActivity.hasUsbPermission(device);
                }
                // The request flag is cleared whatever the outcome, so a new permission request
                // can be made after a denial. updateDeviceType receives the device even when it is
                // null.
                mainActivity.permissionRequested = false;
                mainActivity.updateDeviceType(device);
                Timber.d("");
                if (Objects.equals(granted, Boolean.TRUE)) {
                  Timber.d("");
                  mainActivity.appendTerminal(-1, "Permission granted.");
                  // Each pending flag is cleared before its action starts, so a later grant does
                  // not start it again. When several flags are set they run in order: centering,
                  // range, then status.
                  if (mainActivity.centeringPermissionPending) {
                    mainActivity.centeringPermissionPending = false;
                    mainActivity.startStickCentering();
                  }
                  if (mainActivity.rangePermissionPending) {
                    mainActivity.rangePermissionPending = false;
                    mainActivity.startRangeCalibration();
                  }
                  if (mainActivity.statusPermissionPending) {
                    mainActivity.statusPermissionPending = false;
                    MainActivity.handleDeviceAttached(mainActivity);
                  }
                } else {
                  Timber.d("");
                  mainActivity.appendTerminal(-1, "USB permission denied.");
                }
              } else {
                // The intent is non-null here because its action matched the permission action.
                device = (UsbDevice) intent.getParcelableExtra("device");
                if (device != null) {
                  granted = mainActivity.hasUsbPermission(device);
                }
                Timber.d("");
                mainActivity.permissionRequested = false;
                mainActivity.updateDeviceType(device);
                if (Objects.equals(granted, Boolean.TRUE)) {
                  Timber.d("");
                  mainActivity.appendTerminal(-1, "Permission granted.");
                  if (mainActivity.centeringPermissionPending) {
                    mainActivity.centeringPermissionPending = false;
                    mainActivity.startStickCentering();
                  }
                  if (mainActivity.rangePermissionPending) {
                    mainActivity.rangePermissionPending = false;
                    mainActivity.startRangeCalibration();
                  }
                  if (mainActivity.statusPermissionPending) {
                    mainActivity.statusPermissionPending = false;
                    MainActivity.handleDeviceAttached(mainActivity);
                  }
                } else {
                  Timber.d("");
                  mainActivity.appendTerminal(-1, "USB permission denied.");
                }
              }
            }
          }

          // These are separate ifs rather than else-ifs, but the action strings differ, so one
          // intent matches at most one block.
          if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            mainActivity.disconnectDevice();
            MainActivity.fadeIn(mainActivity, mainActivity.noDeviceImage);
            MainActivity.fadeIn(mainActivity, mainActivity.noDeviceText);
            Timber.d("");
          }

          if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // A failing scan is caught and logged, so the placeholder still fades out. The
            // terminal is left uncleared in that case.
            try {
              mainActivity.scanUsbDevices();
              TextView termView = mainActivity.terminalTextView;
              termView.setText("");
              mainActivity.appendTerminal(-1, "Device attached.");
            } catch (Exception exc) {
              Timber.e("");
            }
            MainActivity.fadeOut(mainActivity, mainActivity.noDeviceImage);
            MainActivity.fadeOut(mainActivity, mainActivity.noDeviceText);
            Timber.d("");
          }
          return;
        }

      case 2:
        {
          AnalyticsService service = (AnalyticsService) this.target;

          // A null intent or a null action is only logged as a warning and returns without work.
          if (intent == null) {
            AnalyticsLog logger = service.log;
            // ensureInitialized is called on each collaborator right before it is used.
            AnalyticsService.ensureInitialized(logger);
            logger.warn.print("App receiver called with null intent");
            return;
          }
          String action = intent.getAction();
          if (action == null) {
            AnalyticsLog logger = service.log;
            AnalyticsService.ensureInitialized(logger);
            logger.warn.print("App receiver called with null action");
            return;
          }
          if (action.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
            // O3_2.a() runs before the flag check, so it runs even when TRIGGERS is disabled.
            O3_2.a();
            if (service.config.isEnabled(null, AnalyticsFlags.TRIGGERS)) {
              AnalyticsLog logger = service.log;
              AnalyticsService.ensureInitialized(logger);
              logger.verbose.print("App receiver notified triggers are available");
              AnalyticsWorker worker = service.worker;
              AnalyticsService.ensureInitialized(worker);
              // The triggers path posts job code 21 with the service as its target. The batches
              // path posts code 20 with this receiver as its target. Each posts only when its flag
              // is enabled.
              TargetJob job = new TargetJob(21);
              job.target = service;
              worker.post(job);
            }
          } else if (action.equals("com.google.android.gms.measurement.BATCHES_AVAILABLE")) {
            if (service.config.isEnabled(null, AnalyticsFlags.SGTM_BATCHES)) {
              AnalyticsLog logger = service.log;
              AnalyticsService.ensureInitialized(logger);
              logger.verbose.print("[sgtm] App Receiver notified batches are available");
              AnalyticsWorker worker = service.worker;
              AnalyticsService.ensureInitialized(worker);
              TargetJob job = new TargetJob(20);
              job.target = this;
              worker.post(job);
            }
          } else {
            // Any other action is only logged, and no job is posted.
            AnalyticsLog logger = service.log;
            AnalyticsService.ensureInitialized(logger);
            logger.warn.print("App receiver called with unknown action");
          }
          return;
        }

      // Cases 3 and 4 ignore the context and intent and only pass the event to the target.
      case 3:
        ((p5) this.target).c();
        return;

      case 4:
        ((P5) this.target).c(3);
        return;

      case 5:
        {
          Xm xm = (Xm) this.target;
          Executor executor = xm.a;
          // The work goes to the target's executor, and onReceive returns without waiting for it.
          // The received context is passed along.
          executor.execute(new xm(this, 0, context));
          return;
        }

      case 6:
        // Only the audio-becoming-noisy action forwards an event. Any other action is ignored.
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
          com.google.android.gms.internal.ads.f noisyEvent =
              new com.google.android.gms.internal.ads.f(10);
          ((no) this.target).b(noisyEvent);
        }
        return;

      case 7:
        // A sticky broadcast replayed when the receiver registers is skipped, so the listener only
        // sees broadcasts sent after registration.
        boolean sticky = isInitialStickyBroadcast();
        if (!sticky) {
          jc listener = (jc) this.target;
          listener.i(hF.c(context, intent, (Nm) listener.x, (nu) listener.w));
        }
        return;

      case 8:
        ((BroadcastTarget) this.target).onBroadcast();
        return;

      case 9:
        {
          Zs zs = (Zs) this.target;
          synchronized (zs) {
            // Matching receivers are collected first and called afterwards, so no onReceive runs
            // while the weak map is being iterated. Each map key is a receiver and its value is
            // that receiver's IntentFilter. For example, with two entries where only one filter
            // has the action, exactly one receiver is called. All of this happens while holding
            // the target's lock.
            ArrayList matchingReceivers = new ArrayList();
            for (Map.Entry entry : (Set<Map.Entry>) ((WeakHashMap) zs.s).entrySet()) {
              if (((IntentFilter) entry.getValue()).hasAction(intent.getAction())) {
                matchingReceivers.add((BroadcastReceiver) entry.getKey());
              }
            }
            int size = matchingReceivers.size();
            for (int i = 0; i < size; i++) {
              BroadcastReceiver receiver = (BroadcastReceiver) matchingReceivers.get(i);
              receiver.onReceive(context, intent);
            }
          }
          return;
        }

      default:
        Object targetObj = this.target;
        // USER_PRESENT sets the flag and SCREEN_OFF clears it. Any other action, such as
        // SCREEN_ON, leaves it unchanged.
        boolean isUserPresent = Objects.equals(intent.getAction(), "android.intent.action.USER_PRESENT");
        ScreenStateTracker tracker = (ScreenStateTracker) targetObj;
        if (isUserPresent) {
          tracker.userPresent = true;
        } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
          tracker.userPresent = false;
        }
        return;
    }
  }
}

/*
 * Runs one of several deferred activity tasks chosen by mode. Modes 0 and 1 scroll the terminal to
 * its end, 2 handles a controller becoming ready, 3 counts launches and may ask for a review, 4
 * starts input polling, and any other mode, including the scope constructor's 5, starts finishing
 * the range calibration. Every branch works on the shared MainActivity state and throws if a view
 * or preference field it reads has not been assigned yet. Mode 2 is where a deferred device setup
 * resumes, and mode 3 hands off to EventRetryTask, which saves the time of its review request.
 */
package app.calibration;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.alridex.driftguard.AnalogStickView;
import com.alridex.driftguard.MainActivity;
import com.alridex.driftguard.R;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import timber.log.Timber;

public final class MainTaskRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    /**
     * The scope argument is not kept; this constructor always selects mode 5, which runs the
     * default branch.
     */
    public MainTaskRunnable(MainActivity activity, CoroutineScope scope) {
        this.mode = 5;
        this.activity = activity;
    }

    public MainTaskRunnable(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                ScrollView scrollView = mainActivity.scrollTerminal;
                if (scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("scrollTerminal");
                    throw null;
                }
            case 1:
                ScrollView scrollView2 = mainActivity.scrollTerminal;
                if (scrollView2 != null) {
                    scrollView2.fullScroll(View.FOCUS_DOWN);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("scrollTerminal");
                    throw null;
                }
            case 2:
                Timber.d("");
                mainActivity.deviceReady = true;
                View view = mainActivity.blackOverlay;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                    throw null;
                }
                // The overlay fades only while it is still showing, so a repeated ready event does
                // not fade an already hidden view.
                if (view.getVisibility() == View.VISIBLE) {
                    View view2 = mainActivity.blackOverlay;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(mainActivity, view2);
                }
                // A pending device setup, run below, stops polling for itself; a poller started here
                // would still send its battery request in between the setup's requests.
                if (!mainActivity.statusPermissionPending) {
                    mainActivity.startInputPolling();
                }
                // deviceSetupStarted is read here before it is cleared below, so a ready event
                // that follows a device setup skips the ad once.
                if (!mainActivity.deviceSetupStarted) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Ads are considered only for non-premium users, only while the activity is
                    // visible, and only when no skip is requested.
                    if (!mainActivity.premiumUnlocked && mainActivity.activityVisible && !mainActivity.skipNextInterstitial) {
                        // An ad shows only if one is loaded and the interval has passed. Example:
                        // with a 60000 ms interval and the last ad shown at 100000, a run at
                        // 130000 has waited only 30000 and shows nothing; if no ad object exists,
                        // one is loaded for a later run.
                        if (!mainActivity.interstitialAdLoaded || currentTimeMillis - mainActivity.lastInterstitialTime < mainActivity.interstitialIntervalMs) {
                            if (mainActivity.interstitialAd == null) {
                                mainActivity.loadInterstitialAd();
                            } else {
                                Timber.tag("ADMOB");
                                Timber.e("");
                            }
                            Timber.tag("ADMOB");
                            Timber.e("");
                        } else {
                            InterstitialAd interstitialAd = mainActivity.interstitialAd;
                            if (interstitialAd != null) {
                                interstitialAd.show(mainActivity);
                                mainActivity.lastInterstitialTime = currentTimeMillis;
                            }
                        }
                    }
                }
                // Cleared only after the ad decision; clearing it earlier would let the check
                // above see false and show an ad right after a setup.
                mainActivity.deviceSetupStarted = false;
                // A device setup that is still pending runs now that the controller is free.
                if (mainActivity.statusPermissionPending) {
                    mainActivity.statusPermissionPending = false;
                    MainActivity.handleDeviceAttached(mainActivity);
                }
                // The skip flag is used up here, so it suppresses the ad for at most one ready
                // event.
                if (mainActivity.skipNextInterstitial) {
                    mainActivity.skipNextInterstitial = false;
                    return;
                }
                return;
            case 3:
                // Count launches and ask for an in-app review at most once a week
                SharedPreferences sharedPreferences = mainActivity.mSharedPreferences;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mSharedPreferences");
                    throw null;
                }
                // The count is raised and saved on every run before the check, so the third run is
                // the first that can prompt.
                int launchCount = sharedPreferences.getInt("app_launch_count", 0) + 1;
                SharedPreferences sharedPreferences2 = mainActivity.mSharedPreferences;
                if (sharedPreferences2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mSharedPreferences");
                    throw null;
                }
                sharedPreferences2.edit().putInt("app_launch_count", launchCount).apply();
                SharedPreferences sharedPreferences3 = mainActivity.mSharedPreferences;
                if (sharedPreferences3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mSharedPreferences");
                    throw null;
                }
                long lastPromptTime = sharedPreferences3.getLong("last_review_prompt_time", 0L);
                long currentTimeMillis2 = System.currentTimeMillis();
                // 604800000 ms is seven days. Example: on the third launch with no saved prompt
                // time (0 is read) and a visible activity, the elapsed time is far over a week, so
                // a review is requested.
                if (launchCount >= 3 && currentTimeMillis2 - lastPromptTime >= 604800000L && mainActivity.activityVisible) {
                    Context applicationContext = mainActivity.getApplicationContext();
                    // Falls back to the activity itself when the application context is null.
                    Context context = applicationContext == null ? mainActivity : applicationContext;
                    ReviewManager reviewManager = ReviewManagerFactory.create(context);
                    Task reviewFlow = reviewManager.requestReviewFlow();
                    Intrinsics.checkNotNullExpressionValue(reviewFlow, "requestReviewFlow(...)");
                    // Mode 0 sends the result to onComplete, which saves currentTimeMillis2 as the
                    // new prompt time only if the request succeeded.
                    reviewFlow.addOnCompleteListener(new EventRetryTask(mainActivity, mainActivity, reviewManager, currentTimeMillis2, 0));
                } else {
                    Timber.tag("REVIEW_");
                    Timber.d("");
                }
                return;
            case 4:
                mainActivity.startInputPolling();
                return;
            default:
                Unit unit = Unit.INSTANCE;
                UsbDevice usbDevice = mainActivity.usbDevice;
                deviceCheck: {
                    if (usbDevice != null) {
                        try {
                            // The HID connection is opened only when none exists. An exception
                            // here or below sends control to the no-device messages.
                            if (mainActivity.hidConnection == null) {
                                mainActivity.openHidDevice(usbDevice);
                            }
                            if (mainActivity.controllerSession != null) {
                                mainActivity.stopPolling();
                                Timber.d("");
                                ControllerDiagnostics calibrationSession = mainActivity.controllerSession;
                                if (calibrationSession != null) {
                                    // The finish task receives a shared reference that starts as
                                    // an empty list.
                                    Ref.ObjectRef ref = new Ref.ObjectRef();
                                    ref.element = EmptyList.INSTANCE;
                                    CalibrationErrorHandler errorHandler = calibrationSession.exceptionHandler;
                                    RangeCalibrationFinishTask update = new RangeCalibrationFinishTask(calibrationSession, ref);
                                    // Runs in the session's lifecycle scope with its exception
                                    // handler as context, so failures inside the task reach that
                                    // handler, not the catch below.
                                    BuildersKt.launch(calibrationSession.lifecycleScope, errorHandler, CoroutineStart.DEFAULT, update);
                                } else {
                                    // Reached only if the session became null between the two
                                    // reads; unit becomes null so the no-device branch runs.
                                    unit = null;
                                }
                            } else {
                                Timber.d("");
                                mainActivity.appendTerminal(-1, "Calibration already in progress.");
                            }
                        } catch (Exception e) {
                            Timber.e("");
                            unit = null;
                        }
                        // Success, and the path that only prints a message, skip the no-device
                        // branch; a null unit or a missing device falls into it.
                        if (unit != null) {
                            break deviceCheck;
                        }
                    }
                    TextView textView = mainActivity.connectionIndicator;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("connectionIndicator");
                        throw null;
                    }
                    textView.setText(mainActivity.getString(R.string.no_device_connected));
                    mainActivity.appendTerminal(-1, "No device connected.");
                }
                // Both sticks are re-centred on every path of this branch, whether or not
                // calibration started.
                AnalogStickView analogStickView = mainActivity.leftAnalogStick;
                if (analogStickView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("leftAnalogStick");
                    throw null;
                }
                analogStickView.updateStick(0.0f, 0.0f);
                AnalogStickView analogStickView2 = mainActivity.rightAnalogStick;
                if (analogStickView2 != null) {
                    analogStickView2.updateStick(0.0f, 0.0f);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rightAnalogStick");
                    throw null;
                }
        }
    }
}

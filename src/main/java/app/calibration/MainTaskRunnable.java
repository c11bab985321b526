package app.calibration;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.alridex.driftguard.AnalogStickView;
import com.alridex.driftguard.MainActivity;

import java.util.HashMap;
import java.util.Locale;

public final class MainTaskRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainTaskRunnable(MainActivity activity, q4.x_2 scope) {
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
                    scrollView.fullScroll(130);
                    return;
                } else {
                    h4.h_2.h("scrollTerminal");
                    throw null;
                }
            case 1:
                ScrollView scrollView2 = mainActivity.scrollTerminal;
                if (scrollView2 != null) {
                    scrollView2.fullScroll(130);
                    return;
                } else {
                    h4.h_2.h("scrollTerminal");
                    throw null;
                }
            case 2:
                F0.k_2.o();
                mainActivity.calibrationAvailable = true;
                View view = mainActivity.blackOverlay;
                if (view == null) {
                    h4.h_2.h("blackOverlay");
                    throw null;
                }
                if (view.getVisibility() == 0) {
                    View view2 = mainActivity.blackOverlay;
                    if (view2 == null) {
                        h4.h_2.h("blackOverlay");
                        throw null;
                    }
                    MainActivity.fadeOut(mainActivity, view2);
                }
                mainActivity.startInputPolling();
                if (!mainActivity.featureEnabled) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (!mainActivity.premiumUnlocked && mainActivity.activityVisible && !mainActivity.calibrationActive) {
                        if (!mainActivity.interstitialLoaded || currentTimeMillis - mainActivity.lastEventTime < mainActivity.timeoutMillis) {
                            if (mainActivity.interstitialAd == null) {
                                mainActivity.showInterstitialAd();
                            } else {
                                B4.a_2.a.x("ADMOB");
                                F0.k_2.q();
                            }
                            B4.a_2.a.x("ADMOB");
                            F0.k_2.q();
                        } else {
                            v1.a_2 interstitialAd = mainActivity.interstitialAd;
                            if (interstitialAd != null) {
                                interstitialAd.b(mainActivity);
                                mainActivity.lastEventTime = currentTimeMillis;
                            }
                        }
                    }
                }
                mainActivity.featureEnabled = false;
                if (mainActivity.calibrationActive) {
                    mainActivity.calibrationActive = false;
                    return;
                }
                return;
            case 3:
                // Count launches and ask for an in-app review at most once a week
                SharedPreferences sharedPreferences = mainActivity.sharedPreferences;
                if (sharedPreferences == null) {
                    h4.h_2.h("mSharedPreferences");
                    throw null;
                }
                int launchCount = sharedPreferences.getInt("app_launch_count", 0) + 1;
                SharedPreferences sharedPreferences2 = mainActivity.sharedPreferences;
                if (sharedPreferences2 == null) {
                    h4.h_2.h("mSharedPreferences");
                    throw null;
                }
                sharedPreferences2.edit().putInt("app_launch_count", launchCount).apply();
                SharedPreferences sharedPreferences3 = mainActivity.sharedPreferences;
                if (sharedPreferences3 == null) {
                    h4.h_2.h("mSharedPreferences");
                    throw null;
                }
                long lastPromptTime = sharedPreferences3.getLong("last_review_prompt_time", 0L);
                long currentTimeMillis2 = System.currentTimeMillis();
                if (launchCount >= 3 && currentTimeMillis2 - lastPromptTime >= 604800000L && mainActivity.activityVisible) {
                    Context applicationContext = mainActivity.getApplicationContext();
                    Context context = applicationContext == null ? mainActivity : applicationContext;
                    C3.a_2 reviewManager = new C3.a_2(new F2.g_2(context));
                    F2.g_2 reviewService = (F2.g_2) reviewManager.q;
                    G2.f reviewLogger = F2.g_2.c;
                    reviewLogger.a("requestInAppReview (%s)", new Object[]{reviewService.b});
                    G2.k_2 serviceConnection = reviewService.a;
                    e2.o_2 reviewFlow;
                    if (serviceConnection == null) {
                        if (Log.isLoggable("PlayCore", 6)) {
                            Log.e("PlayCore",
                                    G2.f.c(reviewLogger.b,
                                    "Play Store app is either not installed or not the official version", new Object[0]));
                        }
                        Locale locale = Locale.getDefault();
                        Integer errorCode = -1;
                        HashMap errorMessages = H2.a_2.a;
                        String message = String.format(locale, "Review Error(%d): %s", errorCode,
                                !errorMessages.containsKey(errorCode) ? ""
                                : (String) errorMessages.get(errorCode)
                                + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                                + (String) H2.a_2.b.get(errorCode) + ")");
                        Status status = new Status(-1, message, null, null);
                        reviewFlow = A4.b_2.t(new F2.a_2(status));
                    } else {
                        e2.h_2 taskSource = new e2.h_2();
                        F2.e_2 requestTask = new F2.e_2(reviewService, taskSource, taskSource);
                        G2.i bindTask = new G2.i(serviceConnection, taskSource, taskSource, requestTask);
                        serviceConnection.a().post(bindTask);
                        reviewFlow = taskSource.a;
                    }
                    h4.h_2.d(reviewFlow, "requestReviewFlow(...)");
                    reviewFlow.b(new EventRetryTask(mainActivity, mainActivity, reviewManager, currentTimeMillis2, 0));
                } else {
                    B4.a_2.a.x("REVIEW_");
                    F0.k_2.o();
                }
                return;
            case 4:
                mainActivity.startInputPolling();
                return;
            default:
                W3.i unit = W3.i.a;
                UsbDevice usbDevice = mainActivity.usbDevice;
                deviceCheck: {
                    if (usbDevice != null) {
                        try {
                            if (mainActivity.hidConnection == null) {
                                mainActivity.openHidDevice(usbDevice);
                            }
                            if (mainActivity.controllerSession != null) {
                                mainActivity.stopPolling();
                                F0.k_2.o();
                                CalibrationSession calibrationSession = mainActivity.controllerSession;
                                if (calibrationSession != null) {
                                    h4.n_2 ref = new h4.n_2();
                                    ref.p = X3.l_2.p;
                                    CalibrationData data = (CalibrationData) calibrationSession.data;
                                    CalibrationUpdate update = new CalibrationUpdate(calibrationSession, ref, null);
                                    q4.z_2.k((androidx.lifecycle.o_2) calibrationSession.lifecycleOwner, data, update, 2);
                                } else {
                                    unit = null;
                                }
                            } else {
                                F0.k_2.o();
                                mainActivity.appendTerminal(-1, "Calibration already in progress.");
                            }
                        } catch (Exception e) {
                            e.getMessage();
                            F0.k_2.q();
                        }
                        if (unit != null) {
                            break deviceCheck;
                        }
                    }
                    TextView textView = mainActivity.connectionIndicator;
                    if (textView == null) {
                        h4.h_2.h("connectionIndicator");
                        throw null;
                    }
                    textView.setText(mainActivity.getString(2131951885));
                    mainActivity.appendTerminal(-1, "No device connected.");
                }
                AnalogStickView analogStickView = mainActivity.leftAnalogStick;
                if (analogStickView == null) {
                    h4.h_2.h("leftAnalogStick");
                    throw null;
                }
                analogStickView.updateStick(0.0f, 0.0f);
                AnalogStickView analogStickView2 = mainActivity.rightAnalogStick;
                if (analogStickView2 != null) {
                    analogStickView2.updateStick(0.0f, 0.0f);
                    return;
                } else {
                    h4.h_2.h("rightAnalogStick");
                    throw null;
                }
        }
    }
}

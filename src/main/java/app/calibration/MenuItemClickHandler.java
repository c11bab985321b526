package app.calibration;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import callbacks.CallbackAdapter;
import com.alridex.driftguard.MainActivity;
import com.alridex.driftguard.R;
import consent.BackgroundExecutor;
import consent.ConsentComponent;
import consent.ConsentFormManager;
import consent.ConsentInfoImpl;
import consent.ConsentMainThread;
import consent.FormErrorTask;
import consent.LazyProvider;
import consent.PrivacyForm;
import jvmsupport.NullChecks;
import logging.Logger;
import params.RequestParameters;
import requests.ConsentRequestTask;
import tasks.SwitchRunnable;

/**
 * Handles popup-menu choices: about opens the premium dialog, settings fades in the settings
 * panel, consent shows the privacy form and privacy_policy opens a browser. Unknown items return
 * false, so the click is not consumed.
 */
public final class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public MenuItemClickHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int ignored = MainActivity.defaultZero;
        int itemId = menuItem.getItemId();
        MainActivity mainActivity = this.activity;
        if (itemId == R.id.about_button) {
            mainActivity.showBuyPremiumDialog();
        } else if (itemId == R.id.mysettings_button) {
            ScrollView scrollView = mainActivity.settingsLayoutFrame;
            // settingsLayoutFrame must be set before this menu is used; a null frame always ends
            // in an exception.
            if (scrollView == null) {
                NullChecks.throwUninitialized("settingsLayoutFrame");
                throw null;
            }
            MainActivity.fadeIn(mainActivity, scrollView);
        } else {
            if (itemId == R.id.consent_button) {
                ResultCallback resultCallback = new ResultCallback();
                ConsentFormManager formManager = (ConsentFormManager) ((LazyProvider) ConsentComponent.from(mainActivity).formManagerProvider).get();
                formManager.getClass();
                ConsentMainThread.assertMainThread();
                ConsentInfoImpl consentInformation = (ConsentInfoImpl) ((LazyProvider) ConsentComponent.from(mainActivity).consentInformationProvider).get();
                // Error codes reach the callback through the main-thread handler, never
                // synchronously: 0 with no consent information, 2 for requirement status 2, 3 when
                // no form is stored, 1 otherwise.
                if (consentInformation == null) {
                    ConsentMainThread.handler.post(new FormErrorTask(resultCallback, 0));
                } else if (consentInformation.formState.pendingForm.get() != null || consentInformation.getRequirementStatus() == 2) {
                    if (consentInformation.getRequirementStatus() == 2) {
                        ConsentMainThread.handler.post(new FormErrorTask(resultCallback, 2));
                    } else {
                        PrivacyForm privacyForm = (PrivacyForm) formManager.formReference.get();
                        if (privacyForm == null) {
                            ConsentMainThread.handler.post(new FormErrorTask(resultCallback, 3));
                        } else {
                            privacyForm.show(mainActivity, resultCallback);
                            SwitchRunnable switchRunnable = new SwitchRunnable(13, formManager);
                            formManager.executor.execute(switchRunnable);
                        }
                    }
                } else {
                    // Error 1 is posted before any retry starts, so the caller sees the failure
                    // even when a retry follows.
                    ConsentMainThread.handler.post(new FormErrorTask(resultCallback, 1));
                    if (consentInformation.consentInfoUpdateHasBeenCalled()) {
                        boolean inProgress;
                        synchronized (consentInformation.lock) {
                            inProgress = consentInformation.retryRequestInProgress;
                        }
                        // The flag is set before the request is submitted, so a later tap while
                        // the request is running falls through to the warning.
                        if (!inProgress) {
                            synchronized (consentInformation.lock) {
                                consentInformation.retryRequestInProgress = true;
                            }
                            RequestParameters requestParameters = consentInformation.requestParameters;
                            Logger logger = new Logger(15, consentInformation);
                            CallbackAdapter callbackAdapter = new CallbackAdapter(17, consentInformation);
                            ConsentComponent component = consentInformation.component;
                            component.getClass();
                            ConsentRequestTask requestTask = new ConsentRequestTask(component, mainActivity, requestParameters, logger, callbackAdapter, 1, false);
                            ((BackgroundExecutor) component.backgroundExecutor).execute(requestTask);
                            // Returns early, so the warning below is logged only when no retry was
                            // started.
                            return true;
                        }
                    }
                    // Both values are read again for the log, so they show the state at logging
                    // time.
                    boolean updateCalled = consentInformation.consentInfoUpdateHasBeenCalled();
                    boolean retryInProgress;
                    synchronized (consentInformation.lock) {
                        retryInProgress = consentInformation.retryRequestInProgress;
                    }
                    Log.w("UserMessagingPlatform",
                            "Retry request is not executed. consentInfoUpdateHasBeenCalled=" + updateCalled
                            + ", retryRequestIsInProgress=" + retryInProgress);
                }
            } else {
                // Returning false leaves the click for other listeners.
                if (itemId != R.id.privacy_policy) {
                    return false;
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://app-vendor.example/privacy-policy"));
                mainActivity.startActivity(intent);
            }
        }
        return true;
    }
}

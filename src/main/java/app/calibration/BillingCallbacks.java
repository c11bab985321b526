/*
 * Gathers the activity's splash, file-picker, ad-consent and Play Billing callbacks in one class,
 * and each method writes its outcome back into the shared MainActivity. Billing responses drive
 * premium status. New or queried purchases go to handlePurchase, an acknowledged purchase or a
 * successful acknowledgement turns premium on, and an empty query result turns it off. The
 * file-picker callback depends on mode: mode 5 saves calibration data to the chosen file in a
 * background coroutine, and any other mode records the file as pending on the activity. The other
 * methods ignore mode.
 */
package app.calibration;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.splashscreen.SplashScreen;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.alridex.driftguard.MainActivity;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import timber.log.Timber;

public final class BillingCallbacks implements SplashScreen.KeepOnScreenCondition, ActivityResultCallback<Uri>, GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, PurchasesResponseListener, ProductDetailsResponseListener {
    /**
     * Read only by onActivityResult, where 5 selects saving and any other value only records the
     * picked file.
     */
    public final int mode;
    public final MainActivity activity;

    public BillingCallbacks(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    /**
     * The splash screen stays up for as long as this returns true, so the activity must clear
     * keepSplashOnScreen or the splash never goes away.
     */
    @Override
    public boolean shouldKeepOnScreen() {
        return this.activity.keepSplashOnScreen;
    }

    @Override
    public void consentGatheringComplete(FormError e) {
        // A consent form error is only logged, and the ad setup below still runs on the current
        // consent information.
        if (e != null) {
            Timber.d("");
        }
        MainActivity mainActivity = this.activity;
        GoogleMobileAdsConsentManager consentManager = mainActivity.googleMobileAdsConsentManager;
        if (consentManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("googleMobileAdsConsentManager");
            throw null;
        }
        // Ads are initialised only when consent allows requests; otherwise nothing ad-related
        // starts here.
        if (((ConsentInformation) consentManager.consentInformation).canRequestAds()) {
            mainActivity.initMobileAds();
            Timber.d("");
        }
        GoogleMobileAdsConsentManager consentManager2 = mainActivity.googleMobileAdsConsentManager;
        if (consentManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("googleMobileAdsConsentManager");
            throw null;
        }
        // This method only ever sets the flag and never clears it.
        if (((ConsentInformation) consentManager2.consentInformation).getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            mainActivity.privacyOptionsRequired = true;
            Timber.d("");
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Any other response code leaves premium state and the terminal unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            MainActivity mainActivity = this.activity;
            mainActivity.setPremiumUnlocked(true);
            mainActivity.appendTerminal(-1, "Order complete, restart app to enable premium features. Thank for supporting us.");
        }
    }

    @Override
    public void onActivityResult(Uri result) {
        Unit unit;
        switch (this.mode) {
            case 5:
                // Save the current calibration data to the chosen file
                Uri uri = (Uri) result;
                MainActivity mainActivity = this.activity;
                // A null uri means the picker was dismissed without a choice.
                if (uri != null) {
                    CalibrationData calibrationData = mainActivity.calibrationData;
                    // Both missing calibration data and a missing controller session end in the
                    // same message: unit stays null for a missing session, so control falls past
                    // the return.
                    if (calibrationData != null) {
                        ControllerDiagnostics calibrationSession = mainActivity.controllerSession;
                        if (calibrationSession != null) {
                            Timber.tag("HID");
                            Timber.d("");
                            CoroutineDispatcher dispatcher = Dispatchers.getIO();
                            // The write runs on the IO dispatcher, combined with the session's
                            // exception handler, inside the session's lifecycle scope, so this
                            // callback returns without waiting for it.
                            CoroutineContext context = dispatcher.plus(calibrationSession.exceptionHandler);
                            WriteCalibrationFileContinuation task = new WriteCalibrationFileContinuation(calibrationData, mainActivity, uri, calibrationSession, null);
                            BuildersKt.launch(calibrationSession.lifecycleScope, context, CoroutineStart.DEFAULT, task);
                            unit = Unit.INSTANCE;
                        } else {
                            unit = null;
                        }
                        if (unit != null) {
                            return;
                        }
                    }
                    mainActivity.appendTerminal(-1, "No calibration data to save.");
                } else {
                    mainActivity.appendTerminal(-1, "File save operation was cancelled.");
                }
                return;
            default:
                Uri uri2 = (Uri) result;
                // A cancelled pick leaves any earlier uri and pending flag as they were.
                if (uri2 != null) {
                    MainActivity mainActivity2 = this.activity;
                    mainActivity2.calibrationFileUri = uri2;
                    mainActivity2.calibrationFilePending = true;
                    Timber.d("");
                }
                return;
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // A failed or empty reply keeps the previous list rather than replacing it with nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
            Timber.d("");
            return;
        }
        this.activity.productDetailsList = productDetailsList;
        Timber.d("");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // A non-OK code, such as a user cancel, or a null list is ignored entirely.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            // A null element throws here, which stops the loop before any later purchases are
            // handled.
            Intrinsics.checkNotNull(purchase);
            this.activity.handlePurchase(purchase);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(list, "purchaseList");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                int state = purchase.getPurchaseState();
                MainActivity mainActivity = this.activity;
                // Each purchase goes through all three checks on its own, and its state is read
                // again for each check.
                if (state == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    mainActivity.handlePurchase(purchase);
                }
                int state2 = purchase.getPurchaseState();
                if (state2 == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                    mainActivity.setPremiumUnlocked(true);
                    Timber.d("");
                }
                // Pending purchases only get a notice and do not change premium.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING && !purchase.isAcknowledged()) {
                    mainActivity.appendTerminal(-1, "Your purchase is in progress. This may take several minutes to complete. You will be notified once the purchase is complete.");
                }
            }
            // Only a completely empty list turns premium off. A list holding only pending
            // purchases keeps the current state, and a non-OK response changes nothing.
            if (list.isEmpty()) {
                Timber.tag("Billing");
                Timber.d("");
                this.activity.setPremiumUnlocked(false);
            }
        }
    }
}

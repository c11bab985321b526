package app.calibration;

import android.net.Uri;

import com.android.billingclient.api.Purchase;
import com.alridex.driftguard.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class BillingCallbacks implements L.d_2, e.b_2 {
    public final int mode;
    public final MainActivity activity;

    public BillingCallbacks(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public boolean a() {
        return this.activity.initialized;
    }

    public void handleConsent(B1.a_2 e) {
        if (e != null) {
            F0.k_2.o();
        }
        MainActivity mainActivity = this.activity;
        ConsentManagerHolder consentManagerHolder = mainActivity.consentManager;
        if (consentManagerHolder == null) {
            h4.h_2.h("googleMobileAdsConsentManager");
            throw null;
        }
        if (((X1.P_2) consentManagerHolder.consentInformation).a()) {
            mainActivity.initMobileAds();
            F0.k_2.o();
        }
        ConsentManagerHolder consentManagerHolder2 = mainActivity.consentManager;
        if (consentManagerHolder2 == null) {
            h4.h_2.h("googleMobileAdsConsentManager");
            throw null;
        }
        if (((X1.P_2) consentManagerHolder2.consentInformation).b() == 3) {
            mainActivity.calibrationLoadPending = true;
            F0.k_2.o();
        }
    }

    public void onOrderCompleted(U0.f billingResult) {
        h4.h_2.e(billingResult, "billingResult");
        if (billingResult.a == 0) {
            MainActivity mainActivity = this.activity;
            mainActivity.setPremiumUnlocked(true);
            mainActivity.appendTerminal(-1, "Order complete, restart app to enable premium features. Thank for supporting us.");
        }
    }

    @Override
    public void d(Object result) {
        W3.i unit;
        switch (this.mode) {
            case 5:
                // Save the current calibration data to the chosen file
                Uri uri = (Uri) result;
                MainActivity mainActivity = this.activity;
                if (uri != null) {
                    CalibrationSettings calibrationSettings = mainActivity.calibrationResult;
                    if (calibrationSettings != null) {
                        CalibrationSession calibrationSession = mainActivity.controllerSession;
                        if (calibrationSession != null) {
                            B4.a_2.a.x("HID");
                            F0.k_2.o();
                            x4.d_2 dispatcher = q4.G_2.b;
                            Y3.i context = M2.b_2.J(dispatcher, (CalibrationData) calibrationSession.data);
                            SaveCalibrationTask task = new SaveCalibrationTask(calibrationSettings, mainActivity, uri, calibrationSession, null);
                            q4.z_2.k((androidx.lifecycle.o_2) calibrationSession.lifecycleOwner, context, task, 2);
                            unit = W3.i.a;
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
                if (uri2 != null) {
                    MainActivity mainActivity2 = this.activity;
                    mainActivity2.calibrationFileUri = uri2;
                    mainActivity2.calibrationFilePending = true;
                    F0.k_2.o();
                }
                return;
        }
    }

    public void onProductDetails(U0.f billingResult, ArrayList arrayList) {
        h4.h_2.e(billingResult, "billingResult");
        if (billingResult.a != 0 || arrayList.isEmpty()) {
            F0.k_2.o();
            return;
        }
        U0.h_2 productDetails = (U0.h_2) arrayList.get(0);
        this.activity.lastState = arrayList;
        String productName = productDetails.e;
        F0.k_2.o();
    }

    public void onPurchasesUpdated(U0.f billingResult, List list) {
        h4.h_2.e(billingResult, "billingResult");
        if (billingResult.a != 0 || list == null) {
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            h4.h_2.b(purchase);
            this.activity.handlePurchase(purchase);
        }
    }

    public void processPurchases(U0.f billingResult, List list) {
        h4.h_2.e(billingResult, "billingResult");
        h4.h_2.e(list, "purchaseList");
        if (billingResult.a == 0) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                int state = purchase.a();
                MainActivity mainActivity = this.activity;
                if (state == 1 && !purchase.c.optBoolean("acknowledged", true)) {
                    mainActivity.handlePurchase(purchase);
                }
                int state2 = purchase.a();
                JSONObject jSONObject = purchase.c;
                if (state2 == 1 && jSONObject.optBoolean("acknowledged", true)) {
                    mainActivity.setPremiumUnlocked(true);
                    F0.k_2.o();
                }
                if (purchase.a() == 2 && !jSONObject.optBoolean("acknowledged", true)) {
                    mainActivity.appendTerminal(-1, "Your purchase is in progress. This may take several minutes to complete. You will be notified once the purchase is complete.");
                }
            }
            if (list.isEmpty()) {
                B4.a_2.a.x("Billing");
                F0.k_2.o();
                this.activity.setPremiumUnlocked(false);
            }
        }
    }
}

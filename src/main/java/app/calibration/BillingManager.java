package app.calibration;

import android.content.Context;

import billing.BillingConnection;
import billing.BillingResponse;
import billing.ProductEntry;
import callbacks.CallbackAdapter;
import com.alridex.driftguard.MainActivity;
import consent.ConsentComponent;
import consent.ConsentInfoImpl;
import consent.LazyProvider;
import flow.CalibrationFlow;
import jvmsupport.NullChecks;
import logging.Logger;
import shared.PresetValue;

import java.util.HashSet;
import java.util.List;

/**
 * kind picks the role. The Context constructor sets kind 4 and targets consent information, and
 * the other keeps the activity.
 */
public final class BillingManager {
    public static volatile BillingManager instance;
    public static final PresetValue preset = new PresetValue(10);
    public final int kind;
    public final Object target;

    public BillingManager(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.target = mainActivity;
    }

    public BillingManager(Context context) {
        this.kind = 4;
        ConsentInfoImpl consentInformation = (ConsentInfoImpl) ((LazyProvider) ConsentComponent.from(context).consentInformationProvider).get();
        NullChecks.requireExpression(consentInformation, "getConsentInformation(...)");
        this.target = consentInformation;
    }

    public void queryInAppProducts(BillingResponse billingResult) {
        NullChecks.requireParameter(billingResult, "billingResult");
        // Any response code other than 0 returns without doing anything.
        if (billingResult.responseCode == 0) {
            // target must be a MainActivity. An instance built from a Context fails this cast.
            MainActivity mainActivity = (MainActivity) this.target;
            List products = CalibrationFlow.listOf(new ProductEntry());
            Logger logger = new Logger(9, false);
            if (products.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet hashSet = new HashSet();
            for (ProductEntry product : (List<ProductEntry>) products) {
                product.getClass();
                // Every product adds the same "inapp" entry, so the set never holds more than one
                // value and the check below cannot throw.
                hashSet.add("inapp");
            }
            if (hashSet.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            logger.productList = com.google.android.gms.internal.play_billing.B_2.t(products);
            if (logger.productList == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            CallbackAdapter callbackAdapter = new CallbackAdapter(logger);
            // billingClient must be initialised before a successful result arrives, otherwise this
            // throws.
            BillingConnection billingClient = mainActivity.billingClient;
            if (billingClient != null) {
                billingClient.queryProductDetails(callbackAdapter, new BillingCallbacks(mainActivity, 4));
            } else {
                NullChecks.throwUninitialized("billingClient");
                throw null;
            }
        }
    }
}

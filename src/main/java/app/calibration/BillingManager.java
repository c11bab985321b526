/*
 * Serves two roles picked by the constructor and recorded in kind. Bound to the main activity, it
 * listens for the billing connection and for the three glow buttons' colour pickers. The Context
 * constructor instead sets kind 4 and holds the User Messaging Platform consent information. When
 * billing setup succeeds, it asks the activity's billing client for one in-app product's details
 * and passes the answer to BillingCallbacks. When the service disconnects, it restarts the
 * connection with itself as the listener.
 */
package app.calibration;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.alridex.driftguard.MainActivity;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import dialogs.OnColorChosenListener;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BillingManager implements BillingClientStateListener, OnColorChosenListener {
    public static volatile BillingManager instance;
    /**
     * Chooses what onColorChosen does: 0, 1 and 2 each pick a button and colour slot, and 4 marks
     * the consent-holding instance.
     */
    public final int kind;
    /**
     * Holds the MainActivity for the activity constructor and the ConsentInformation for the
     * Context one; the billing and colour methods cast it to MainActivity.
     */
    public final Object target;

    public BillingManager(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.target = mainActivity;
    }

    public BillingManager(Context context) {
        this.kind = 4;
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        Intrinsics.checkNotNullExpressionValue(consentInformation, "getConsentInformation(...)");
        this.target = consentInformation;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // With any other response code, setup ends without a product query.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            MainActivity mainActivity = (MainActivity) this.target;
            List products = CollectionsKt.listOf(QueryProductDetailsParams.Product.newBuilder().setProductId("").setProductType(BillingClient.ProductType.INAPP).build());
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            BillingClient billingClient = mainActivity.billingClient;
            if (billingClient != null) {
                // The product details arrive later, in a BillingCallbacks built with kind 4 around
                // the same activity.
                billingClient.queryProductDetailsAsync(params, new BillingCallbacks(mainActivity, 4));
            } else {
                // Reached when the activity's billingClient was never assigned; the helper throws,
                // so the following throw never runs.
                Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                throw null;
            }
        }
    }

    /**
     * The connection is started again, so a later purchase query finds the client ready.
     */
    @Override
    public void onBillingServiceDisconnected() {
        MainActivity mainActivity = (MainActivity) this.target;
        mainActivity.billingClient.startConnection(this);
    }

    /**
     * Kinds 0, 1 and 2 are the listeners of the three glow buttons' colour pickers: the chosen colour
     * is saved, applied to its button and handed to the renderer.
     */
    @Override
    public void onColorChosen(int color) {
        MainActivity mainActivity = (MainActivity) this.target;
        // Masking keeps the low 24 bits and drops alpha, so 0xFF12AB34 becomes "#12AB34".
        String hex = String.format("#%06X", color & 0xFFFFFF);
        // A kind outside 0 to 2 returns without saving or applying anything.
        switch (this.kind) {
            case 0:
                mainActivity.mSharedPreferences.edit().putString("staticColor", hex).apply();
                mainActivity.applyButtonColors(mainActivity.rightFaceButton, hex);
                mainActivity.glRenderer.setColor1(hex);
                return;
            case 1:
                mainActivity.mSharedPreferences.edit().putString("staticColorTwo", hex).apply();
                mainActivity.applyButtonColors(mainActivity.centerFaceButton, hex);
                mainActivity.glRenderer.setColor2(hex);
                return;
            case 2:
                mainActivity.mSharedPreferences.edit().putString("staticColorThree", hex).apply();
                mainActivity.applyButtonColors(mainActivity.leftFaceButton, hex);
                mainActivity.glRenderer.setColor3(hex);
                return;
        }
    }
}

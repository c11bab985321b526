// Stand-in for the User Messaging Platform's com.google.android.ump.ConsentInformation (not served by
// any registry). No network: an info update finds that consent is required until it has been
// obtained (through the stand-in form in UserMessagingPlatform); answers come from that state, kept
// in the app's SharedPreferences (per install, as the real SDK persists consent).
// Listeners are called on the main looper, as the real SDK does.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    final SharedPreferences state;

    ConsentInformation(Context context) {
        state = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // This stub ignores params and never calls onFailure, whereas the real SDK fetches consent
        // status over the network and can report failure.
        state.edit().putBoolean("updated", true).apply();
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return state.getBoolean("consentObtained", false);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return state.getBoolean("updated", false) ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
    }
}

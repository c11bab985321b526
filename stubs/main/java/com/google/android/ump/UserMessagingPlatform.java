// Stand-in for the User Messaging Platform's com.google.android.ump.UserMessagingPlatform (not served
// by any registry). One ConsentInformation per process. There is no form to download: the consent
// form stands for a user who gives consent, and the privacy options form for one who keeps their
// choice. Errors: 1 = consent info not updated yet, 2 = privacy options form not required.
// The listener is always called on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {}

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        FormError error = null;
        if (!info.updated) {
            error = new FormError(1, "Consent information has not been updated.");
        } else {
            info.consentObtained = true;
        }
        post(listener, error);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        FormError error = null;
        if (info.getPrivacyOptionsRequirementStatus()
                != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            error = new FormError(2, "Privacy options form is not required.");
        }
        post(listener, error);
    }

    private static void post(ConsentForm.OnConsentFormDismissedListener listener, FormError error) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}

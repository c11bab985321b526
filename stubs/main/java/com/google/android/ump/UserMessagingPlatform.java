// Stand-in for the User Messaging Platform's com.google.android.ump.UserMessagingPlatform (not served
// by any registry). Consent state is kept per install (see ConsentInformation). There is no form to
// download: the consent form stands for a user who gives consent, and the privacy options form for
// one who keeps their choice. Errors: consent info not updated yet; privacy options form not required.
// The listener is always called on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        FormError error = null;
        if (info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN) {
            error = new FormError();
        } else {
            // Marks consent as obtained whatever the consent status. UMP shows its form, and so
            // gets a choice, only when consent is required.
            info.state.edit().putBoolean("consentObtained", true).apply();
        }
        post(listener, error);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        FormError error = null;
        if (info.getPrivacyOptionsRequirementStatus()
                != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            error = new FormError();
        }
        post(listener, error);
    }

    private static void post(ConsentForm.OnConsentFormDismissedListener listener, FormError error) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}

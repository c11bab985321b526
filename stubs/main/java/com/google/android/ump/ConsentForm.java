// Stand-in for the User Messaging Platform's com.google.android.ump.ConsentForm (only its listener is used).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}

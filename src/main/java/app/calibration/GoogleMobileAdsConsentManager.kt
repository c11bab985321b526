/*
 * Construction takes a Context, builds a BillingManager on it and keeps that object's target as
 * ConsentInformation.
 */
package app.calibration

import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

/**
 * Holds the app's UMP consent information (read by BillingManager's Context half); one instance
 * per process, kept in [instance].
 */
class GoogleMobileAdsConsentManager(context: Context) {
    /**
     * The cast throws ClassCastException if target is of another type, so construction fails
     * instead of holding a wrong object.
     */
    @JvmField
    val consentInformation: ConsentInformation = BillingManager(context).target as ConsentInformation

    /** Told when consent gathering is over (form shown or not needed), with the form error if any. */
    interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    companion object {
        /**
         * Volatile, so a stored instance is seen at once by other threads; null means none has
         * been stored yet.
         */
        @Volatile
        var instance: GoogleMobileAdsConsentManager? = null
    }
}

package app.calibration

import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Holds the app's UMP consent information; one instance per process, kept in [instance].
 */
class GoogleMobileAdsConsentManager(context: Context) {
    @JvmField
    val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    /** Told when consent gathering is over (form shown or not needed), with the form error if any. */
    interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    companion object {
        @Volatile
        var instance: GoogleMobileAdsConsentManager? = null
    }
}

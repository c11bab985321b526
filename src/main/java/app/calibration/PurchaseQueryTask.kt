/*
 * Waits for the activity's billing client to become ready, checking once per second. It then
 * starts an asynchronous in-app purchase query whose results go to a BillingCallbacks listener,
 * and returns without waiting for them. After too many waits it gives up without querying.
 */
package app.calibration

import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import timber.log.Timber
import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun queryPurchases(activity: MainActivity) {
    while (true) {
        val client = activity.billingClient
        if (client != null && client.isReady()) {
            Timber.tag("BILLING")
            Timber.w("")
            Timber.d("")
            val bc = activity.billingClient
            // billingClient is read again; if it is now null or not ready, the query is dropped.
            if (bc == null || !bc.isReady()) {
                Timber.d("")
                return
            }
            val productTypes: List<String?> = listOf(BillingClient.ProductType.INAPP)
            for (productType in productTypes) {
                if (productType == null) {
                    throw IllegalArgumentException("Product type must be set")
                }
                val productList = activity.billingClient
                    ?: throw UninitializedPropertyAccessException("lateinit property billingClient has not been initialized")
                // queryPurchasesAsync returns at once and later delivers the purchases to this
                // listener, built with 1.
                val listener = BillingCallbacks(activity, 1)
                productList.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), listener)
            }
            return
        } else if (activity.billingWaitCount > 10) {
            Timber.tag("BILLING")
            Timber.w("")
            return
        } else {
            delay(1000)
            Timber.tag("BILLING")
            Timber.w("")
            // The counter lives on the activity and is not reset here. Starting from 0, waits run
            // at counts 0 to 10, which is 11 one-second waits, and at 11 the function gives up. A
            // later call that starts at 11 gives up at once unless the client is already ready.
            activity.billingWaitCount++
        }
    }
}

class PurchaseQueryTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        queryPurchases(activity)
    }
}

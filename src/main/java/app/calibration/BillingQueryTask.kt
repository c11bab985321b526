package app.calibration

import logging.AppLog
import android.text.TextUtils
import com.google.android.gms.internal.play_billing.S_2
import com.google.android.gms.internal.play_billing.o0_2
import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.delay

suspend fun queryBillingProducts(activity: MainActivity) {
    while (true) {
        val client = activity.billingClient
        if (client != null && client.c()) {
            AppLog.logger.note("BILLING")
            AppLog.logger.warn()
            AppLog.logger.begin()
            val bc = activity.billingClient
            if (bc == null || !bc.c()) {
                AppLog.logger.begin()
                return
            }
            val productTypes: List<String?> = listOf("inapp")
            for (productType in productTypes) {
                if (productType == null) {
                    throw IllegalArgumentException("Product type must be set")
                }
                val productList = activity.billingClient
                    ?: throw UninitializedPropertyAccessException("lateinit property billingClient has not been initialized")
                val listener = BillingCallbacks(activity, 1)
                if (!productList.c()) {
                    val billingResult = U0.v_2.k
                    productList.u(2, 9, billingResult)
                    listener.g(billingResult, S_2.t)
                } else if (TextUtils.isEmpty(productType)) {
                    o0_2.f("BillingClient", "Please provide a valid product type.")
                    val billingResult2 = U0.v_2.f_2
                    productList.u(50, 9, billingResult2)
                    listener.g(billingResult2, S_2.t)
                } else if (U0.c_2.g(A1.e_2(productList, productType, listener), 30000L, L2.a_2(productList, 15, listener), productList.s(), productList.k()) == null) {
                    val billingResult3 = productList.h()
                    productList.u(25, 9, billingResult3)
                    listener.g(billingResult3, S_2.t)
                }
            }
            return
        } else if (activity.billingRetryCount > 10) {
            AppLog.logger.note("BILLING")
            AppLog.logger.warn()
            return
        } else {
            delay(1000)
            AppLog.logger.note("BILLING")
            AppLog.logger.warn()
            activity.billingRetryCount++
        }
    }
}

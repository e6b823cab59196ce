package com.velsavo.BiggerCity.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.launch

/**
 * Queries the list of purchases and criterion [QueryPurchasesParams] and then
 * processes the purchases. The [QueryPurchaseCallback] passed to [BillingClientLifecycle.processPurchases]
 * refreshes the selections once the purchases are processed.
 */
suspend fun UpgradeMembershipFragment.restorePurchases(
    billingClientLifecycle: BillingClientLifecycle,
    builder: QueryPurchasesParams.Builder
) {
    // Suspends until Play Billing returns the owned purchases.
    val result: PurchasesResult = billingClientLifecycle.billingClient.queryPurchasesAsync(
        builder.build()
    )

    when (result.billingResult.responseCode) {
        BillingClient.BillingResponseCode.OK -> {
            // Status 0 means error and 1 means processed. Any other status is ignored.
            billingClientLifecycle.processPurchases(result.purchasesList, object: QueryPurchaseCallback() {
                override fun callback(status: Int) {
                    when(status) {
                        0 -> {
                            // Error
                            displaySubNotFound()
                        }
                        // Purchases processed, refresh the selections
                        1 -> launch { refreshUpgradeSelections() }
                    }
                }
            })
        }
        // A cancelled query and any other non-OK code are both shown as no subscription found.
        BillingClient.BillingResponseCode.USER_CANCELED -> {
            // User cancelled
            displaySubNotFound()
        }
        else -> {
            // Any other response
            displaySubNotFound()
        }
    }
}

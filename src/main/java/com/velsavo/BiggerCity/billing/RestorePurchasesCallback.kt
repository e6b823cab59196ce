/*
 * Passes a purchase-query status to the fragment: 0 calls displaySubNotFound, and 1 launches
 * refreshUpgradeSelections on the fragment.
 */
package com.velsavo.BiggerCity.billing

import kotlinx.coroutines.launch

class RestorePurchasesCallback(val fragment: UpgradeMembershipFragment) : QueryPurchaseCallback() {
    override fun callback(status: Int) {
        // Any status other than 0 or 1 is ignored.
        when(status) {
            0 -> {
                // Error
                fragment.displaySubNotFound()
            }
            // Purchases processed, refresh the selections
            1 -> fragment.launch { fragment.refreshUpgradeSelections() }
        }
    }

}

package com.velsavo.BiggerCity.billing

import android.view.View

/**
 * Sets up the UI [binding] parts relevant to User's Upgrade status.
 */
internal fun UpgradeMembershipFragment.refreshUpgradeSelections() {
    // Resolve grid selection visibility based on being a Basic user.
    binding.layoutUpgradeSelections.visibility = if (isBasicUser()) View.VISIBLE  else View.GONE
    // Hide progress bar and enable restore button.
    binding.pbLoading.visibility = View.GONE
    // The restore button is re-enabled once the selections have been refreshed.
    binding.btnRestore.isEnabled = true
}

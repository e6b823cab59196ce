/*
 * A contract for an upgrade screen that can set its title and report a successful upgrade.
 */
package com.velsavo.BiggerCity.billing

interface IUpgradeMembershipFragment {
    fun setTitle(title: String)
    fun upgradeMembershipSuccess()
}

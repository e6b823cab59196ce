/*
 * Contract for opening the main app after login, with optional new-profile and reactivation flags.
 */
package com.velsavo.BiggerCity.login

interface ILoginFragment {

    fun openBiggerCity(
        newProfile: Boolean = false,
        displayReactivated: Boolean = false,
        viewingProfileMemberId: Int
    )

}

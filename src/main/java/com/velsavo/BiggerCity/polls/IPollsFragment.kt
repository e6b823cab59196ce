/*
 * Lets a polls screen ask its host to set the title.
 */
package com.velsavo.BiggerCity.polls

interface IPollsFragment {
    fun setTitle(title: String)
}

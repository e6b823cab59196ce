/*
 * Contract for a container that accepts a title string from its content.
 */
package com.velsavo.BiggerCity.termspolicies

interface ITermsPoliciesFragContainer {
    fun setTitle(title: String)
}

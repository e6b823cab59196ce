/*
 * Callback through which an about screen sets its host's title.
 */
package com.velsavo.BiggerCity

interface IAboutFragment {
    fun setTitle(title: String)
}

/*
 * Host callback that HelpFragment uses to set the screen title.
 */
package com.velsavo.BiggerCity

interface IHelpFragment {
    fun setTitle(title: String)
}

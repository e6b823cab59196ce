/*
 * Builds the identity tag choices in one of two fixed shapes, chosen by plural. Plural mode gives
 * six entries with lowercase plural ids and a leading "any". Singular mode gives five entries with
 * capitalized singular ids and no "any" entry.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class IdentAsFilterList {
    fun createList(context: Context, plural: Boolean): ArrayList<FilterItem> {
        val identAsFilterList = ArrayList<FilterItem>()
        if (plural) {
            // In plural mode the first id is the word "any", not "0", unlike the numeric lists in
            // this package.
            identAsFilterList.add(FilterItem("any", Utilities.getLocalizedString(context, R.string.any)))
            identAsFilterList.add(FilterItem("chubs", Utilities.getLocalizedString(context, R.string.chubs)))
            identAsFilterList.add(FilterItem("chasers", Utilities.getLocalizedString(context, R.string.chasers)))
            identAsFilterList.add(FilterItem("bears", Utilities.getLocalizedString(context, R.string.bears)))
            identAsFilterList.add(FilterItem("chubs4chub", Utilities.getLocalizedString(context, R.string.chubs4chub)))
            identAsFilterList.add(FilterItem("notag", Utilities.getLocalizedString(context, R.string.notag)))
        } else {
            identAsFilterList.add(FilterItem("Chub", Utilities.getLocalizedString(context, R.string.Chub)))
            identAsFilterList.add(FilterItem("Chaser", Utilities.getLocalizedString(context, R.string.Chaser)))
            identAsFilterList.add(FilterItem("Bear", Utilities.getLocalizedString(context, R.string.Bear)))
            identAsFilterList.add(FilterItem("Chub4Chub", Utilities.getLocalizedString(context, R.string.Chub4Chub)))
            // "notag" is the only id spelled the same in both modes, so it is the only value that
            // matches either list a caller builds.
            identAsFilterList.add(FilterItem("notag", Utilities.getLocalizedString(context, R.string.notag)))
        }
        return identAsFilterList
    }
}

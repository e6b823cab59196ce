/*
 * Shows a multi-choice list of filter items for one filter type and hands the chosen item ids back
 * to the parent fragment. onAttach requires the parent fragment to be an
 * IFilterMultiDialogListener, which supplies the item list and the current selection string and
 * receives the result. The click handler keeps isSelectedArray, selectedItems and the list view's
 * checks in step, with row 0 acting as an "All" choice that excludes the others. On the positive
 * button the selection is joined into a "|"-separated string and either reported directly or, for
 * types 108, 109 and 110, posted to the server first.
 */
package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FilterMultiDialogFragment : DialogFragment() {
    private lateinit var iSearchDialogListener: IFilterMultiDialogListener
    lateinit var ctx: Context
    lateinit var filter: ArrayList<FilterItem>
    private var dialogTitle: String = ""
    var filterType: Int = 0
    /**
     * One flag per row of filter; it is both the builder's initial checked state and the live
     * state the click handler edits.
     */
    private lateinit var isSelectedArray: BooleanArray
    /**
     * Checked row indices in the order they were checked; when ALL_INDEX is present it is the only
     * entry, at position 0, which the click handler tests.
     */
    lateinit var selectedItems: ArrayList<Int>
    /**
     * When false, unchecking the last checked row is undone so at least one row stays checked.
     */
    private var allowNoneSelected: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments come from newInstance; a missing title falls back to an empty string.
        arguments?.apply {
            getString(FILTER_TITLE, "").let { dialogTitle = it }
            filterType = getInt(FILTER_TYPE)
            allowNoneSelected = getBoolean(ALLOW_NONE_SELECTED, false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        try {
            // The listener must be the parent fragment, not the activity; any other parent makes
            // attach fail with a ClassCastException.
            iSearchDialogListener = parentFragment as IFilterMultiDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement FilterMultiDialogListener")
        }
    }

    /**
     * Returns the context captured in onAttach, so it is only usable after attach.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // filter must be loaded before getFilters runs, because getFilters indexes it and its
        // itemIds.
        filter = iSearchDialogListener.getFilter(filterType)
        val filterTitles =
            Array<CharSequence>(filter.size) { index -> filter[index].title }
        isSelectedArray = getFilters()
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(dialogTitle)
        // Each click updates selectedItems, isSelectedArray and the list view together, so the
        // three agree when the positive button reads isSelectedArray.
        builder.setMultiChoiceItems(filterTitles, isSelectedArray)
        { dialog, which, isChecked ->
            if (isChecked) {
                // Checking "All Filters", or checking any item while "All Filters" is selected,
                // clears the previous selection.
                if (which == ALL_INDEX || (selectedItems.size > 0 && selectedItems[0] == ALL_INDEX)) {
                    for (i in 0 until selectedItems.size) {
                        isSelectedArray[selectedItems[i]] = false
                        (dialog as AlertDialog).listView.setItemChecked(
                            selectedItems[i],
                            false
                        )
                    }
                    selectedItems.clear()
                }
                selectedItems.add(which)
                isSelectedArray[which] = true
            } else if (selectedItems.contains(which)) {
                // Unchecking the only checked row re-checks selectedItems[0] when an empty
                // selection is not allowed, so the click has no effect.
                if (selectedItems.size <= 1 && !allowNoneSelected) {
                    (dialog as AlertDialog).listView.setItemChecked(
                        selectedItems[0],
                        true
                    )
                    isSelectedArray[selectedItems[0]] = true
                } else {
                    // Else, if the item is already in the array, remove it
                    selectedItems.remove(which)
                    isSelectedArray[which] = false
                }
            }
            // With 5 rows (All plus 4 items), checking all 4 items makes the size 4 == 5 - 1, so
            // they are cleared and only All is checked; types 109 and 110 never collapse this way.
            if (selectedItems.size == filter.size - 1
                && filterType != 109 && filterType != 110
            ) {
                // If total unique filters selected equals total unique filters,
                // then filter by All Filters.
                for (i in 0 until selectedItems.size) {
                    isSelectedArray[selectedItems[i]] = false
                    (dialog as AlertDialog).listView.setItemChecked(selectedItems[i], false)
                }
                selectedItems.clear()
                selectedItems.add(ALL_INDEX)
                isSelectedArray[ALL_INDEX] = true
                (dialog as AlertDialog).listView.setItemChecked(selectedItems[0], true)
            }
        }
            .setPositiveButton(R.string.and_set, null)
            .setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface, id: Int ->
                // Do Nothing
            }
        val dialog = builder.create()
        // The positive button is given a null listener above and rewired here, after show, so a
        // click no longer closes the dialog by itself; setFilters decides when to dismiss.
        dialog.setOnShowListener {
            val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                setFilters()
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Retrieve filter selection.
     */
    private fun getFilters(): BooleanArray {
        // Rebuilt on every dialog creation so it matches the flags returned below.
        selectedItems = ArrayList()
        val result = iSearchDialogListener.getFilterString(filterType)
        val boolArr = ArrayList<Boolean>()
        for (i in 0 until filter.size) {
            // A stored "-1" checks nothing. Row 0 is checked for "any", "154", or "0" unless the
            // type is 108; other rows are checked when the stored string contains their itemId, so
            // the test is substring matching.
            if (result != "-1"
                && ((i == ALL_INDEX
                        && (result == "any"
                        || result == "0" && filterType != 108
                        || result == "154"))
                        || (i != ALL_INDEX && result.contains(filter[i].itemId)))
            ) {
                // The "chubs" id is also a substring of "chubs4chub", so when the longer id is
                // present "chubs" only counts as selected if the text occurs twice.
                if (i != ALL_INDEX && filter[i].itemId == "chubs") {
                    if (result.contains("chubs4chub")) {
                        var lastIndex = 0
                        var occurrences = 0
                        // Counts occurrences: in "chubs|chubs4chub" it is found at 0 and 6, giving
                        // 2; "chubs4chub" alone gives 1.
                        while (result.indexOf("chubs", lastIndex).also {
                                lastIndex = it
                            } != -1
                        ) {
                            ++lastIndex
                            ++occurrences
                        }
                        if (occurrences == 2) {
                            boolArr.add(true)
                            selectedItems.add(i)
                        } else {
                            boolArr.add(false)
                        }
                    } else {
                        boolArr.add(true)
                        selectedItems.add(i)
                    }
                } else {
                    boolArr.add(true)
                    selectedItems.add(i)
                }
            } else {
                boolArr.add(false)
            }
        }
        return boolArr.toBooleanArray()
    }

    /**
     * Only called for types 108, 109 and 110; "-1" and, for 109 and 110, "0" are sent as empty
     * strings.
     */
    private fun saveFilter(filterValue: String) {
        var endpoint = ""
        val filterJson = JSONObject()
        if (filterType == 108) {
            endpoint = "user/profile/edit/contacts"
            if (filterValue == "-1") {
                filterJson.put("contacts", "")
            } else {
                filterJson.put("contacts", filterValue)
            }
        } else if (filterType == 109) {
            endpoint = "user/profile/edit/traits"
            if (filterValue != "-1" && filterValue != "0") {
                filterJson.put("personality", filterValue)
            } else {
                filterJson.put("personality", "")
            }
            // Types 109 and 110 share one endpoint, so each request also sends the other trait's
            // current value read from the listener.
            var interests = iSearchDialogListener.getFilterString(110)
            if (interests != "-1" && interests != "0") {
                filterJson.put("interests", interests)
            } else {
                filterJson.put("interests", "")
            }
        } else if (filterType == 110) {
            endpoint = "user/profile/edit/traits"
            if (filterValue != "-1" && filterValue != "0") {
                filterJson.put("interests", filterValue)
            } else {
                filterJson.put("interests", "")
            }
            var personality = iSearchDialogListener.getFilterString(109)
            if (personality != "-1" && personality != "0") {
                filterJson.put("personality", personality)
            } else {
                filterJson.put("personality", "")
            }
        }
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST,
            endpoint,
            filterJson,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // The dialog closes and the listener is told only when status is 1; otherwise
                    // it stays open with the selection unsaved.
                    if (status == 1) {
                        // Update PPC
                        try {
                            val auth = Authentication(context)
                            // A response without an integer "ppc" leaves the stored value as it
                            // was.
                            auth.ppc = jsonObject.getInt("ppc")
                        } catch (e: JSONException) {
                            // Leave PPC unchanged
                        }
                        dismiss()
                        iSearchDialogListener.setFilter(filterType, filterValue)
                    }
                }
            }
        )
    }

    private fun setFilters() {
        var result = ""
        // Checked rows are appended in row order as "id|".
        for (i in isSelectedArray.indices) {
            if (isSelectedArray[i]) {
                // For types other than 108, checking All ends the loop: types 109 and 110 save an
                // empty selection, sent as "-1", and the rest report All's own itemId straight
                // away.
                if (i == ALL_INDEX && filterType != 108) {
                    if (filterType != 109 && filterType != 110) {
                        iSearchDialogListener.setFilter(filterType, filter[i].itemId)
                        dismiss()
                        return
                    }
                    result = ""
                    break
                }
                result += "" + filter[i].itemId + "|"
            }
        }
        // Drops the trailing separator, so "a|b|" becomes "a|b"; with nothing checked the result
        // is "-1".
        if (result.length > 0) {
            result = result.substring(0, result.length - 1)
        } else {
            result = "-1"
        }
        // Types 108, 109 and 110 are posted first and dismissed in the response handler; other
        // types are dismissed and reported at once.
        if (filterType == 108 || filterType == 109 || filterType == 110) {
            saveFilter(result)
        } else {
            dismiss()
            iSearchDialogListener.setFilter(filterType, result)
        }
    }

    companion object {
        private const val LOG_TAG = "FilterMultiDialogFrag"
        private const val FILTER_TITLE = "dialogFilterTitle"
        private const val FILTER_TYPE = "dialogFilterType"
        private const val ALLOW_NONE_SELECTED = "dialogAllowNoneSelected"
        /**
         * Row 0 of every filter list is treated as the All choice.
         */
        private const val ALL_INDEX = 0

        @JvmStatic
        fun newInstance(
            filterType: Int,
            title: String,
            allowNoneSelected: Boolean = false
        ): FilterMultiDialogFragment {
            // Packs the type, title and none-selected flag into arguments so onCreate can restore
            // them when the fragment is recreated.
            val args = Bundle()
            val fragment = FilterMultiDialogFragment()
            args.putInt(FILTER_TYPE, filterType)
            args.putString(FILTER_TITLE, title)
            args.putBoolean(ALLOW_NONE_SELECTED, allowNoneSelected)
            fragment.arguments = args
            return fragment
        }
    }
}

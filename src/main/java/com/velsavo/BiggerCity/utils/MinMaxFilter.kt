package com.velsavo.BiggerCity.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the whole text it gives is a number from min to max,
 * or a non-negative number below min that is still being typed.
 */
class MinMaxFilter(private val min: Int, private val max: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
                dest.subSequence(dend, dest.length)
        // Clearing the field stays allowed.
        if (result.isEmpty())
            return null
        val value = result.toLongOrNull() ?: return ""
        return if (value in min..max || (value in 0 until min && value <= max)) null else ""
    }
}

/*
 * Moves a Material TextInputLayout's collapsed floating label by reaching into its private helper
 * through reflection. The init block looks up the helper, its recalculate method and its
 * collapsedBounds Rect once, and stores null for any lookup that fails. On each onLayout, the
 * Rect's left edge is set to the edit text's left plus its padding, and the helper is asked to
 * recalculate.
 */
package com.velsavo.BiggerCity.utils

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout
import com.velsavo.BiggerCity.R
import java.lang.reflect.Method

// aligns the collapsed hint with the edit text's left padding
class CustomTextInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.textInputStyle) : TextInputLayout(context, attrs, defStyleAttr) {

    private val collapsingTextHelper: Any?
    private val recalculateMethod: Method?
    private val collapsedBounds: Rect?

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The normal layout pass runs first, so the left-edge override below is applied after it.
        super.onLayout(changed, left, top, right, bottom)
        val editText = getEditText() ?: return
        // If any lookup in init failed, the layout stays exactly as the superclass produced it.
        if (collapsingTextHelper == null || recalculateMethod == null || collapsedBounds == null) {
            return
        }
        //fix text position
        collapsedBounds.left = editText.left + editText.paddingLeft
        try {
            // Any exception is swallowed, and the Rect keeps the left edge already written.
            recalculateMethod.invoke(collapsingTextHelper)
        } catch (e: Exception) {
        }
    }

    init {
        // Locals collect the results so each val field is assigned exactly once at the end, null
        // where a step failed.
        var collapsingTextHelper: Any? = null
        var recalculateMethod: Method? = null
        var collapsedBounds: Rect? = null

        // reflection
        try {
            val collapsingTextHelperField = TextInputLayout::class.java.getDeclaredField("collapsingTextHelper")
            collapsingTextHelperField.isAccessible = true
            // Init runs after the TextInputLayout constructor has finished, so the field is read
            // from a fully built instance.
            collapsingTextHelper = collapsingTextHelperField[this]
        } catch (e: Exception) {
        }
        if (collapsingTextHelper != null) {
            try {
                // getDeclaredMethod searches only the helper's runtime class, not its
                // superclasses.
                recalculateMethod = collapsingTextHelper.javaClass.getDeclaredMethod("recalculate")
            } catch (e: Exception) {
            }
        }
        if (collapsingTextHelper != null) {
            try {
                val collapsedBoundsField = collapsingTextHelper.javaClass.getDeclaredField("collapsedBounds")
                collapsedBoundsField.isAccessible = true
                // This keeps a reference to the helper's own Rect, so the edits in onLayout change
                // the helper's state directly.
                collapsedBounds = collapsedBoundsField[collapsingTextHelper] as Rect
            } catch (e: Exception) {
            }
        }
        this.collapsingTextHelper = collapsingTextHelper
        this.recalculateMethod = recalculateMethod
        this.collapsedBounds = collapsedBounds
    }
}

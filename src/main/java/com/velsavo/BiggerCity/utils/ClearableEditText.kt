/*
 * Text input field that shows a tinted cancel icon at its right edge and clears itself when that
 * icon is tapped. The fixed values viewMode "editing" and viewSide "right" decide which branches
 * run, so the icon shows only while the text is non-empty. A text watcher refreshes the icon on
 * every change and trims the text to MAX_LENGTH. A touch listener handles the tap that clears the
 * field. Enter key-down events are swallowed, and Back clears focus before default handling.
 */
package com.velsavo.BiggerCity.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.velsavo.BiggerCity.R

class ClearableEditText constructor(context: Context, attrs: AttributeSet?) :
    TextInputEditText(context, attrs) {
    init {
        val viewMode = "editing"
        val viewSide = "right"

        // Returning true for an Enter key-down consumes it. Every other action, including IME
        // actions that arrive with a null event, falls through to default handling.
        setOnEditorActionListener { _, _, event ->
            try {
                if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    return@setOnEditorActionListener true
                }
            } catch (npe: NullPointerException) {
            }

            false
        }

        val cancelDrawable =
            resources.getDrawable(R.drawable.ic_cancel_outline, context.theme)
        cancelDrawable.setTint(ContextCompat.getColor(context, R.color.colorSecondaryText))
        // Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws using the drawable's existing bounds.
        cancelDrawable.setBounds(0, 0, cancelDrawable.intrinsicWidth, cancelDrawable.intrinsicHeight)
        // The field starts out empty, so no clear icon is shown yet
        val compoundDrawable: Drawable? = null

        setCompoundDrawables(
            null, null, if (viewSide == "right") compoundDrawable else null,
            null
        )

        setOnTouchListener { _, event ->
            val lso = if (viewSide == "left") 0 else 2

            // With no icon showing there is nothing to tap, so the touch goes to normal handling.
            if (compoundDrawables[lso] == null) {
                return@setOnTouchListener false
            }
            if (event.action != MotionEvent.ACTION_UP) {
                return@setOnTouchListener false
            }
            // Hit test on the icon strip. For example, with width 500, paddingRight 16 and a 24 px
            // icon, only touches at x above 460 clear the field.
            if (viewSide == "left" && event.x < paddingLeft + cancelDrawable.intrinsicWidth || viewSide == "right" && event.x > width - paddingRight - cancelDrawable.intrinsicWidth) {
                // The field is empty after clearing, so only these modes keep the icon
                val compoundDrawable: Drawable? = when (viewMode) {
                    "always" -> cancelDrawable
                    "unlessEditing" -> cancelDrawable
                    "editing" -> null
                    "never" -> null
                    else -> null
                }

                // setText fires onTextChanged, which already removes the icon in editing mode, so
                // the call below arrives at the same result.
                setText("")
                setCompoundDrawables(
                    null, null, if (viewSide == "right") compoundDrawable else null,
                    null
                )
            }
            // Returning false lets the touch continue to normal text handling, so cursor placement
            // and focus still happen.
            false
        }

        addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val compoundDrawable = when (viewMode) {
                    "never" -> null
                    "always" -> cancelDrawable
                    "editing" -> {
                        if (this@ClearableEditText.text.toString() != "") {
                            cancelDrawable
                        } else {
                            null
                        }
                    }
                    "unlessEditing" -> {
                        if (this@ClearableEditText.text.toString() == "") {
                            cancelDrawable
                        } else {
                            null
                        }
                    }
                    else -> null
                }
                this@ClearableEditText.setCompoundDrawables(
                    null, null, if (viewSide == "right") compoundDrawable else null,
                    null
                )
            }

            override fun afterTextChanged(s: Editable) {
                // Enforce a size limit
                val length = s.length
                // Pasting 120 characters keeps the first 100 and puts the cursor at the end. The
                // inner setText re-enters this watcher, but the new length passes the check, so it
                // stops there.
                if (length > MAX_LENGTH) {
                    // If exceeded, truncate text
                    this@ClearableEditText.setText(s.subSequence(0, MAX_LENGTH))
                    // This is the new cursor position
                    this@ClearableEditText.setSelection(MAX_LENGTH)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * The back key drops focus before the default handling.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) clearFocus()

        return super.onKeyPreIme(keyCode, event)
    }

    companion object {
        /**
         * Largest length that afterTextChanged lets the field keep.
         */
        private const val MAX_LENGTH = 100
    }
}

/*
 * Lets the user change their e-mail address in two server steps guarded by a numeric code.
 * initViews copies the parent's SettingsModel and fills the field, and a text watcher then marks
 * the entry as a valid new address or an invalid one. verifyEmail posts the new address with the
 * stored password; on status 1, requestEmailToken asks for the code. saveSettings posts the
 * address and code, and on status 1 it updates the model and hands it back through
 * ISettingsFragListener. The parent fragment must implement that interface, and each step that
 * touches the view returns early once _binding is null.
 */
package com.velsavo.BiggerCity.settings

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentSettingsEmailBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ValidCredentials
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONObject

//-----------------------------------------------------------------------------
//
//          SettingsEmailFrag
//
//          Changes user's e-mail address
//
//-----------------------------------------------------------------------------
class SettingsEmailFrag : BaseFragment(), View.OnClickListener {

    //-------------------------------------------------------------------------
    //      constants
    //-------------------------------------------------------------------------

    companion object {
        private val LOG_TAG = "SettingsEmailFrag"
    }

    //-------------------------------------------------------------------------
    //      interfaces
    //-------------------------------------------------------------------------

    var iSettingsFragListener: ISettingsFragListener? = null

    //-------------------------------------------------------------------------
    //      variables
    //-------------------------------------------------------------------------

    val settingsModel = SettingsModel()

    lateinit var ctx: Context
    lateinit var auth: Authentication

    /**
     * Holds the last code accepted from the dialog and stays 0 until then. It is set just before
     * saveSettings sends it as the token.
     */
    var emailToken = 0

    //-------------------------------------------------------------------------
    //      binding
    //-------------------------------------------------------------------------

    private var _binding: FragmentSettingsEmailBinding? = null
    /**
     * Non-null view of _binding. It throws when read while no view exists.
     */
    private val binding get() = _binding!!

    //-------------------------------------------------------------------------
    //      context
    //-------------------------------------------------------------------------

    override fun getContext() = ctx

    //-------------------------------------------------------------------------
    //      onAttach
    //-------------------------------------------------------------------------

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx     = context
        auth    = Authentication(context)

        try {
            // The parent fragment must implement ISettingsFragListener. A failed cast is rethrown
            // with a message naming the parent, so attaching under any other parent crashes.
            iSettingsFragListener = this.parentFragment as ISettingsFragListener
        }
        catch(e : ClassCastException) {
            throw ClassCastException(this.parentFragment.toString() + " must implement SettingsFragListener!")
        }
    }

    //-------------------------------------------------------------------------
    //      onCreateView
    //-------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // binding ---------------------------------------------------
        _binding = FragmentSettingsEmailBinding.inflate(inflater, container, false)
        val root = binding.root

        // listeners --------------------------------------------------
        binding.ivEmailValid.setOnClickListener(this)

        // finished ----------------------------------------------------
        return root
    }

    //-------------------------------------------------------------------------
    //      onDestroyView
    //-------------------------------------------------------------------------

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    //-------------------------------------------------------------------------
    //      initViews
    //-------------------------------------------------------------------------

    fun initViews(settingsModel: SettingsModel) {

        // Returns without doing anything before onCreateView or after onDestroyView, so the
        // parent's early calls are dropped.
        if(_binding == null)    return

        // Keeps a copy in this fragment's own model, which settingsChanged and saveSettings use
        // later.
        this.settingsModel.copyModel(settingsModel)
        // The text is set before the watcher is attached, so filling the field does not run the
        // icon logic. The icon keeps its layout state until the first edit.
        binding.etEmail.setText(settingsModel.email)

        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                when {
                    ValidCredentials.isValidEmail(s.toString()) -> {
                        if(!settingsModel.email.contentEquals(s.toString())) {
                            binding.ivEmailValid.visibility = View.VISIBLE
                            binding.ivEmailValid.isClickable = false
                            binding.ivEmailValid.setImageResource(R.drawable.ic_list_val_yes)
                            binding.ivEmailValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite0), android.graphics.PorterDuff.Mode.SRC_IN)
                        }
                        else {
                            binding.ivEmailValid.visibility = View.INVISIBLE
                            binding.ivEmailValid.isClickable = false
                        }
                    }
                    else -> {
                        // Invalid input shows an error icon that stays clickable, so onClick can
                        // explain the rules in a snackbar.
                        binding.ivEmailValid.visibility = View.VISIBLE
                        binding.ivEmailValid.isClickable = true
                        binding.ivEmailValid.setImageResource(R.drawable.ic_list_val_no)
                        binding.ivEmailValid.setImageResource(R.drawable.ic_list_val_no)
                        binding.ivEmailValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite3), android.graphics.PorterDuff.Mode.SRC_IN)
                    }
                }

                // Asks for the options menu to be rebuilt after each change. activity is null once
                // the fragment is detached, hence the check.
                if(activity != null) activity!!.invalidateOptionsMenu()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    //-------------------------------------------------------------------------
    //      onClick
    //-------------------------------------------------------------------------

    override fun onClick(v: View) {

        when(v.id) {

            // Only ivEmailValid is registered with this listener. It is clickable only while the
            // error icon is shown.
            R.id.ivEmailValid -> Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.val_rules_email), Snackbar.LENGTH_LONG).show()
        }
    }

    //-------------------------------------------------------------------------
    //      settingsChanged
    //-------------------------------------------------------------------------

    fun settingsChanged(): Boolean {

        // With no view there is no edited text, so this reports no change.
        if(_binding == null)    return false

        // Returns true when the field differs from the loaded address in any character, including
        // case and whitespace.
        return !settingsModel.email.contentEquals(binding.etEmail.text.toString())
    }

    //-------------------------------------------------------------------------
    //      isEmailValid
    //-------------------------------------------------------------------------

    fun isEmailValid(): Boolean {
        // Reads through binding, so it throws if called while the view is gone. verifyEmail checks
        // _binding before calling it.
        return ValidCredentials.isValidEmail(binding.etEmail.text.toString())
    }

    //-------------------------------------------------------------------------
    //      verifyEmail
    //-------------------------------------------------------------------------

    fun verifyEmail() {

        if(_binding == null)    return

        // Nothing is sent unless the address differs from the loaded one and also passes
        // ValidCredentials. Otherwise the method returns silently.
        if(settingsChanged() && isEmailValid()) {

            val postObj         = JSONObject()
            postObj.put("newEmail", binding.etEmail.text.toString())
            // The password comes from the model copied in initViews, not from any field on this
            // screen.
            postObj.put("password", settingsModel.password)

            VolleyRestClient.performRestCall(
                    context,
                    VolleyRestClient.RequestMethod.POST,
                    "user/settings/email/verify",
                    postObj,
                    silentError = false,
                    displayNetError = true,
                    responseHandler = object : VolleyResponseHandler() {

                        override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                            super.onResponse(status, jsonObject, jsonArray, params)

                            // Only status 1 moves on to asking for the code. The prompt is built
                            // after the response arrives, and requestEmailToken's own _binding
                            // check covers a view destroyed in the meantime.
                            if(status == 1) requestEmailToken()
                        }
                    })
        }
    }

    //-------------------------------------------------------------------------
    //      requestEmailToken
    //-------------------------------------------------------------------------

    fun requestEmailToken() {

        if(_binding == null)    return

        val builder = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)

        val dialogLayout = LinearLayout(context)
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )

        dialogLayout.orientation    = LinearLayout.VERTICAL
        dialogLayout.layoutParams   = layoutParams
        dialogLayout.gravity        = Gravity.CLIP_VERTICAL
        dialogLayout.setPadding(2, 2, 2, 2)

        // textview --------------------------------------------------------------------------------------------------------

        val tvInformation   = TextView(context)
        // The mask is filled with the address currently in the field, so the message names the
        // address being verified.
        val infText         = String.format(Utilities.getLocalizedString(context, R.string.email_code_inf_mask), binding.etEmail.text.toString())
        tvInformation.text  = infText
        tvInformation.setPadding(40, 40, 40, 40)
        tvInformation.gravity = Gravity.CENTER

        // edit text -------------------------------------------------------------------------------------------------------

        val etCode          = EditText(context)
        // The numeric input type limits the keyboard to digits. The text is still parsed inside a
        // try block below.
        etCode.inputType    = InputType.TYPE_CLASS_NUMBER

        // add to layout ---------------------------------------------------------------------------------------------------

        val layoutParams1       = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams1.bottomMargin = 5
        dialogLayout.addView(tvInformation,     layoutParams1)
        dialogLayout.addView(etCode,            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // add to builder --------------------------------------------------------------------------------------------------

        builder.setView(dialogLayout)
        builder.setTitle(Utilities.getLocalizedString(context, R.string.email_code_req))
        builder.setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { dialog, _ ->

            val view = etCode.windowToken
            // Hides the soft keyboard opened for etCode before cancelling the dialog.
            context.getSystemService(Context.INPUT_METHOD_SERVICE).let { imm ->
                (imm as InputMethodManager).hideSoftInputFromWindow(view, 0)
            }
            dialog.cancel()
        }
        builder.setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, _ ->

            dialog.dismiss()

            val view = etCode.windowToken
            context.getSystemService(Context.INPUT_METHOD_SERVICE).let { imm ->
                (imm as InputMethodManager).hideSoftInputFromWindow(view, 0)
            }

            try {

                // Accepts only non-empty codes from 1 through 9999998. For example, '0042' parses
                // to 42 and is saved. '0' and '9999999' fail the bounds and show the error dialog.
                // A string too long for an Int throws NumberFormatException, which also shows the
                // error.
                if(etCode.text.toString().isNotEmpty() && Integer.parseInt(etCode.text.toString()) > 0 && Integer.parseInt(etCode.text.toString()) < 9999999) {

                    // Stored on the fragment so that saveSettings can send it.
                    this.emailToken = Integer.parseInt(etCode.text.toString())
                    saveSettings()
                }
                else {
                    displayError()
                }
            }
            catch(e: NumberFormatException) {
                displayError()
            }
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        // Any exception from showing the dialog is caught and dropped. In that case the focus
        // request is skipped too.
        try {
            dialog.show()
            etCode.requestFocus()
        }
        catch(e: Exception) {}
    }

    //-------------------------------------------------------------------------
    //      displayError
    //-------------------------------------------------------------------------

    private fun displayError() {

        // Shown when the entered code fails parsing or the range check. It only offers OK and does
        // not reopen the code prompt.
        val builder = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
        builder
            .setTitle(Utilities.getLocalizedString(context, R.string.error))
            .setMessage(Utilities.getLocalizedString(context, R.string.email_code_invalid))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, _ -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        try {
            dialog.show()
        }
        catch(e: Exception) {}
    }

    //-------------------------------------------------------------------------
    //      saveSettings
    //-------------------------------------------------------------------------

    private fun saveSettings() {

        if(_binding == null)    return

        val postObj     = JSONObject()
        postObj.put("newEmail", binding.etEmail.text.toString())
        // The token is the number parsed and range-checked in requestEmailToken.
        postObj.put("token", this.emailToken)

        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST,
            "user/settings/email",
            postObj,
            silentError = false,
            displayNetError = true,
            responseHandler = object : VolleyResponseHandler() {

                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    // On status 1, the model takes the address from postObj rather than the
                    // field's current text. The stored value is therefore what was sent, even if
                    // the field changed while the request was in flight. The updated model then
                    // goes to the parent through settingsSaved.
                    if(status == 1) {
                        // update settings model
                        settingsModel.email = postObj.getString("newEmail")

                        iSettingsFragListener?.let { iListener -> iListener.settingsSaved(settingsModel) }
                    }
                }
            })
    }
}

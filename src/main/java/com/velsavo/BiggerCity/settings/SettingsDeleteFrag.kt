/*
 * Lets the user delete their account after a confirmation step. Tapping the continue button opens
 * a yes/no dialog, and only the yes button calls cancelAccount. cancelAccount sends a DELETE
 * request, and on a status of 1 it logs the user out and shows a confirmation snackbar on the main
 * activity. The view binding exists only between onCreateView and onDestroyView. The context
 * captured in onAttach backs every context lookup in the class.
 */
package com.velsavo.BiggerCity.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentSettingsDeleteBinding
import com.velsavo.BiggerCity.login.LogOut
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONObject

//-----------------------------------------------------------------------------
//
//          SettingsDeleteFrag
//
//          Deletes user account
//
//-----------------------------------------------------------------------------
class SettingsDeleteFrag : BaseFragment() {
    //-------------------------------------------------------------------------
    //      constants
    //-------------------------------------------------------------------------

    companion object {
        private val LOG_TAG = "SettingsDeleteFrag"
    }

    //-------------------------------------------------------------------------
    //      variables
    //-------------------------------------------------------------------------

    lateinit var ctx: Context

    //-------------------------------------------------------------------------
    //      binding
    //-------------------------------------------------------------------------

    private var _binding: FragmentSettingsDeleteBinding? = null
    /**
     * Non-null view of _binding. Reading it before onCreateView or after onDestroyView throws,
     * because _binding is null then.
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
        // The getContext override returns this value. Calling getContext before onAttach throws,
        // because ctx is lateinit and still unset.
        ctx = context
    }

    //-------------------------------------------------------------------------
    //      onCreateView
    //-------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // binding ---------------------------------------------------
        _binding = FragmentSettingsDeleteBinding.inflate(inflater, container, false)
        val root = binding.root

        // listeners --------------------------------------------------
        binding.btnContinue.setOnClickListener { displayCancelConfirmation() }

        // finished ---------------------------------------------------
        return root
    }

    //-------------------------------------------------------------------------
    //      onDestroyView
    //-------------------------------------------------------------------------

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy. Any later read of binding throws
        // until onCreateView runs again.
        _binding = null
    }

    //-------------------------------------------------------------------------
    //      displayCancelConfirmation
    //-------------------------------------------------------------------------

    private fun displayCancelConfirmation() {

        // The yes button dismisses the dialog before calling cancelAccount, and the no button only
        // dismisses it. The request is therefore sent only on an explicit yes.
        val builder = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
        builder
            .setMessage(Utilities.getLocalizedString(context, R.string.cancel_confirm))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.and_yes)) { dialog, _ -> dialog.dismiss(); cancelAccount() }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.and_no)) { dialog, _ -> dialog.dismiss() }

        val dialog = builder.create()
        // Taps outside the dialog do not close it, so the choice comes from one of its buttons or
        // from back.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun cancelAccount() {

        // Sends one DELETE to /account.
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.DELETE,
            "/account",
            null,
            silentError = false,
            displayNetError = true,
            responseHandler = object : VolleyResponseHandler() {

                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    // Only a status of 1 is acted on. Any other status leaves the user logged in
                    // and shows nothing from this handler.
                    if(status == 1) {
                        // Logs out first, and only then shows the snackbar.
                        LogOut(context!!).performLogOut()

                        // The snackbar is anchored to MainActivity's root view rather than this
                        // fragment's. It is skipped when the host activity is null or of another
                        // type.
                        if(activity is MainActivity) {
                            val mainActivity = activity as MainActivity
                            Snackbar.make(mainActivity.binding.root, Utilities.getLocalizedString(context, R.string.cancel_done), Snackbar.LENGTH_LONG).show()
                        }
                    }
                }
            })
    }
}

/*
 * Shows a dialog where the user types a short message to one member and posts it to the "messages"
 * endpoint. The caller sets memberId and username before showing it: username becomes the title
 * when the dialog is built, and memberId is read only at send time. The Send button is rewired
 * after the dialog is shown, so a click strips HTML from the text and sends it. The dialog closes
 * only when the server answers with status 1.
 */
package com.velsavo.BiggerCity.enotes

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.DialogQuickMessageBinding
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONObject

class QuickMessageDialogFragment : DialogFragment() {

    // This property is only valid between onCreateDialog and onDestroyView.
    private var _binding: DialogQuickMessageBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in onAttach, and getContext below returns it so callers get a non-null Context; reading
     * it before attach throws because the property is lateinit.
     */
    lateinit var ctx: Context
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context
    }

    override fun getContext(): Context {
        return this.ctx
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Sent as toMemberId; stays 0 unless the caller sets it before Send is pressed.
     */
    var memberId: Int = 0
    var username = ""

    private var dialog: AlertDialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        _binding = DialogQuickMessageBinding.inflate(layoutInflater)
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(binding.etMessage, InputMethodManager.SHOW_IMPLICIT)

        builder.setView(binding.root)
            .setTitle(username)
            .setPositiveButton(R.string.send) { _, _ ->
                // Empty block - Overriding onClick action closes the dialog every time.
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                // Empty block - Default negative onClick action is typically to cancel the dialog.
            }

        dialog = builder.create()
        // Keeps a stray tap outside the dialog from discarding the typed text.
        dialog?.setCanceledOnTouchOutside(false)
        // The buttons exist only once the dialog is shown, so the positive handler is swapped
        // here; unlike the builder's default, the replacement listener does not dismiss the
        // dialog.
        dialog?.setOnShowListener {
            // Replace the positive button's handler so the dialog stays open until the message is sent
            dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Guards against a click arriving after onDestroyView has cleared the binding.
                if (_binding?.etMessage != null) {
                    val message = Utilities.stripHtml(binding.etMessage.text.toString())
                    sendMessage(message)
                }
            }
        }
        return dialog!!
    }

    private fun sendMessage(message: String) {

        // An empty message sends nothing and leaves the dialog open.
        if (message.isEmpty()) {
            return
        }
        val postData = JSONObject()
        postData.put("toMemberId", memberId)
        postData.put("message", message)
        postData.put("photosList", "")
        postData.put("msgType", 0)
        VolleyRestClient.performRestCall(
            this.context,
            VolleyRestClient.RequestMethod.POST,
            "messages",
            postData,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    // Any other status leaves the dialog and its text in place for another try; on
                    // success the shared REFRESH_ENOTE_LIST flag is raised before closing.
                    if (status == 1) {
                        Globals.REFRESH_ENOTE_LIST = true
                        dialog?.dismiss()
                    }
                }
            }
        )
    }

    companion object {
        private const val LOG_TAG = "QuickMessageDialogFragment"
    }
}

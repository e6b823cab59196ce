/*
 * Shows a bottom sheet of settings for one group chat, chosen by groupId, with a mute switch and a
 * leave button. onCreateView fetches the current options with a GET, and the switch listener is
 * attached only after that answer arrives, so the initial sync does not send an update. Toggling
 * the switch posts the inverted pushNtf value, then sets the switch again from the answer. Leaving
 * goes through a confirm dialog, a DELETE call and a callback to the hosting context. Answers
 * arrive asynchronously, possibly after the view is gone, so callbacks reach views only through
 * the nullable _binding.
 */
package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentEnoteGroupSettingsBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnoteGroupSettingsFragment : BottomSheetDialogFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding below unwraps it with !!, so
     * binding is usable only while the view exists.
     */
    var _binding: FragmentEnoteGroupSettingsBinding? = null
    private val binding get() = _binding!!
    private lateinit var auth: Authentication
    private lateinit var ctx: Context
    private lateinit var iEnoteGroupSettings: IEnoteGroupSettings
    /**
     * Must be set before the view is created, because onCreateView immediately requests this
     * group's options.
     */
    var groupId: Int = 0
    /**
     * Mirrors the server's pushNtf option, and the mute switch shows its inverse: false means the
     * switch is checked.
     */
    var pushNtf: Boolean = true
    /**
     * True from the start of the options GET until its answer arrives, whatever the status.
     */
    var loadingSettings = false

    companion object {
        private const val LOG_TAG = "EnoteGroupSettingsFragment"
    }

    override fun onAttach(context: Context){
        super.onAttach(context)
        // Kept for the getContext override below; until onAttach runs, that lateinit value is
        // unset and reading it throws.
        ctx = context
        auth = Authentication(context)
        try {
            iEnoteGroupSettings = context as IEnoteGroupSettings
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement IEnoteGroupSettings!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentEnoteGroupSettingsBinding.inflate(inflater, container, false)
        val root = binding.root
        root.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        binding.ivClose.setOnClickListener(this)
        binding.btnLeave.setOnClickListener(this)
        val padding = Utilities.dpToPx(32)
        binding.btnLeave.setPadding(padding, 0, padding, 0)
        getGroupChatSettings()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Expand the bottom sheet fully in landscape
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The sheet's behavior belongs to the container that wraps the inflated layout, so it
            // is looked up on the view's parent.
            val parent = view.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        dialog?.window?.setWindowAnimations(R.style.DialogEnterUpAnimation)
        dialog?.let { bottomSheetDialog ->
            bottomSheetDialog.setOnShowListener {
                val designBottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
                designBottomSheet?.setBackgroundResource(android.R.color.transparent)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose -> this.dismiss()
            R.id.btnLeave -> displayLeaveConfirm()
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The switch listener is detached whenever this class sets the switch in code, so in this
        // class only user toggles reach here.
        when (buttonView?.id) {
            R.id.swMuteChat -> updateSettings()
        }
    }

    private fun getGroupChatSettings() {
        loadingSettings = true
        val url = "groups/$groupId/options"
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, url, null, false, true, object : VolleyResponseHandler(){
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                // Status 1 counts as success. On any other status the loader stays visible and the
                // settings stay hidden, but loadingSettings is still cleared and the listener is
                // still attached.
                if (status == 1) {
                    // A missing or non-boolean pushNtf defaults to true, which leaves the switch
                    // unchecked.
                    pushNtf = try {
                        jsonObject.getBoolean("pushNtf")
                    } catch (jse: JSONException) {
                        true
                    }
                    _binding?.swMuteChat?.isChecked = !pushNtf
                    _binding?.pbLoading?.visibility = View.GONE
                    _binding?.svGroupSettings?.visibility = View.VISIBLE
                }
                loadingSettings = false
                // Attached only after isChecked has been set from the server value, so that
                // assignment cannot fire onCheckedChanged and post an update.
                _binding?.swMuteChat?.setOnCheckedChangeListener(this@EnoteGroupSettingsFragment)
            }
        })
    }

    private fun updateSettings(){
        // Disabling and detaching the switch blocks further toggles while the POST is pending, and
        // keeps the isChecked assignment in the response from re-entering this method.
        _binding?.swMuteChat?.isEnabled = false
        _binding?.swMuteChat?.setOnCheckedChangeListener(null)
        VolleyCache.enableSkip(-1)
        val json = JSONObject()
        // Sends the opposite of the last confirmed value; pushNtf itself changes only when the
        // server answers with status 1.
        json.put("pushNtf", !pushNtf)
        val apiUrl = "groups/$groupId/options"
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, apiUrl, json, false, true, object : VolleyResponseHandler(){
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                _binding?.apply {
                    // Example: pushNtf is true and the user checks the switch. Status 1 makes
                    // pushNtf false and the switch stays checked. Any other status keeps pushNtf
                    // true and unchecks the switch, undoing the toggle.
                    if (status == 1) pushNtf = !pushNtf
                    swMuteChat.isChecked = !pushNtf
                    swMuteChat.isEnabled = true
                    swMuteChat.setOnCheckedChangeListener(this@EnoteGroupSettingsFragment)
                }
            }
        })
    }

    private fun displayLeaveConfirm() {
        // Cancel only closes the dialog, and taps outside are ignored because of
        // setCanceledOnTouchOutside(false) below; only the positive button calls leaveChat.
        val leaveDialog: AlertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.leave_chat))
            .setMessage(Utilities.getLocalizedString(context, R.string.leave_chat_confirm))
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.leave)) { _, _ ->
                leaveChat()
            }.create()
        leaveDialog.setCanceledOnTouchOutside(false)
        leaveDialog.show()
    }

    private fun leaveChat() {
        VolleyCache.enableSkip(-1)
        // On status 1 the host is told through userLeftChat and then the sheet dismisses itself;
        // on any other status the sheet stays open.
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, "groups/$groupId/membership", null, false, true, object : VolleyResponseHandler(){
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                if (status == 1) {
                    iEnoteGroupSettings.userLeftChat()
                    dismiss()
                }
            }
        })
    }

    /**
     * Returns the context captured in onAttach, which the REST calls and dialog builders in this
     * class use.
     */
    override fun getContext(): Context{
        return ctx
    }

}

/*
 * Loads the user's message settings from the `messages/settings` endpoint and lets them change the
 * read-receipt switch, the auto-expire period and the personal and commercial blast options, then
 * posts the changes back. `onCreateView` disables the controls and starts the GET request. Its
 * response fills `origMessageSettings` and copies it into `updatedMessageSettings`. From then on
 * every edit touches only the updated copy, and `hasDataChanged` compares the two to enable the
 * save action or trigger the discard prompt. The three option rows share one `ProfileOptDialog`:
 * `onClick` sets `dialogType` just before showing it, and every `IProfileOptDialog` callback
 * branches on that value.
 */
package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentEnoteSettingsBinding
import com.velsavo.BiggerCity.dialogs.fragments.IProfileOptDialog
import com.velsavo.BiggerCity.dialogs.fragments.ProfileOptDialog
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The host must implement `IEnoteSettingsListener`. This is the nesting parent fragment when there
 * is one, otherwise the activity. It is resolved in `onAttach` and used for navigation, the title
 * and the upgrade screen.
 */
class EnotesSettingsFragment : BaseFragment(), View.OnClickListener, IProfileOptDialog {
    /**
     * These values are stored in `dialogType`. The initial value 0 matches none of them, so
     * `getTitle` and `getSelectedOpt` would answer as for the commercial row and `getList` would
     * return the blast list.
     */
    object FormOptType
    {
        const val autoExpire = 1
        const val blastsPersonal = 2
        const val blastsCommercial = 3
    }

    companion object
    {
        private val LOG_TAG = EnotesSettingsFragment::class.java.simpleName
    }

    // views
    private var _binding       : FragmentEnoteSettingsBinding? = null
    /**
     * Non-null only between `onCreateView` and `onDestroyView`. The asynchronous callbacks
     * therefore test `_binding` before touching any view.
     */
    private val binding        : FragmentEnoteSettingsBinding
        get()                   { return _binding!! }

    // attributes
    private var dialogType      = 0
    private lateinit var ctx    : Context
    private lateinit var auth   : Authentication
    /**
     * Holds the server's state as loaded. Edits never change it, so it is the baseline for
     * `hasDataChanged`.
     */
    private var origMessageSettings    = MessageSettingsModel()
    private var updatedMessageSettings = MessageSettingsModel()
    /**
     * The list order matters because the option dialog exchanges indices, not ids. Each `itemId`
     * is a day count kept as a string and parsed back with `toInt()`.
     */
    var autoExpireList          = ArrayList<FilterItem>()
    var blastExpireOpts         = ArrayList<FilterItem>()
    private var iEnoteSettingsListener: IEnoteSettingsListener? = null

    ////////////////////////////////////
    //         Native Methods         //
    ////////////////////////////////////
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)

        // setup pop-up list
        autoExpireList.add(FilterItem("14", Utilities.getLocalizedString(context, R.string.msg_save_2_weeks)))
        autoExpireList.add(FilterItem("30", Utilities.getLocalizedString(context, R.string.msg_save_1_month)))
        autoExpireList.add(FilterItem("90", Utilities.getLocalizedString(context, R.string.msg_save_3_months)))

        autoExpireList.add(FilterItem("180", Utilities.getLocalizedString(context, R.string.msg_save_6_months)))
        // Blast ids are day counts as well. 0 and 255 produce no expiry date, and values of 30 or
        // more (30 and 255) require a member level above 10.
        blastExpireOpts.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.blast_user_opt_0)))
        blastExpireOpts.add(FilterItem("1", Utilities.getLocalizedString(context, R.string.blast_user_opt_1)))
        blastExpireOpts.add(FilterItem("7", Utilities.getLocalizedString(context, R.string.blast_user_opt_7)))
        blastExpireOpts.add(FilterItem("30", Utilities.getLocalizedString(context, R.string.blast_user_opt_30)))
        blastExpireOpts.add(FilterItem("255", Utilities.getLocalizedString(context, R.string.blast_user_opt_255)))

        try {
            // A failed cast is rethrown with a message naming the object that lacks the interface.
            if(parentFragment != null) {
                iEnoteSettingsListener = parentFragment as IEnoteSettingsListener
            } else {
                iEnoteSettingsListener = context as IEnoteSettingsListener
            }
        } catch (cce : ClassCastException) {
            val parentClass = if(parentFragment != null) parentFragment else context
            throw ClassCastException("$parentClass must implement IEnoteSettingsListener!")
        }
    }

    /**
     * Returns the context kept from `onAttach`, so callers get a non-null value. Before `onAttach`
     * runs, reading the lateinit field throws.
     */
    override fun getContext(): Context { return ctx }

    override fun onResume() {
        super.onResume()
        iEnoteSettingsListener?.updateSearchTitle(Utilities.getLocalizedString(context, R.string.settings))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the save item from `menu_save` would not be added to the toolbar.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEnoteSettingsBinding.inflate(LayoutInflater.from(context))
        val view = binding.root

        // Preset before the listener is attached, while the switch is still about to be disabled,
        // so no upgrade prompt fires.
        binding.swSendRR.isChecked = true

        // Assignments made while the switch is disabled, during loading, are ignored. For member
        // level 10 or below any toggle is forced back to on and the upgrade screen opens, so only
        // higher levels can turn read receipts off.
        binding.swSendRR.setOnCheckedChangeListener { compoundButton, b ->
            if(!compoundButton.isEnabled) return@setOnCheckedChangeListener
            if(auth.memberLevel > 10) {
                updatedMessageSettings.sendRR = b
                // Makes the menu run `onPrepareOptionsMenu` again, so the save item follows the
                // new changed/unchanged state.
                requireActivity().invalidateOptionsMenu()
            } else {
                binding.swSendRR.isChecked = true
                iEnoteSettingsListener?.openUpgradeFragment()
            }
        }

        // setup onClick listeners
        binding.inputSave.isClickable = true
        binding.inputSave.setOnClickListener(this)
        binding.inputPersonal.isClickable = true
        binding.inputPersonal.setOnClickListener(this)
        binding.inputCommercial.isClickable = true
        binding.inputCommercial.setOnClickListener(this)

        // reset view states
        binding.tvSave.movementMethod = null
        binding.tvSave.keyListener = null
        binding.tvPersonal.movementMethod = null
        binding.tvPersonal.keyListener = null
        binding.tvCommercial.movementMethod = null
        binding.tvCommercial.keyListener = null
        // The controls stay disabled until a successful load enables them.
        binding.swSendRR.isEnabled = false
        binding.layoutSave.isClickable = false

        // setup view
        binding.pbLoading.visibility = View.VISIBLE
        binding.svSettings.visibility = View.INVISIBLE

        // get settings
        getMessageSettings()

        return view;
    }

    /**
     * "Yes" dismisses and asks the listener to go back, discarding edits. "No" only dismisses. A
     * touch outside the dialog does not cancel it.
     */
    private fun displayDiscardAlert() {
        // Inside the `with` block `this` is the builder, so the fragment is captured here.
        val ths = this
        with (MaterialAlertDialogBuilder(context, R.style.BcpiDialog)) {
            setTitle(Utilities.getLocalizedString(ths.context, R.string.unsaved_changes))
            setMessage(Utilities.getLocalizedString(ths.context, R.string.discard_changes))
            setPositiveButton(R.string.and_yes
            ) { dialog, which ->
                dialog.dismiss()
                ths.iEnoteSettingsListener?.handleBackPressed()
            }
            setNegativeButton(R.string.and_no) { dialog, which ->
                dialog.dismiss()
            }
            val dialog = create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val saveItem = menu.findItem(R.id.menuSave)

        saveItem?.let {
            // Enabled only when the edits differ from the loaded values. The icon alpha of 64 out
            // of 255 dims it visibly when disabled.
            it.isEnabled = updatedMessageSettings.hasDataChanged(origMessageSettings)
            it.icon?.apply {
                alpha = if (it.isEnabled) 255 else 64
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.menuSave) {
            // With nothing changed, no request is sent: the user sees the saved message and the
            // screen closes.
            if(updatedMessageSettings.hasDataChanged(origMessageSettings)) {
                saveSettings()
            } else {
                Snackbar.make(
                    binding.root,
                    Utilities.getLocalizedString(context, R.string.settings_saved), Snackbar.LENGTH_SHORT
                ).show()
                iEnoteSettingsListener?.handleBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A result of true tells the caller it may navigate back now. False means the discard dialog
     * is showing, and leaving happens through its "Yes" button.
     */
    fun handleBackPressed() : Boolean {
        if(updatedMessageSettings.hasDataChanged(origMessageSettings)) {
            // prompt user, that data hasn't been saved
            displayDiscardAlert()
            return false
        }
        return true
    }


    ////////////////////////////////////
    //         Volley Methods         //
    ////////////////////////////////////
    private fun getMessageSettings() {
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.GET,
            "messages/settings", null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, rsp: JSONObject, rspArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, rsp, rspArray, params)
                    // The view may have been destroyed while the request was in flight.
                    if(_binding == null) { return } // not there anymore
                    // Reset even when the status isn't 1, so the baseline never keeps values from
                    // an earlier load.
                    origMessageSettings = MessageSettingsModel()
                    if (status == 1) {
                        // handle settings data
                        origMessageSettings.storeData(rsp)
                        // Starting the edit copy equal to the baseline keeps the save item
                        // disabled until the user changes something.
                        updatedMessageSettings.copyData(origMessageSettings)

                        // The switch is still disabled here, so the listener above ignores this
                        // assignment.
                        binding.swSendRR.isChecked = updatedMessageSettings.sendRR
                        // Matching is by string id. For example, an `autoExpire` of 90 becomes
                        // "90", matches index 2 and shows the three-month title. A value with no
                        // matching item leaves `tvSave` unchanged.
                        for (item: FilterItem in autoExpireList) {
                            if(item.itemId == updatedMessageSettings.autoExpire.toString()) {
                                val save_index = autoExpireList.indexOf(item)
                                binding.tvSave.setText(autoExpireList[save_index].title)
                            }
                        }

                        binding.swSendRR.isEnabled = true
                        binding.layoutSave.isClickable = true

                        // The blast section is shown only when `auth.displayMessageBlast` allows
                        // it. Otherwise it is hidden and its rows are made unclickable.
                        if(auth.displayMessageBlast) {
                            binding.layoutBlasts.visibility = View.VISIBLE
                            binding.layoutPersonal.isClickable = true
                            binding.layoutCommercial.isClickable = true
                            updatePersonalViews()
                            updateCommercialViews()
                        } else {
                            binding.layoutBlasts.visibility = View.GONE
                            binding.layoutPersonal.isClickable = false
                            binding.layoutCommercial.isClickable = false
                        }

                        // update views
                        binding.pbLoading.visibility = View.INVISIBLE
                        binding.svSettings.visibility = View.VISIBLE
                    }
                }
            }
        )
    }

    /**
     * Shows the title of the selected personal blast option and, when an expiry date exists, an
     * "until" line. It runs after loading and after each accepted selection.
     */
    fun updatePersonalViews() {
        if(_binding == null) { return } // not there anymore

        for (item: FilterItem in blastExpireOpts) {
            if (item.itemId == updatedMessageSettings.persBlasts.toString()) {
                binding.tvPersonal.setText(item.title)
                break
            }
        }
        // For example, choosing 7 on a given day stores a date 7 days later. It is shown in the
        // locale's short date format through the `until_mask` string.
        if (updatedMessageSettings.persBlastsExp != null) {
            // set the expiration date
            val formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
            binding.tvPersonalInfo.text = String.format(
                Utilities.getLocalizedString(context, R.string.until_mask),
                formatter.format(updatedMessageSettings.persBlastsExp!!)
            )
            binding.tvPersonalInfo.visibility = View.VISIBLE
        } else {
            binding.tvPersonalInfo.visibility = View.GONE
        }
    }

    /**
     * Mirrors `updatePersonalViews` for the commercial option and its expiry date.
     */
    fun updateCommercialViews() {
        if(_binding == null) { return } // not there anymore

        for (item: FilterItem in blastExpireOpts) {
            if (item.itemId == updatedMessageSettings.commBlasts.toString()) {
                binding.tvCommercial.setText(item.title)
                break
            }
        }
        if (updatedMessageSettings.commBlastsExp != null) {
            // set the expiration date
            val formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
            binding.tvCommercialInfo.text = String.format(
                Utilities.getLocalizedString(context, R.string.until_mask),
                formatter.format(updatedMessageSettings.commBlastsExp!!)
            )
            binding.tvCommercialInfo.visibility = View.VISIBLE
        } else {
            binding.tvCommercialInfo.visibility = View.GONE
        }
    }

    /**
     * Only the four values are sent. The expiry dates computed in `setSelectedOpt` are used for
     * display only and are not part of the request.
     */
    private fun saveSettings() {
        // prepare request data
        val reqObj = JSONObject()
        reqObj.put("sendRR", updatedMessageSettings.sendRR)
        reqObj.put("autoExpire", updatedMessageSettings.autoExpire)
        reqObj.put("persBlasts", updatedMessageSettings.persBlasts)
        reqObj.put("commBlasts", updatedMessageSettings.commBlasts)

        // perform update
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST,
            "messages/settings", reqObj, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, rsp: JSONObject, rspArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, rsp, rspArray, params)
                    // On success, the local read-receipt flag and the snackbar need the view. The
                    // listener is told to go back even when the view is already gone.
                    if (status == 1) {
                        // store the read receipt setting locally
                        if (_binding != null) {
                            // Reads the switch rather than the model. The two agree because the
                            // switch listener writes `sendRR` whenever it accepts a change.
                            Authentication(context).sendRR = binding.swSendRR.isChecked

                            Snackbar.make(binding.root, Utilities.getLocalizedString(
                                context, R.string.settings_saved), Snackbar.LENGTH_SHORT).show()
                        }

                        iEnoteSettingsListener?.handleBackPressed()
                    }
                }
            }
        )
    }

    ////////////////////////////////////
    //         IProfileOptDialog      //
    ////////////////////////////////////
    override fun onClick(view: View) {
        // `dialogType` must be set before `show`, because the dialog's callbacks use it to pick
        // the title, list and current value for the tapped row.
        when(view.id) {
            R.id.inputSave -> {
                dialogType = FormOptType.autoExpire
                ProfileOptDialog().show(childFragmentManager, "AutoExpireDialog")
            }
            R.id.inputPersonal -> {
                dialogType = FormOptType.blastsPersonal
                ProfileOptDialog().show(childFragmentManager, "PersonalExpireDialog")
            }
            R.id.inputCommercial -> {
                dialogType = FormOptType.blastsCommercial
                ProfileOptDialog().show(childFragmentManager, "CommercialExpireDialog")
            }
        }
    }

    /**
     * The `else` branch covers the commercial row and any other value of `dialogType`.
     */
    override fun getTitle(): String {
        when(dialogType) {
            FormOptType.autoExpire -> { return Utilities.getLocalizedString(context, R.string.auto_exp_head) }
            FormOptType.blastsPersonal -> { return Utilities.getLocalizedString(context, R.string.personal) }
            else -> { return Utilities.getLocalizedString(context, R.string.commercial) }
        }
    }

    /**
     * Returns the list index of the current edit value. When nothing matches, auto-expire falls
     * back to index 1 (the 30-day entry) and the blast rows fall back to index 0 (the "0" entry).
     */
    override fun getSelectedOpt(): Int {
        // return saved index
        when(dialogType) {
            FormOptType.autoExpire -> {
                for (item: FilterItem in autoExpireList) {
                    if (item.itemId == updatedMessageSettings.autoExpire.toString()) {
                        return autoExpireList.indexOf(item)
                    }
                }
                return 1 // 1 month by default
            }
            FormOptType.blastsPersonal -> {
                for (item: FilterItem in blastExpireOpts) {
                    if (item.itemId == updatedMessageSettings.persBlasts.toString()) {
                        return blastExpireOpts.indexOf(item)
                    }
                }
                return 0
            } else -> {
                for (item: FilterItem in blastExpireOpts) {
                    if (item.itemId == updatedMessageSettings.commBlasts.toString()) {
                        return blastExpireOpts.indexOf(item)
                    }
                }
                return 0
            }
        }
    }

    override fun setSelectedOpt(selection: Int) {
        when(dialogType) {
            FormOptType.autoExpire -> {
                // Every auto-expire choice except the last is open to all levels. For example, at
                // level 5 picking index 3 (180 days) opens the upgrade screen and leaves the value
                // and text unchanged.
                if(auth.memberLevel > 10 || selection != autoExpireList.size - 1) {
                    updatedMessageSettings.autoExpire = autoExpireList[selection].itemId.toInt()
                    binding.tvSave.setText(autoExpireList[selection].title)
                } else {
                    iEnoteSettingsListener?.openUpgradeFragment()
                }
            }
            FormOptType.blastsPersonal -> {
                val selBlastOpt = blastExpireOpts[selection].itemId.toInt()
                // For example, at level 10 choosing index 3 gives 30, which is blocked. Index 2
                // gives 7, which is accepted.
                if(auth.memberLevel > 10 || selBlastOpt < 30) {
                    updatedMessageSettings.persBlasts = blastExpireOpts[selection].itemId.toInt()
                    when {
                        (updatedMessageSettings.persBlasts == 0 || updatedMessageSettings.persBlasts == 255) -> {
                            updatedMessageSettings.persBlastsExp = null
                        }
                        else -> {
                            // `Calendar.add` rolls over month and year ends. A value of 1 gives
                            // the same time tomorrow.
                            val calendar = Calendar.getInstance(Locale.getDefault())
                            calendar.add(Calendar.DATE, updatedMessageSettings.persBlasts)
                            updatedMessageSettings.persBlastsExp = calendar.time
                        }
                    }
                    updatePersonalViews()
                } else {
                    iEnoteSettingsListener?.openUpgradeFragment()
                }
            } else -> {
                val selBlastOpt = blastExpireOpts[selection].itemId.toInt()
                if(auth.memberLevel > 10 || selBlastOpt < 30) {
                    updatedMessageSettings.commBlasts = blastExpireOpts[selection].itemId.toInt()
                    when {
                        (updatedMessageSettings.commBlasts == 0 || updatedMessageSettings.commBlasts == 255) -> {
                            updatedMessageSettings.commBlastsExp = null
                        }
                        else -> {
                            val calendar = Calendar.getInstance(Locale.getDefault())
                            calendar.add(Calendar.DATE, updatedMessageSettings.commBlasts)
                            updatedMessageSettings.commBlastsExp = calendar.time
                        }
                    }
                    updateCommercialViews()
                } else {
                    iEnoteSettingsListener?.openUpgradeFragment()
                }
            }
        }
        // Runs on every path, including refused selections, so the save item always reflects the
        // current comparison.
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Both blast rows share one list, which keeps the indices used by `getSelectedOpt` and
     * `setSelectedOpt` consistent.
     */
    override fun getList(): ArrayList<FilterItem> {
        return when(dialogType) {
            FormOptType.autoExpire -> autoExpireList
            else -> blastExpireOpts
        }
    }
}

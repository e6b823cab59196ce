/*
 * Lets the user edit the profile options for flirts, gifts, screen-capture blocking and who may
 * call, working on a local copy that is seeded on attach from the view model shared with the
 * parent fragment. The switches and the calls-from picker change only that local copy. The save
 * menu item is enabled only while the local copy differs from the view model's profile. Saving
 * posts the four values, and on status 1 copies them back into the view model and notifies the
 * parent. The picker dialog reads its title, list and selection through IProfileOptDialog, keyed
 * by dialogProfileType, which is set just before the dialog is shown.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileOptionsBinding
import com.velsavo.BiggerCity.dialogs.fragments.IProfileOptDialog
import com.velsavo.BiggerCity.dialogs.fragments.ProfileOptDialog
import com.velsavo.BiggerCity.dialogs.lists.CallsFromFilterList
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment for editing the options of the user profile.
 */
class UpdateProfileOptionsFrag : BaseFragment(), View.OnClickListener,
    IProfileOptDialog, CompoundButton.OnCheckedChangeListener, MenuProvider {

    /**
     * Parent callback, assigned in onAttach from parentFragment; used for back navigation, upgrade
     * prompts and the saved notification.
     */
    var iUpdateProfileOptionsFrag: IUpdateProfileOptionsFrag? = null
    private var _binding: FragmentUpdateProfileOptionsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Editable working copy; every change check compares it against
     * updateProfileViewModel.profile, which holds the last saved values.
     */
    var profile = UpdateProfileModel()
    private var callsFromlist = ArrayList<FilterItem>()
    /**
     * Returns the lateinit ctx, so any call before onAttach throws
     * UninitializedPropertyAccessException.
     */
    override fun getContext(): Context = ctx
    lateinit var ctx: Context
    lateinit var auth: Authentication
    /**
     * Scoped to the parent fragment so this fragment and its parent share one instance;
     * requireParentFragment throws if there is no parent.
     */
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels(ownerProducer = { requireParentFragment() })

    companion object {
        private const val LOG_TAG = "UpdateProfileOptionsFrag"
        private const val FRAG_TAG_PROFILE_CALLS = "ProfileCallsFrag"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        // Seeds the local copy from the shared profile, so edits start from the last saved values
        // on every attach.
        profile.copyOptions(updateProfileViewModel.profile)
        iUpdateProfileOptionsFrag = try {
            parentFragment as IUpdateProfileOptionsFrag
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement UpdateProfileOptionsFrag!")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUpdateProfileOptionsBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // Item ids are string forms of talkSetupId values, which is why lookups below compare
        // against talkSetupId.toString().
        callsFromlist = CallsFromFilterList().createList(context)
        // Clearing movementMethod and keyListener keeps the field from being typed into; it shows
        // the matching title, or empty text if no item has the current talkSetupId.
        binding.tvCallsFrom.apply {
            movementMethod = null
            keyListener = null
            setText(
                callsFromlist.firstOrNull { it.itemId == profile.talkSetupId.toString() }?.title
                    ?: "")
        }
        binding.apply {
            // States are set before the listeners are attached, so these initial values do not run
            // onCheckedChanged or its member-level checks.
            swFlirts.isChecked = profile.allowFlirts
            swGifts.isChecked = profile.allowGifts
            swScreenCapture.isChecked = profile.noCaptures
            inputCallsFrom.isClickable = true
            inputCallsFrom.setOnClickListener(this@UpdateProfileOptionsFrag)
            swFlirts.setOnCheckedChangeListener(this@UpdateProfileOptionsFrag)
            swGifts.setOnCheckedChangeListener(this@UpdateProfileOptionsFrag)
            swScreenCapture.setOnCheckedChangeListener(this@UpdateProfileOptionsFrag)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle and shown only while resumed, so the save item disappears
        // with the view.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Prompts before leaving only when the local copy differs from the saved profile; otherwise
     * the parent handles back directly.
     */
    fun onBackPressed() {
        if (profile.optionsHasChanged(updateProfileViewModel.profile)) {
            displayDiscardAlert()
        } else iUpdateProfileOptionsFrag?.handleBackPressed()
    }

    /**
     * Prompts user to discard unsaved changes.
     */
    private fun displayDiscardAlert() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.apply {
            setTitle(Utilities.getLocalizedString(ctx, R.string.unsaved_changes))
                .setMessage(Utilities.getLocalizedString(ctx, R.string.discard_changes))
                .setPositiveButton(R.string.and_yes) { dialog, _ ->
                    dialog.dismiss()
                    iUpdateProfileOptionsFrag?.handleBackPressed()
                }
                .setNegativeButton(R.string.and_no) { dialog, _ ->
                    dialog.dismiss()
                }
        }
        val dialog: AlertDialog = builder.create()
        // Forces an explicit yes or no; the negative button only closes the dialog and keeps the
        // edits.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clears any existing items so the menu holds only the save action.
        menu.clear()
        menuInflater.inflate(R.menu.menu_save, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menuSave)?.apply {
            // Re-evaluated on each invalidateOptionsMenu; an alpha of 255 draws the icon fully
            // opaque and 64 dims it while disabled.
            isEnabled = profile.optionsHasChanged(updateProfileViewModel.profile)
            icon?.alpha = if (this.isEnabled) 255 else 64
        }
        super.onPrepareMenu(menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menuSave -> {
                // With nothing changed, no request is sent; the user gets the saved message and
                // the parent navigates back.
                if (profile.optionsHasChanged(updateProfileViewModel.profile)) saveOptions()
                else {
                    Snackbar.make(
                        binding.root,
                        Utilities.getLocalizedString(context, R.string.profile_saved),
                        BaseTransientBottomBar.LENGTH_SHORT
                    ).show()
                    iUpdateProfileOptionsFrag?.handleBackPressed()
                }
                true
            }
            else -> false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.inputCallsFrom -> {
                // Set the dialog to be created on callsFrom click and show it
                dialogProfileType = ProfileOptType.callsFrom
                ProfileOptDialog().show(
                    childFragmentManager,
                    FRAG_TAG_PROFILE_CALLS
                )
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.swFlirts -> {
                // Members below level 20 cannot turn flirts off: the switch is forced back on, the
                // parent shows an upgrade prompt, and allowFlirts is left unchanged.
                if (auth.memberLevel < 20) {
                    binding.swFlirts.isChecked = true
                    iUpdateProfileOptionsFrag?.displayUpgradeAlert()
                } else profile.allowFlirts = isChecked
            }

            R.id.swGifts -> profile.allowGifts = isChecked
            R.id.swScreenCapture -> {
                // The reverse rule applies here: below level 20, capture blocking cannot be turned
                // on, so the switch is forced off and noCaptures is left unchanged.
                if (auth.memberLevel < 20) {
                    binding.swScreenCapture.isChecked = false
                    iUpdateProfileOptionsFrag?.displayUpgradeAlert()
                } else profile.noCaptures = isChecked
            }
        }
        // Refreshes the menu after every toggle so the save item's enabled state follows the
        // current differences.
        requireActivity().invalidateOptionsMenu()
    }

    private fun saveOptions() {
        val params = JSONObject().apply {
            put("allowFlirts", profile.allowFlirts)
            put("talkSetupId", profile.talkSetupId)
            put("allowGifts", profile.allowGifts)
            put("noCaptures", profile.noCaptures)
        }
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.POST,
            "user/profile/edit/options", params, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Only status 1 updates local state; any other status leaves the view model as
                    // it was, so the save item stays enabled.
                    if (status == 1) {
                        try {
                            // A missing or non-integer ppc is ignored and the previous auth.ppc is
                            // kept.
                            auth.ppc = jsonObject.getInt("ppc")
                        } catch (_: JSONException) {
                        }
                        auth.talkSetupId = profile.talkSetupId
                        // Makes the saved values the new baseline, so later change checks compare
                        // against what the server accepted.
                        updateProfileViewModel.profile.copyOptions(profile)
                        iUpdateProfileOptionsFrag?.optionsSaved()
                    }
                }
            }
        )
    }

    /**
     * 0 means no picker is active; it is set in onClick before the dialog shows and reset in
     * setSelectedOpt.
     */
    private var dialogProfileType = 0

    object ProfileOptType {
        /**
         * The only dialog type handled; any other value makes the getters return the generic
         * title, an empty list and index 0.
         */
        const val callsFrom = 14
    }

    override fun getTitle(): String {
        return when (dialogProfileType) {
            ProfileOptType.callsFrom -> Utilities.getLocalizedString(
                context,
                R.string.allow_calls_from
            )

            else -> Utilities.getLocalizedString(context, R.string.profile_edit)
        }
    }

    override fun getList(): ArrayList<FilterItem> {
        return when (dialogProfileType) {
            ProfileOptType.callsFrom -> callsFromlist
            else -> ArrayList()
        }
    }

    override fun getSelectedOpt(): Int {
        return when (dialogProfileType) {
            // A talkSetupId missing from the list gives -1, which coerceAtLeast turns into 0. For
            // example, with ids "0", "1" and "2" and talkSetupId 5, the first item is preselected.
            ProfileOptType.callsFrom -> callsFromlist.indexOfFirst { it.itemId == profile.talkSetupId.toString() }.coerceAtLeast(0)
            else -> 0
        }
    }

    override fun setSelectedOpt(selected: Int) {
        when (dialogProfileType) {
            ProfileOptType.callsFrom -> {
                // selected must be a valid index into callsFromlist; the item's string id is
                // parsed back into the Int talkSetupId.
                profile.talkSetupId = callsFromlist[selected].itemId.toInt()
                binding.tvCallsFrom.setText(callsFromlist[selected].title)
            }
        }
        requireActivity().invalidateOptionsMenu()
        // Resets the type so later getter calls fall back to their defaults until a picker is
        // opened again.
        dialogProfileType = 0
    }
}

/*
 * Lets the user choose a social platform, type an account id, preview the resulting profile link
 * and save the link to the server. onCreateView starts a GET that fills platformArray.
 * BasicTableDialogFrag reads that list through getArray and reports the user's choice back through
 * setSelectedItem, which sets selectedPlatform. The text watcher keeps accountId, the preview, the
 * field's error colours and the save item's enabled state in step. Saving posts platformId and
 * accountId, replaces the social list in the parent-scoped UpdateProfileViewModel with the
 * server's list, and then calls socialAdded on the parent fragment.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileSocialBinding
import com.velsavo.BiggerCity.dialogs.fragments.BasicTableDialogFrag
import com.velsavo.BiggerCity.dialogs.fragments.BasicTableModel
import com.velsavo.BiggerCity.dialogs.fragments.IBasicTableDialogListener
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UpdateProfileAddSocialFrag: BaseFragment(), View.OnClickListener, IBasicTableDialogListener, MenuProvider {
    // Views
    private var _binding: FragmentUpdateProfileSocialBinding? = null
    /**
     * Non-null accessor, valid only between onCreateView and onDestroyView. Methods that network
     * callbacks or the menu can reach check _binding first, because those can run after the view
     * is gone.
     */
    private val binding get() = _binding!!
    // Misc
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels<UpdateProfileViewModel>({ requireParentFragment() })
    // Properties
    lateinit var ctx: Context
    lateinit var auth: Authentication
    private var platformArray: ArrayList<ProfileEditSocialPlatformModel> = ArrayList()
    /**
     * Null until the user picks a row in the platform dialog. While it is null the save item stays
     * disabled and no preview is shown.
     */
    var selectedPlatform: ProfileEditSocialPlatformModel? = null
    /**
     * Trimmed text of etAccount, updated on every keystroke. For example, "  abc " is stored as
     * "abc".
     */
    var accountId: String = ""
    var socialIcons: ArrayList<Int> = ArrayList()
    /**
     * Set when the preview link is tapped and reset whenever updatePreview rebuilds the link. A
     * save that needs a preview is refused until the current link has been opened.
     */
    var linkChecked: Boolean = false
    // Listeners
    var iUpdateProfileAddSocialFrag: IUpdateProfileAddSocialFrag? = null

    companion object {
        private const val LOG_TAG = "UpdateProfileAddSocialFrag"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        socialIcons = Utilities.socialIcon
        // The parent fragment must implement IUpdateProfileAddSocialFrag. If it does not,
        // attaching throws and the fragment cannot be used.
        iUpdateProfileAddSocialFrag = try {
            parentFragment as IUpdateProfileAddSocialFrag
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement UpdateProfileAddSocialFrag!")
        }
    }

    /**
     * Returns the context stored in onAttach as a non-null value. Calling it before onAttach
     * throws, because ctx is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentUpdateProfileSocialBinding.inflate(inflater, container, false)
        val rootView = binding.root
        // Starts the platform request right away. Its callback later hides pbLoading and shows the
        // form through updatePlatformIcon.
        loadPlatforms()

        binding.tvPreviewLink.isClickable = true
        binding.tvPreviewLink.setOnClickListener(this)
        // With no movement method and no key listener, tvPlatform cannot be edited. The platform
        // can only be set by tapping inputPlatform and choosing in the dialog.
        binding.tvPlatform.setMovementMethod(null)
        binding.tvPlatform.setKeyListener(null)
        binding.inputPlatform.isClickable = true
        binding.inputPlatform.setOnClickListener(this)
        binding.tvPlatform.setText("")
        binding.etAccount.setText("")
        binding.etAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on each edit and recomputes accountId, the preview, the valid or invalid
            // styling and, through invalidateOptionsMenu, the save item's state.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                accountId = s?.toString()?.trim() ?: ""
                updatePreview()
                if (!isValidAccountId(accountId)) {
                    updateAccountIdViews(false)
                } else {
                    updateAccountIdViews(true)
                }
                activity?.invalidateOptionsMenu()
            }

        })

        return rootView
    }

    private fun createFilters() {

    }

    private fun isValidAccountId(accountId: String): Boolean {
        var valid = true
        if (!Utilities.isValidEmail(accountId)) {
            if (Utilities.containsEmoji(accountId)
                || accountId.contains(" ")
                || accountId.contains("http:")
                || accountId.contains("https:")
                || accountId.contains("www.")) {
                valid = false
            }
        } else {
            valid = false
        }
        return valid
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tying the provider to viewLifecycleOwner at RESUMED shows the save menu only while this
        // view is resumed and removes it when the view is destroyed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun onBackPressed() {
        iUpdateProfileAddSocialFrag?.handleBackPressed()
    }

    /**
     * Create the Menu
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clears items that other menu providers may have added, so that only the save menu is
        // shown.
        menu.clear()
        menuInflater.inflate(R.menu.menu_save, menu)
    }

    /**
     * Prepare the Screen's standard options menu to be displayed
     */
    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
        val item = menu.findItem(R.id.menuSave)
        if (item != null) {
            // Save is enabled once a platform is chosen and accountId is non-empty. Validity is
            // checked again when the item is tapped.
            item.isEnabled = selectedPlatform != null && accountId.isNotEmpty()
            // Alpha 255 draws the icon fully opaque and 64 dims it to about a quarter, as a visual
            // cue for the disabled state.
            item.icon?.alpha = if (item.isEnabled) 255 else 64
        }
    }

    /**
     * This hook is called whenever an item in your options menu is selected
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {

        return when (menuItem.itemId) {
            R.id.menuSave -> {
                if (_binding == null) {
                    return false
                }
                hideKeyboard()
                // Ids shorter than 3 characters are refused here even though they pass the
                // text-watcher check. For example, "ab" turns the field red at save time.
                if (accountId.length < 3 || !isValidAccountId(accountId)) {
                    updateAccountIdViews(false)
                } else {
                    updateAccountIdViews(true)
                    // An unchecked preview link must be opened before saving
                    if (!linkChecked && selectedPlatform == null) {
                        binding.tvPreviewTitle.setTextColor(Color.RED)
                    } else if (!linkChecked && selectedPlatform?.urlMask?.isNotEmpty() == true) {
                        binding.tvPreviewTitle.setTextColor(Color.RED)
                    } else {
                        binding.tvPreviewTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText))
                        saveSocial()
                    }
                }
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onClick(view: View) {
        hideKeyboard()
        when (view.id) {
            R.id.inputPlatform -> {
                // Opens the platform picker with table type 60. That is the only type getArray,
                // getSelectedItem and setSelectedItem answer.
                BasicTableDialogFrag.newInstance(60).show(childFragmentManager, "BasicTableDialogFrag")
            }
            R.id.tvPreviewLink -> {
                // Marked as checked before opening. Editing the account afterwards resets the flag
                // through updatePreview.
                linkChecked = true
                openPreviewLink()
            }
        }
    }

    private fun hideKeyboard() {
        if (_binding != null) {
            val imm = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.etAccount.windowToken, 0)
        }
    }

    private fun openPreviewLink() {
        selectedPlatform?.let {
            if (it.urlMask.isNotEmpty()) {
                // The link is the mask with the account id appended, opened with ACTION_VIEW.
                // Nothing opens when no platform is chosen or its mask is empty.
                activity?.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(it.urlMask + accountId)))
            }
        }
    }

    /**
     * Uses platformId as an index into socialIcons and falls back to ic_person when no platform is
     * chosen or the index is past the end. It tints the icon red when invalid is true and with the
     * primary text colour otherwise. It also hides the loading bar and shows the form, which is
     * how the first call after loadPlatforms reveals the screen.
     */
    fun updatePlatformIcon(invalid: Boolean) {
        if (_binding == null) return
        var drawableRes = R.drawable.ic_person
        selectedPlatform?.let {
            if (it.platformId < socialIcons.size) {
                drawableRes = socialIcons[it.platformId]
            }
        }
        binding.pbLoading.visibility = View.INVISIBLE
        binding.svProfileSocial.visibility = View.VISIBLE
        // mutate() gives this drawable its own state, so the tint does not change other users of
        // the same resource.
        val bmImg = ContextCompat.getDrawable(getContext(), drawableRes)?.mutate()
        val wrappedDrawable = DrawableCompat.wrap(bmImg!!)
        if (!invalid) {
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.colorPrimaryText))
        } else {
            DrawableCompat.setTint(wrappedDrawable, Color.RED)
        }
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
        binding.etAccount.setCompoundDrawablesWithIntrinsicBounds(bmImg, null, null, null)
    }

    private fun updatePreview() {
        if (_binding == null) return
        // The preview stays hidden until there is a platform with a non-empty mask and a non-empty
        // accountId.
        if (selectedPlatform == null) {
            binding.tvPreviewTitle.visibility = View.GONE
            binding.tvPreviewLink.visibility = View.GONE
        } else if (selectedPlatform != null) {
            if (accountId.isEmpty() || selectedPlatform?.urlMask?.isEmpty() == true) {
                binding.tvPreviewTitle.visibility = View.GONE
                binding.tvPreviewLink.visibility = View.GONE
            } else {
                binding.tvPreviewTitle.visibility = View.VISIBLE
                binding.tvPreviewTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSecondaryText))
                val linkUrl = selectedPlatform?.urlMask + accountId
                binding.tvPreviewLink.text = linkUrl
                binding.tvPreviewLink.visibility = View.VISIBLE
                // Rebuilding the link clears linkChecked, so each changed link must be opened
                // again before saving.
                linkChecked = false
            }
        }
    }

    /**
     * Switches the account field, its hint colours, the hint text and the platform icon between
     * normal and error styling. It reads binding without a null check, so callers must only use it
     * while the view exists.
     */
    private fun updateAccountIdViews(isValid: Boolean) {
        if (isValid) {
            binding.etAccount.setBackgroundColor(Color.TRANSPARENT)
            binding.inputAccount.defaultHintTextColor =
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorSecondaryText))
            binding.inputAccount.hintTextColor =
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorSecondaryText))
            binding.tvAccountHint.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSecondaryText))
            binding.tvAccountHint.text = Utilities.getLocalizedString(getContext(), R.string.social_hint)
            updatePlatformIcon(false)
        } else {
            binding.etAccount.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.profileCardAlert))
            binding.inputAccount.defaultHintTextColor = ColorStateList.valueOf(Color.RED)
            binding.inputAccount.hintTextColor = ColorStateList.valueOf(Color.RED)
            binding.tvAccountHint.setTextColor(Color.RED)
            binding.tvAccountHint.text = Utilities.getLocalizedString(getContext(), R.string.invalid)
            updatePlatformIcon(true)
        }
    }

    private fun loadPlatforms() {
        // Starts a fresh list on each load, so a recreated view does not add duplicate platforms.
        platformArray = ArrayList()
        VolleyRestClient.performRestCall(
            getContext(),
            VolleyRestClient.RequestMethod.GET,
            "user/profile/edit/social/platforms", null,
            silentError = true,
            displayNetError = false,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // On any status other than 1 the list stays empty, but updatePlatformIcon
                    // below still runs so the loading bar is hidden.
                    if (status == 1) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObj = try {
                                jsonArray.getJSONObject(i)
                            } catch (e: JSONException) {
                                // A malformed entry becomes an empty object. The platform is then
                                // still added, with id 0, an empty name and an empty mask.
                                JSONObject()
                            }
                            val model = ProfileEditSocialPlatformModel()
                            model.platformId = try {
                                jsonObj.getInt("platformId")
                            } catch (e: JSONException) {
                                0
                            }
                            model.name = try {
                                jsonObj.getString("name")
                            } catch (e: JSONException) {
                                ""
                            }
                            try {
                                model.urlMask = jsonObj.getString("urlMask")
                                // Strips the "{0}" placeholder, together with a trailing slash if
                                // it has one, so the account id can be appended. For example, a
                                // mask "prefix/{0}/" becomes "prefix/", and the preview becomes
                                // "prefix/" followed by the account id.
                                model.urlMask = model.urlMask.replace("{0}/", "")
                                model.urlMask = model.urlMask.replace("{0}", "")
                            } catch (e: JSONException) {
                            }
                            // The icon is set only when platformId falls inside socialIcons.
                            // Otherwise it keeps the default of 0.
                            if (model.platformId < socialIcons.size) {
                                model.icon = socialIcons[model.platformId]
                            }
                            platformArray.add(model)
                            updatePlatformIcon(false)
                        }
                    }
                    updatePlatformIcon(false)
                }
            })
    }

    private fun saveSocial() {
        selectedPlatform?.let {
            val body = JSONObject()
            body.put("platformId", it.platformId)
            body.put("accountId", accountId)
            // The view model is read once, before the request starts, and the response callback
            // uses that reference.
            val profileViewModel = updateProfileViewModel
            VolleyCache.enableSkip(-1)
            VolleyRestClient.performRestCall(
                getContext(),
                VolleyRestClient.RequestMethod.POST,
                "user/profile/edit/social",
                body,
                silentError = false,
                displayNetError = true,
                object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonObject: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            try {
                                // Stores the returned "ppc" value on auth. If the key is missing,
                                // the previous value is kept.
                                auth.ppc = jsonObject.getInt("ppc")
                            } catch (e: JSONException) {
                            }
                            // The parent's social list is replaced with the server's list, not
                            // appended to. A response without "social" leaves the list empty.
                            profileViewModel.profile.details.social = ArrayList()
                            val socialArray: JSONArray = try {
                                jsonObject.getJSONArray("social")
                            } catch (e: JSONException) {
                                JSONArray()
                            }
                            for (i in 0 until socialArray.length()) {
                                // Each malformed entry still produces a SocialLinkModel, with 0 or
                                // "" in every field.
                                val socialObj = try {
                                    socialArray.getJSONObject(i)
                                } catch (e: JSONException) {
                                    JSONObject()
                                }
                                val model = SocialLinkModel()
                                model.linkId = try {
                                    socialObj.getInt("linkId")
                                } catch (e: JSONException) {
                                    0
                                }
                                model.platformId = try {
                                    socialObj.getInt("platformId")
                                } catch (e: JSONException) {
                                    0
                                }
                                model.name = try {
                                    socialObj.getString("name")
                                } catch (e: JSONException) {
                                    ""
                                }
                                model.accountId = try {
                                    socialObj.getString("accountId")
                                } catch (e: JSONException) {
                                    ""
                                }
                                model.url = try {
                                    socialObj.getString("url")
                                } catch (e: JSONException) {
                                    ""
                                }
                                profileViewModel.profile.details.social.add(model)
                            }
                            // The parent is told only after the view model holds the new list, so
                            // it can read it right away.
                            iUpdateProfileAddSocialFrag?.socialAdded()
                        }
                    }
                })
        }
    }

    /**
     * Gives titles only for table types 30 to 33. Any other type, 60 included, gets an empty
     * string.
     */
    override fun getTitle(tableType: Int): String {
        var title = ""
        when (tableType) {
            30 -> {
                title = Utilities.getLocalizedString(getContext(), R.string.startup_grid)
            }
            31 -> {
                title = Utilities.getLocalizedString(getContext(), R.string.app_effects)
            }
            32 -> {
                title = Utilities.getLocalizedString(getContext(), R.string.app_units)
            }
            33 -> {
                title = Utilities.getLocalizedString(getContext(), R.string.startup_buzz)
            }
        }
        return title
    }

    /**
     * Turns each loaded platform into a row whose id is the platformId as a string and whose label
     * is the name. Before loadPlatforms succeeds the list is empty.
     */
    override fun getArray(tableType: Int): ArrayList<BasicTableModel> {
        val bts = ArrayList<BasicTableModel>()
        if (tableType == 60) {
            platformArray.forEach {
                bts.add(
                    BasicTableModel(
                        it.platformId.toString(),
                        it.name
                    )
                )
            }
        }
        return bts
    }

    override fun getSelectedItem(tableType: Int): String {
        var selectedItem = ""
        if (tableType == 60) {
            // With no platform chosen, the nullable Int's toString() returns the text "null".
            selectedItem = selectedPlatform?.platformId.toString()
        }
        return selectedItem
    }

    override fun setSelectedItem(tableType: Int, selection: BasicTableModel) {
        if (tableType == 60) {
            if (_binding == null) return
            try {
                for (platform in platformArray) {
                    // Takes the first platform whose id matches the chosen row. If none matches,
                    // selectedPlatform keeps its earlier value.
                    if (platform.platformId == selection.getItemId().toInt()) {
                        selectedPlatform = platform
                        break
                    }
                }
                updatePlatformIcon(false)
                binding.tvPlatform.setText(selectedPlatform?.name)
            } catch (e: ClassCastException) {
            }
            updatePreview()
        }
        // Runs for every table type, so the save item's enabled state is recomputed after any
        // selection.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Being inner, each instance keeps a reference to the enclosing fragment. The defaults (id 0,
     * icon 0, empty name and mask) remain for any field the server omits.
     */
    inner class ProfileEditSocialPlatformModel {
        var platformId: Int = 0
        var icon: Int = 0
        var name: String = ""
        var urlMask: String = ""
    }
}

/*
 * Lets the user edit the "goals" part of a profile: who they identify as, what they look for, the
 * community tags they are interested in, builds, preferred contacts and an age range. On attach,
 * the fragment copies the goals from the parent-scoped UpdateProfileViewModel into its own
 * `profile`. All edits change only that local copy. Each change re-renders its field and posts the
 * draft to a validate endpoint, which shows an advice card. Saving or opting out posts to the
 * goals endpoint and copies the server's values back into the view model. Back navigation compares
 * the copy with the view model and asks before discarding changes.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileGoalsBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.fragments.CommunityTagFilterDialogFragment
import com.velsavo.BiggerCity.dialogs.fragments.FilterMultiDialogFragment
import com.velsavo.BiggerCity.dialogs.fragments.IProfileOptDialog
import com.velsavo.BiggerCity.dialogs.fragments.ProfileOptDialog
import com.velsavo.BiggerCity.dialogs.lists.BuildFilterList
import com.velsavo.BiggerCity.dialogs.lists.ContactFilterList
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.dialogs.lists.IdentAsFilterList
import com.velsavo.BiggerCity.dialogs.lists.InterestedInList
import com.velsavo.BiggerCity.dialogs.lists.LookForFilterList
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
 * Serves as its own click listener, menu provider and callback target for the option, tag and
 * multi-filter dialogs it opens with childFragmentManager. The parent fragment must implement
 * IUpdateProfileGoalsFrag.
 */
class UpdateProfileGoalsFrag : 
        BaseFragment(), 
        View.OnClickListener, IProfileOptDialog,
        IProfileBasicsDialogListener, 
        IFilterMultiDialogListener,
        MenuProvider {

    companion object {
        private const val LOG_TAG = "UpdateProfileGoalsFrag"
    }

    /**
     * Holds the view binding only between onCreateView and onDestroyView; it is null outside that
     * window. Methods that can run late (network callbacks, menu clicks) check it before touching
     * views.
     */
    private var _binding: FragmentUpdateProfileGoalsBinding? = null
    /**
     * Throws a NullPointerException if read while `_binding` is null. Callers that may run after
     * the view is gone test `_binding` first.
     */
    private val binding get() = _binding!!

    /**
     * Set in onAttach. Because getContext is overridden to return it, reading `context` before
     * attach throws UninitializedPropertyAccessException instead of returning null.
     */
    lateinit var ctx: Context

    override fun getContext(): Context { return ctx }

    /**
     * Scoped to the parent fragment, so sibling fragments share the same saved profile. That
     * shared profile is the baseline for change detection.
     */
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels(ownerProducer = { requireParentFragment() })
    
    /**
     * Working copy of the goals that every edit writes to. It is compared with the view model's
     * profile to decide whether anything is unsaved.
     */
    var profile = UpdateProfileModel()

    lateinit var auth: Authentication

    var iUpdateProfileGoalsFrag: IUpdateProfileGoalsFrag? = null

    /**
     * Option lists for the dialogs and for title lookups. They are rebuilt in createFilters each
     * time the view is created.
     */
    private var lookForList = ArrayList<FilterItem>()
    private var interestedInList = ArrayList<FilterItem>()
    private var buildsList = ArrayList<FilterItem>()
    private var contactsList = ArrayList<FilterItem>()
    private var communityTagList = ArrayList<FilterItem>()
    private var ageList = ArrayList<FilterItem>()

    /**
     * The goals are copied here, before any view exists, so onCreateView renders the draft. If a
     * view is recreated later it keeps the unsaved edits, because this copy is not repeated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        profile.copyGoals(updateProfileViewModel.profile)
        try {
            // A parent that does not implement the callback interface fails at attach time, with a
            // message naming the parent.
            iUpdateProfileGoalsFrag = parentFragment as IUpdateProfileGoalsFrag
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement UpdateProfileGoalsFrag!")
        }
    }

    /**
     * Hold the latest advice text and code from validateGoals. adviseId 1 means no advice, values
     * above 1 mean a warning, and 0 means the tip card.
     */
    var advise = ""
    var adviseId = 0
    /**
     * Stays true while onCreateView fills the fields, so the render helpers' validateGoals calls
     * return at once. It is cleared afterwards, and a single validation follows.
     */
    var initialLoad = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentUpdateProfileGoalsBinding.inflate(inflater, container, false)
        val view = binding.root

        // Must run before the update* calls below, because updateIdentAs looks up titles in
        // communityTagList.
        createFilters()

        binding.btnOptOut.setOnClickListener(this)
        binding.btnLearnMore.setOnClickListener(this)
        binding.inputAge.setOnClickListener(this)

        // The last assignment leaves the bar spanning 18 to 99. Pin index 0 is age 18 and index 81
        // is age 99, so index + 18 gives the age.
        binding.rbAge.tickStart = 0.toFloat()
        binding.rbAge.tickEnd = 99.toFloat()
        binding.rbAge.tickStart = 18.toFloat()

        // Converts pin indices to ages and stores them in the draft. For example, pins at 2 and 12
        // give gAgeMin 20 and gAgeMax 30. Both pins at the ends store 18 and 99, which
        // displayAgeRange shows as "any".
        binding.rbAge.setOnRangeBarChangeListener { _, left, right, _, _ ->
            var leftPinIndex = left
            var rightPinIndex = right
            // Set 0 by default if minimum value is missing
            if (leftPinIndex < 0) {
                leftPinIndex = 0
                binding.rbAge.setRangePinsByIndices(leftPinIndex, rightPinIndex)
            }
            // 81 is the last index (age 99)
            if (rightPinIndex > 81) {
                rightPinIndex = 81
                binding.rbAge.setRangePinsByIndices(left, rightPinIndex)
            }
            // Save new values
            if (leftPinIndex == 0 && rightPinIndex == 81) {
                // Full range selected
                profile.details.gAgeMin = 18
                profile.details.gAgeMax = 99
            } else {
                profile.details.gAgeMin = leftPinIndex + 18
                profile.details.gAgeMax = rightPinIndex + 18
            }
            displayAgeRange()
        }

        // Removing the movement method and key listener stops these text fields from being edited
        // or scrolled directly. Their values change only through the dialogs and the range bar
        // opened by the click handlers.
        binding.tvIdentAs.setMovementMethod(null)
        binding.tvIdentAs.setKeyListener(null)
        binding.tvLookFor.setMovementMethod(null)
        binding.tvLookFor.setKeyListener(null)
        binding.tvInterestedIn.setMovementMethod(null)
        binding.tvInterestedIn.setKeyListener(null)
        binding.tvAge.setMovementMethod(null)
        binding.tvAge.setKeyListener(null)
        binding.tvBuilds.setMovementMethod(null)
        binding.tvBuilds.setKeyListener(null)
        binding.tvContacts.setMovementMethod(null)
        binding.tvContacts.setKeyListener(null)

        binding.inputIdentAs.isClickable = true
        binding.inputIdentAs.setOnClickListener(this)
        binding.inputLookFor.setOnClickListener(this)
        binding.inputLookFor.isClickable = true
        binding.inputInterestedIn.setOnClickListener(this)
        binding.inputInterestedIn.setOnClickListener(this)
        binding.inputAge.isClickable = true
        binding.inputAge.setOnClickListener(this)
        binding.inputBuilds.isClickable = true
        binding.inputBuilds.setOnClickListener(this)
        binding.inputContacts.isClickable = true
        binding.inputContacts.setOnClickListener(this)

        // Fills every field from the draft. validateGoals returns early inside these calls because
        // initialLoad is still true.
        updateIdentAs()
        updateLookFor()
        updateInterestedIn()
        displayAgeRange()
        updateBuilds()
        updateContacts()

        initialLoad = false

        // Sends one validation request for the loaded goals, so the advice card reflects the
        // starting state.
        validateGoals()

        return view

    }

    /**
     * The menu is tied to the view lifecycle and added only in the RESUMED state. The save item
     * exists only while this view is showing and resumed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /* Menu */
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Called from outside the fragment. If the draft differs from the view model's saved goals, it
     * asks before leaving; otherwise it hands back navigation to the parent straight away.
     */
    fun onBackPressed() {
        if (profile.goalsHaveChanged(updateProfileViewModel.profile)) {
            displayDiscardAlert()
        } else {
            iUpdateProfileGoalsFrag?.handleBackPressed()
        }
    }

    /**
     * Builds the option lists from resources for the current context. The boolean arguments are
     * passed through to the list builders unchanged.
     */
    private fun createFilters() {
        communityTagList = IdentAsFilterList().createList(context, false)
        lookForList = LookForFilterList().createList(context)
        interestedInList = InterestedInList().createList(context, true)
        buildsList = BuildFilterList().createList(context, true)
        contactsList = ContactFilterList().createList(context)
        ageList = createAgeFilter()
    }

    /**
     * Produces 82 items, ages 18 through 99, each using the age as both its id and its title.
     */
    private fun createAgeFilter(): ArrayList<FilterItem> {
        val ageList: ArrayList<FilterItem> = ArrayList()
        for (i in 18..99) {
            ageList.add(FilterItem(i.toString(), i.toString()))
        }
        return ageList
    }

    /**
     * Dialog for leaving with unsaved edits. "Yes" drops the draft by navigating back through the
     * parent; "No" only closes the dialog. Tapping outside does not dismiss it.
     */
    private fun displayDiscardAlert() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(context, R.string.unsaved_changes))
            .setMessage(Utilities.getLocalizedString(context, R.string.discard_changes))
            .setPositiveButton(R.string.and_yes) { dialog, _ ->
                dialog.dismiss()
                iUpdateProfileGoalsFrag?.handleBackPressed()
            }
            .setNegativeButton(R.string.and_no) { dialog, _ ->
                dialog.dismiss()
            }
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /* Save menu */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clears items from other providers, so only the save action from menu_save is shown.
        menu.clear()
        menuInflater.inflate(R.menu.menu_save, menu)
    }

    /**
     * Keeps the save item enabled and fully opaque at all times. Missing required fields are
     * reported when it is tapped, not by disabling it.
     */
    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
        val saveMenuItem = menu.findItem(R.id.menuSave)
        if (saveMenuItem != null) {
            saveMenuItem.isEnabled = true
            saveMenuItem.icon?.alpha = 255
        }
    }

    /**
     * Consumes every tap on the save item (returns true), even when nothing is saved. Any other
     * item returns false so other handlers can process it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.menuSave) {
            if (this@UpdateProfileGoalsFrag._binding == null) {
                // Fragment view no longer in memory
                return false
            }
            // Required fields are checked in turn, and each empty one is highlighted in red. The
            // update* helpers clear that highlight once a value is chosen.
            var canSave = true
            if (profile.details.gSeeking.isEmpty()) {
                binding.tvLookFor.setBackgroundColor(ContextCompat.getColor(context, R.color.profileCardAlert))
                binding.inputLookFor.setDefaultHintTextColor(ColorStateList.valueOf(Color.RED))
                binding.inputLookFor.hintTextColor = ColorStateList.valueOf(Color.RED)
                canSave = false
            }
            if (profile.details.gComTags.isEmpty()) {
                binding.tvInterestedIn.setBackgroundColor(ContextCompat.getColor(context, R.color.profileCardAlert))
                binding.inputInterestedIn.setDefaultHintTextColor(ColorStateList.valueOf(Color.RED))
                binding.inputInterestedIn.hintTextColor = ColorStateList.valueOf(Color.RED)
                canSave = false
            }
            // Empty builds block saving through this if/else structure. Saving happens only when
            // builds are set and the checks above left canSave true.
            if (profile.details.gBuilds.isEmpty()) {
                binding.tvBuilds.setBackgroundColor(ContextCompat.getColor(context, R.color.profileCardAlert))
                binding.inputBuilds.setDefaultHintTextColor(ColorStateList.valueOf(Color.RED))
                binding.inputBuilds.hintTextColor = ColorStateList.valueOf(Color.RED)
            } else if (canSave) {
                // An unchanged draft sends no request. The user still sees the "saved" message and
                // is sent back.
                if (profile.goalsHaveChanged(updateProfileViewModel.profile)) {
                    saveGoals(optOut = false)
                } else {
                    val barMessage = Utilities.getLocalizedString(context, R.string.profile_saved)
                    Snackbar.make(binding.root, barMessage, Snackbar.LENGTH_SHORT).show()
                    iUpdateProfileGoalsFrag?.handleBackPressed()
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Opening any of the dialogs except contacts first collapses the age bar. The numbers passed
     * to newInstance are the filter type codes that getFilter, getFilterString and setFilter
     * switch on.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.inputAge -> {
                toggleAgeBarVisibility()
            }
            R.id.inputIdentAs -> {
                hideAgeBar()
                CommunityTagFilterDialogFragment().show(
                    childFragmentManager,
                    "CommunityTagFilterDialogFragment")
            }
            R.id.inputContacts -> {
                // ProfileOptDialog gets its title, options and selection from this fragment's
                // getTitle, getList, getSelectedOpt and setSelectedOpt.
                ProfileOptDialog().show(childFragmentManager, "ProfileGoalsContactsFrag")
            }
            R.id.inputLookFor -> {
                hideAgeBar()
                FilterMultiDialogFragment.newInstance(
                    102,
                    Utilities.getLocalizedString(context, R.string.looking_for),
                    false).show(childFragmentManager, "FilterMultiDialogFragment")
            }
            R.id.inputInterestedIn -> {
                hideAgeBar()
                FilterMultiDialogFragment.newInstance(
                    111,
                    Utilities.getLocalizedString(context, R.string.interested_in),
                    false).show(childFragmentManager, "FilterMultiDialogFragment")
            }
            R.id.inputBuilds -> {
                hideAgeBar()
                FilterMultiDialogFragment.newInstance(
                    104,
                    Utilities.getLocalizedString(context, R.string.build),
                    false).show(childFragmentManager, "FilterMultiDialogFragment")
            }
            R.id.btnOptOut -> {
                displayOptOutAlert()
            }
            R.id.btnLearnMore -> {
                openKB()
            }
        }
    }

    /**
     * First of two confirmations. "Continue" leads to displayOptOutConfirm, and only that dialog's
     * positive button actually opts out.
     */
    private fun displayOptOutAlert() {
        val alertDialog: AlertDialog? = context?.let {
            MaterialAlertDialogBuilder(it, R.style.BcpiDialog)
                .setTitle(Utilities.getLocalizedString(context, R.string.opt_out))
                .setMessage(Utilities.getLocalizedString(context, R.string.opt_out_info))
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ ->
                }
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.all_continue)) { _, _ ->
                    displayOptOutConfirm()
                }.create()
        }
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.show()
    }

    /**
     * Final confirmation. Its positive button calls saveGoals(true), which sends only gStatusId 2
     * and no goal values.
     */
    private fun displayOptOutConfirm() {
        val alertDialog: AlertDialog? = context?.let {
            MaterialAlertDialogBuilder(it, R.style.BcpiDialog)
                .setTitle(Utilities.getLocalizedString(context, R.string.are_you_sure))
                .setMessage(Utilities.getLocalizedString(context, R.string.opt_out_confirm))
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ ->
                }
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.opt_out)) { _, _ ->
                    saveGoals(true)
                }.create()
        }
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.show()
    }

    /**
     * Uses MainActivity's own website viewer when hosted there; otherwise it opens the article
     * with an ACTION_VIEW intent.
     */
    private fun openKB() {
        if (activity is MainActivity) {
            (activity as MainActivity).viewWebsite("https://support.example/servicedesk/customer/kb/view/1547993104")
        } else {
            activity?.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://support.example/servicedesk/customer/kb/view/1547993104")))
        }
    }

    /**
     * Shows or hides the age range bar below the age field. It does nothing when the view is gone.
     */
    private fun toggleAgeBarVisibility() {
        if (_binding == null) {
            return
        }
        if (binding.rlAgeRange.visibility == View.VISIBLE) {
            binding.rlAgeRange.visibility = View.GONE
        } else {
            binding.rlAgeRange.visibility = View.VISIBLE
        }
    }

    /**
     * Collapses the age bar if it is open, so it does not stay expanded behind a dialog.
     */
    private fun hideAgeBar() {
        if (_binding == null) {
            return
        }
        if (binding.rlAgeRange.visibility == View.VISIBLE) {
            binding.rlAgeRange.visibility = View.GONE
        }
    }

    /**
     * Posts the current draft to the validate endpoint and shows the returned advice. Every render
     * or setter path calls it after initial load, so each edit, including each move of an age pin,
     * sends a request.
     */
    private fun validateGoals() {
        if (initialLoad == true) {
            return
        }
        val params = JSONObject()
        params.put("identAs", profile.stats.identAs)
        params.put("gStatusId", 1)
        params.put("gSeeking", profile.details.gSeeking)
        params.put("gComTags", profile.details.gComTags)
        params.put("gBuilds", profile.details.gBuilds)
        params.put("gContacts", profile.details.gContacts)
        params.put("gAgeMin", profile.details.gAgeMin)
        params.put("gAgeMax", profile.details.gAgeMax)

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST,
            "user/profile/edit/goals/validate", params,
            true, false, 
            object: VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Only status 1 is acted on. A missing adviseId falls back to 0 and a missing
                    // advise text to an empty string before any view is touched.
                    if (status == 1) {
                        adviseId = try {
                            jsonObject.getInt("adviseId")
                        } catch (_: JSONException) {
                            0
                        }
                        advise = try {
                            jsonObject.getString("advise")
                        } catch (_: JSONException) {
                            ""
                        }
                        // Check if fragment is still in memory
                        if (_binding == null) {
                            return
                        }
                        // Three cases: 1 hides the card but keeps its space (INVISIBLE), values
                        // above 1 show a warning styled card without the learn-more button, and 0
                        // shows the tip styled card with the button. Negative codes leave the card
                        // as it was.
                        if (adviseId == 1) {
                            // Profile looks good
                            binding.cardAdvise.visibility = View.INVISIBLE
                        } else if (adviseId > 1) {
                            // Advise
                            binding.cardAdvise.visibility = View.VISIBLE
                            binding.cardAdvise.setCardBackgroundColor(
                                ContextCompat.getColor(context, R.color.adviseBackground))
                            binding.ivAdvise.setImageResource(R.drawable.ic_alert)
                            binding.ivAdvise.setColorFilter(
                                ContextCompat.getColor(context, R.color.adviseTint))
                            binding.tvAdvise.setTextColor(
                                ContextCompat.getColor(context, R.color.colorSecondaryText))
                            binding.tvAdvise.text = advise
                            binding.btnLearnMore.visibility = View.GONE
                        } else if (adviseId == 0) {
                            // Check us out
                            binding.cardAdvise.visibility = View.VISIBLE
                            binding.cardAdvise.visibility = View.VISIBLE
                            binding.cardAdvise.setCardBackgroundColor(
                                ContextCompat.getColor(context, R.color.profileTipGreenBg))
                            binding.ivAdvise.setImageResource(R.drawable.ic_action_search)
                            binding.ivAdvise.setColorFilter(
                                ContextCompat.getColor(context, R.color.profileTipGreenText))
                            binding.tvAdvise.setTextColor(
                                ContextCompat.getColor(context, R.color.profileTipGreenText))
                            binding.tvAdvise.text = advise
                            binding.btnLearnMore.visibility = View.VISIBLE
                        }
                    }
                }
            }
        )
    }

    /**
     * With optOut, only status 2 is sent. Otherwise the full draft is sent with status 1, the same
     * fields validateGoals uses.
     */
    private fun saveGoals(optOut: Boolean) {
        val params = JSONObject()
        if (optOut) {
            params.put("gStatusId", 2)
        } else {
            params.put("identAs", profile.stats.identAs)
            params.put("gStatusId", 1)
            params.put("gSeeking", profile.details.gSeeking)
            params.put("gComTags", profile.details.gComTags)
            params.put("gBuilds", profile.details.gBuilds)
            params.put("gContacts", profile.details.gContacts)
            params.put("gAgeMin", profile.details.gAgeMin)
            params.put("gAgeMax", profile.details.gAgeMax)
        }

        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST,
            "user/profile/edit/goals", params,
            false, true,
            object: VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Each field is read back separately. A missing or mistyped field keeps the
                    // draft's value instead of failing the whole update.
                    if (status == 1) {
                        try {
                            auth.ppc = jsonObject.getInt("ppc")
                        } catch (_: JSONException) {
                        }
                        try {
                            val identAs = jsonObject.getString("identAs")
                            // The literal text "null" is ignored. If identAs is still empty after
                            // this, it becomes "notag".
                            if (identAs != "null")
                                profile.stats.identAs = identAs
                        } catch (_: JSONException) {
                        }
                        if (profile.stats.identAs.isEmpty()) {
                            profile.stats.identAs = "notag"
                        }
                        try {
                            profile.details.gStatusId = jsonObject.getInt("gStatusId")
                        } catch (_: JSONException) {
                        }
                        try {
                            profile.details.gSeeking = jsonObject.getString("gSeeking")
                        } catch (_: JSONException) {
                        }
                        try {
                            profile.details.gComTags = jsonObject.getString("gComTags")
                        } catch (_: JSONException) {
                        }
                        try {
                            profile.details.gBuilds = jsonObject.getString("gBuilds")
                        } catch (_: JSONException) {
                        }
                        try {
                            profile.details.gAgeMin = jsonObject.getInt("gAgeMin")
                        } catch (_: JSONException) {
                        }
                        try {
                            profile.details.gAgeMax = jsonObject.getInt("gAgeMax")
                        } catch (_: JSONException) {
                        }
                        try {
                            profile.details.gContacts = jsonObject.getInt("gContacts")
                        } catch (_: JSONException) {
                        }
                        // Copying the saved goals into the shared view model makes them the new
                        // baseline, so goalsHaveChanged reports no change afterwards. The parent
                        // is then told the save finished.
                        updateProfileViewModel.profile.copyGoals(profile)
                        iUpdateProfileGoalsFrag?.goalsSaved()
                    }
                }
            }
        )
    }

    /**
     * Storing the tag and showing its title from communityTagList runs through binding, so this
     * setter expects the view to exist. An unknown tag id shows an empty title.
     */
    override var communityTag: String
        set(communityTag) {
            profile.stats.identAs = communityTag
            val tagItem = communityTagList.find { it.itemId == communityTag }
            binding.tvIdentAs.setText(tagItem?.title ?: "")
            validateGoals()
        }
        get() {
            return profile.stats.identAs
        }

    override fun getTitle(): String {
        return Utilities.getLocalizedString(context, R.string.prefer_contacts)
    }

    override fun getList(): ArrayList<FilterItem> {
        return contactsList
    }

    /**
     * Matches the stored contacts number against each option's itemId as text and returns that
     * option's position. For example, gContacts 3 picks the item whose itemId is "3". If nothing
     * matches, it returns 0.
     */
    override fun getSelectedOpt(): Int {
        for (filterItem in contactsList) {
            if (filterItem.itemId == profile.details.gContacts.toString()) {
                return contactsList.indexOf(filterItem)
            }
        }
        // Anywhere (filter index 0)
        return 0
    }

    /**
     * The chosen option's itemId is parsed as an Int. A non-numeric id would throw
     * NumberFormatException.
     */
    override fun setSelectedOpt(selected: Int) {
        profile.details.gContacts = contactsList[selected].itemId.toInt()
        updateContacts()
        validateGoals()
    }

    /**
     * An empty tag shows a single space instead of nothing. A tag missing from the list shows an
     * empty string.
     */
    private fun updateIdentAs() {
        if (_binding == null) {
            return
        }
        if (profile.stats.identAs.isNotEmpty()) {
            val tag = communityTagList.find { it.itemId == profile.stats.identAs }
            binding.tvIdentAs.setText(tag?.title ?: "")
        } else {
            binding.tvIdentAs.setText(" ")
        }
    }

    /**
     * Filling in a value also undoes the red alert styling set by onMenuItemSelected. An empty
     * value keeps any alert and shows a space.
     */
    private fun updateLookFor() {
        if (_binding == null) {
            return
        }
        if (profile.details.gSeeking.isEmpty()) {
            binding.tvLookFor.setText(" ")
        } else {
            binding.tvLookFor.setBackgroundColor(Color.TRANSPARENT)
            binding.inputLookFor.setDefaultHintTextColor(ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.colorSecondaryText)))
            binding.inputLookFor.hintTextColor = ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.colorSecondaryText))
            // The stored value is turned into display text joined with " • ".
            binding.tvLookFor.setText(Utilities.getProfileItemsString(
                context, profile.details.gSeeking, " • "))
        }
    }

    /**
     * Same pattern as updateLookFor, for the community tags string.
     */
    private fun updateInterestedIn() {
        if (_binding == null) {
            return
        }
        if (profile.details.gComTags.isEmpty()) {
            binding.tvInterestedIn.setText(" ")
        } else {
            binding.tvInterestedIn.setBackgroundColor(Color.TRANSPARENT)
            binding.inputInterestedIn.setDefaultHintTextColor(ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.colorSecondaryText)))
            binding.inputInterestedIn.hintTextColor = ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.colorSecondaryText))
            binding.tvInterestedIn.setText(
                Utilities.getProfileItemsString(context,
                    profile.details.gComTags, " • "))
        }
    }

    /**
     * Same pattern as updateLookFor, for the builds string.
     */
    private fun updateBuilds() {
        if (_binding == null) {
            return
        }
        if (profile.details.gBuilds.isEmpty()) {
            binding.tvBuilds.setText(" ")
        } else {
            binding.tvBuilds.setBackgroundColor(Color.TRANSPARENT)
            binding.inputBuilds.setDefaultHintTextColor(ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.colorSecondaryText)))
            binding.inputBuilds.hintTextColor = ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.colorSecondaryText))
            binding.tvBuilds.setText(Utilities.getProfileItemsString(
                context, profile.details.gBuilds, " • "))
        }
    }

    private fun updateContacts() {
        if (_binding == null) {
            return
        }
        // 0 shows the "anywhere" label. Any other value is looked up as a string resource by name;
        // for example, gContacts 5 looks up "P5".
        if (profile.details.gContacts == 0) {
            binding.tvContacts.setText(Utilities.getLocalizedString(context, R.string.opt_anywhere))
        } else {
            // Option titles are string resources named "P" + contacts id
            binding.tvContacts.setText(Utilities.getLocalizedString(context, 
                context.resources.getIdentifier("P" + profile.details.gContacts, "string", 
                    context.packageName)))
        }
    }

    /**
     * Chooses one of three displays: "any" for a missing or full range, a single age when min
     * equals max, and "min to max" otherwise. It ends by requesting validation.
     */
    private fun displayAgeRange() {
        // Check if profile fragment is still in memory
        if (_binding == null) {
            return
        }
        /* A missing value (0) or the full 18-99 range means any age */
        if (profile.details.gAgeMin == 0 || profile.details.gAgeMax == 0 ||
            profile.details.gAgeMin == 18 && profile.details.gAgeMax == 99) {
            binding.tvAge.setText(Utilities.getLocalizedString(ctx, R.string.any))
        } else {
            // If the range mask does not fit its two arguments, the exception is swallowed and the
            // previous text stays.
            if (profile.details.gAgeMin != profile.details.gAgeMax) {
                try {
                    binding.tvAge.setText(String.format(
                        Utilities.getLocalizedString(ctx, R.string.age_range_mask),
                        profile.details.gAgeMin, profile.details.gAgeMax))
                } catch (_: IndexOutOfBoundsException) {
                }
            } else {
                binding.tvAge.setText(String.format(
                    Utilities.getLocalizedString(ctx, R.string.age_mask),
                    profile.details.gAgeMin))
            }
        }
        validateGoals()
    }

    /**
     * Returns the option list for a filter type code. Unknown codes get a new empty list.
     */
    override fun getFilter(filterType: Int): ArrayList<FilterItem> {
        return when (filterType) {
            111 -> interestedInList
            102 -> lookForList
            104 -> buildsList
            else -> ArrayList()
        }
    }

    /**
     * Returns the stored selection for a filter type. An empty selection is returned as "0";
     * unknown codes return an empty string.
     */
    override fun getFilterString(filterType: Int): String {
        return when (filterType) {
            111 -> profile.details.gComTags.ifEmpty { "0" }
            102 -> profile.details.gSeeking.ifEmpty { "0" }
            104 -> profile.details.gBuilds.ifEmpty { "0" }
            else -> ""
        }
    }

    /**
     * Stores the dialog's result in the draft and refreshes that field. Validation then runs even
     * for unknown codes, which change nothing.
     */
    override fun setFilter(filterType: Int, updatedFilter: String) {
        when (filterType) {
            111 -> {
                profile.details.gComTags = updatedFilter
                updateInterestedIn()
            }
            102 -> {
                profile.details.gSeeking = updatedFilter
                updateLookFor()
            }
            104 -> {
                profile.details.gBuilds = updatedFilter
                updateBuilds()
            }
        }
        validateGoals()
    }

}

/*
 * Edits the basic profile fields of a parent fragment through a working copy. onAttach fills the
 * copy from the view model scoped to the parent. The view shows the copy, and each text change,
 * switch, picker result or container callback writes into it and asks the activity to redraw the
 * options menu. Save is enabled only while basicsHasChanged reports a difference from the view
 * model's baseline. Saving posts every basic field, stores any returned tokens and the username in
 * Authentication, copies the edits into the baseline and calls basicsSaved. Back asks before
 * dropping unsaved edits, and attaching fails unless the parent implements
 * IUpdateProfileBasicsFrag.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBasicsBinding
import com.velsavo.BiggerCity.dialogs.fragments.CommunityTagFilterDialogFragment
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.dialogs.lists.IdentAsFilterList
import com.velsavo.BiggerCity.search.LocationModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ValidCredentials
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.text.SimpleDateFormat

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * Fragment for editing the basics of the user profile: username, birthday, identity and hometown.
 */
class UpdateProfileBasicsFrag : BaseFragment(), View.OnClickListener,
    IProfileBasicsDialogListener, CompoundButton.OnCheckedChangeListener, MenuProvider {

    /**
     * Set in onAttach from the parent fragment; every call back to the container goes through it.
     */
    var iUpdateProfileBasicsFrag: IUpdateProfileBasicsFrag? = null
    private var _binding: FragmentUpdateProfileBasicsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window this getter throws on
     * the null backing field.
     */
    private val binding get() = _binding!!
    /**
     * Working copy. The container reads its hometown when it opens the location picker.
     */
    var profile = UpdateProfileModel()
    /**
     * Filled in onCreateView; updateIdentAs looks up the shown title here, so a tag id missing
     * from this list displays as blank.
     */
    private var communityTagList = ArrayList<FilterItem>()
    /**
     * ctx is lateinit, so calling getContext before onAttach throws.
     */
    override fun getContext(): Context = ctx
    lateinit var ctx: Context
    /**
     * Receives the tokens and the username that a successful save hands back.
     */
    lateinit var auth: Authentication
    /**
     * Scoped to the parent fragment, so this fragment and its parent share one profile instance.
     */
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels(ownerProducer = { requireParentFragment() })

    companion object {
        private const val LOG_TAG = "UpdateProfileBasicsFrag"
        private const val FRAG_TAG_COMMUNITY_TAG = "CommunityTagFilterDialogFragment"
        private const val FRAG_TAG_DATE_PICKER = "datePicker"
    }

    /**
     * Runs before onCreateView, so the working copy is already filled when the fields are set from
     * it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        // Edits go to this working copy. The view model's profile stays the saved baseline that
        // basicsHasChanged compares against, and it is only updated on save.
        profile.copyBasics(updateProfileViewModel.profile)
        // The ClassCastException is rethrown with a message naming the parent, so a wrongly hosted
        // fragment fails on attach rather than at its first callback.
        iUpdateProfileBasicsFrag = try {
            parentFragment as IUpdateProfileBasicsFrag
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement UpdateProfileBasicsFrag!")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUpdateProfileBasicsBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // Rebuilt on each view creation; its item ids are compared with profile.stats.identAs.
        communityTagList = IdentAsFilterList().createList(context, false)
        binding.apply {
            // Display-only fields. They change only through the picker opened by their input
            // layout.
            tvAge.movementMethod = null
            tvAge.keyListener = null
            tvIdentAs.movementMethod = null
            tvIdentAs.keyListener = null
            tvLocation.movementMethod = null
            tvLocation.keyListener = null

            // Fields are filled from the working copy, not the baseline, so a view recreated while
            // this fragment lives keeps earlier edits.
            etUsername.setText(profile.username)
            // The switches get their values before their listeners are attached below, so loading
            // them does not run onCheckedChanged.
            swBirthday.isChecked = profile.birthdayList
            swDistance.isChecked = profile.hShowDist
            swShowCity.isChecked = profile.hShowCity
            tvLocationHint.text = Utilities.getLocalizedString(context, R.string.hometown_inf)

            // The input layouts are the tap targets that onClick handles to open each picker.
            inputAge.isClickable = true
            inputAge.setOnClickListener(this@UpdateProfileBasicsFrag)
            inputIdentAs.isClickable = true
            inputIdentAs.setOnClickListener(this@UpdateProfileBasicsFrag)
            inputLocation.isClickable = true
            inputLocation.setOnClickListener(this@UpdateProfileBasicsFrag)
            swBirthday.setOnCheckedChangeListener(this@UpdateProfileBasicsFrag)
            swDistance.setOnCheckedChangeListener(this@UpdateProfileBasicsFrag)
            swShowCity.setOnCheckedChangeListener(this@UpdateProfileBasicsFrag)
        }
        // Each helper draws one part from the working copy; updateAge also writes stats.age back
        // into it.
        updateUsername()
        updateAge()
        updateIdentAs()
        updateLocation()
        // Attached after the text is set, so loading the stored name is not an edit.
        binding.etUsername.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every keystroke stores the trimmed name and redraws the menu, so Save turns on or
            // off as the name differs from or matches the baseline.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                profile.username = s.toString().trim()
                activity?.invalidateOptionsMenu()
            }
        })
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so the Save menu shows only while the view is resumed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the fragment does not hold the view after it is gone; the update helpers
        // check this field before touching views.
        _binding = null
    }

    /**
     * Navigation itself is left to the container's handleBackPressed, called at once when nothing
     * changed or after the user confirms.
     */
    fun onBackPressed() {
        // Asks for confirmation only when there are unsaved changes.
        if (profile.basicsHasChanged(updateProfileViewModel.profile)) {
            displayDiscardAlert()
        } else iUpdateProfileBasicsFrag?.handleBackPressed()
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
                    // Leaving does not reset the working copy; the baseline in the view model
                    // still holds the saved values.
                    iUpdateProfileBasicsFrag?.handleBackPressed()
                }
                .setNegativeButton(R.string.and_no) { dialog, _ ->
                    dialog.dismiss()
                }
        }
        val dialog: AlertDialog = builder.create()
        // A tap outside does not close the dialog, so it closes only through a button or a cancel
        // such as back.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Items already in the menu are removed, leaving only the Save item from menu_save.
        menu.clear()
        menuInflater.inflate(R.menu.menu_save, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menuSave)?.apply {
            isEnabled = profile.basicsHasChanged(updateProfileViewModel.profile)
            // 64 of 255 is about a quarter opacity, which marks the disabled icon.
            icon?.alpha = if (this.isEnabled) 255 else 64
        }
        super.onPrepareMenu(menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menuSave -> {
                // Save with nothing changed sends no request: it shows the saved message and hands
                // back to the container.
                if (profile.basicsHasChanged(updateProfileViewModel.profile)) saveBasics()
                else {
                    Snackbar.make(
                        binding.root,
                        Utilities.getLocalizedString(context, R.string.profile_saved),
                        BaseTransientBottomBar.LENGTH_SHORT
                    ).show()
                    iUpdateProfileBasicsFrag?.handleBackPressed()
                }
                // The Save item is consumed here; any other item returns false so it can be
                // handled elsewhere.
                true
            }
            else -> false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.inputAge -> {
                // A locked birthday cannot be changed here.
                if (!profile.ldob) displayDatePicker()
            }
            R.id.inputIdentAs -> {
                // Shown through the child fragment manager, so the dialog belongs to this
                // fragment.
                CommunityTagFilterDialogFragment().show(childFragmentManager, FRAG_TAG_COMMUNITY_TAG)
            }
            R.id.inputLocation -> {
                // The chosen place comes back through sendSelectedLocation.
                iUpdateProfileBasicsFrag?.displaySelectLocationFragment(true)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.swBirthday -> profile.birthdayList = isChecked
            R.id.swDistance -> profile.hShowDist = isChecked
            R.id.swShowCity -> {
                profile.hShowCity = isChecked
                // Showing or hiding the city changes the hometown line, so it is redrawn at once.
                updateLocation()
            }
        }
        // Every switch change re-checks whether Save should be enabled.
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * The picker's selection is UTC-midnight milliseconds. Members must be at least 18, so the
     * latest selectable day is today 18 years ago.
     */
    private fun displayDatePicker() {
        // For a current year Y, the selectable range runs from the same day in Y−99 to the same
        // day in Y−18, both taken in UTC.
        val end = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        end.add(Calendar.YEAR, -18)
        val start = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        start.add(Calendar.YEAR, -99)
        val constraintBuilder = CalendarConstraints.Builder()
        constraintBuilder.setStart(start.timeInMillis)
        constraintBuilder.setEnd(end.timeInMillis)
        // setStart and setEnd bound the months the picker shows, while this validator disables the
        // individual days after end.
        constraintBuilder.setValidator(DateValidatorPointBackward.before(end.timeInMillis))
        val builder = MaterialDatePicker.Builder.datePicker()
        builder.setCalendarConstraints(constraintBuilder.build())
        // An unset birthday opens the picker on the latest selectable day.
        builder.setSelection(if (profile.dob.time > end.timeInMillis || profile.dob.time == 0L) end.timeInMillis else profile.dob.time)
        val picker = builder.build()
        picker.addOnPositiveButtonClickListener { selection ->
            profile.dob = Date(selection)
            // Recomputes the age from the new date and redraws the locked note.
            updateAge()
            requireActivity().invalidateOptionsMenu()
        }
        picker.show(childFragmentManager, FRAG_TAG_DATE_PICKER)
    }

    /**
     * Called by the container with the hometown picked in SelectLocationFragment.
     */
    fun sendSelectedLocation(location: LocationModel) {
        // All place fields are replaced from the same pick, so city, area, flag, id and
        // coordinates come from one location.
        profile.hLat = location.lat
        profile.hLng = location.lng
        profile.locationId = location.locationId
        profile.hCity = location.city
        profile.stats.city = location.city
        profile.stats.area = location.stateProv
        profile.stats.flag = location.countryCode
        updateLocation()
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Posts the basics; on success they go into the shared profile and the container takes over.
     */
    private fun saveBasics() {
        // The rules are checked only for a changed name, so an unchanged name is sent as it is
        // even when it would fail them.
        if (profile.username != updateProfileViewModel.profile.username &&
            !ValidCredentials.isValidUsername(profile.username)) {
            Snackbar.make(
                binding.root,
                Utilities.getLocalizedString(context, R.string.val_rules_username),
                Snackbar.LENGTH_LONG
            ).show()
            return
        }
        // The birthday goes as UTC midnight in the form the other editors send dates.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Every basic field is sent, changed or not.
        val params = JSONObject().apply {
            put("username", profile.username)
            put("identAs", profile.stats.identAs)
            put("dob", format.format(profile.dob))
            put("birthdayList", profile.birthdayList)
            put("locationId", profile.locationId)
            put("hCity", profile.hCity)
            put("stateProv", profile.stats.area)
            put("countryCode", profile.stats.flag)
            put("hLat", profile.hLat)
            put("hLng", profile.hLng)
            put("hShowCity", profile.hShowCity)
            put("hShowDist", profile.hShowDist)
        }
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.POST,
            "user/profile/edit/basics", params, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Only status 1 counts as success; any other status leaves the edits pending
                    // and keeps the user on this screen, with no message from this method.
                    if (status == 1) {
                        // Each value is read on its own and a missing one is skipped, so the
                        // response may carry any subset and skipped values are not written.
                        try {
                            auth.ppc = jsonObject.getInt("ppc")
                        } catch (_: JSONException) {
                        }
                        // A missing tokens object becomes an empty one, so the token reads below
                        // fall into their catch blocks instead of failing on null.
                        val jTokens = jsonObject.optJSONObject("tokens") ?: JSONObject()
                        try {
                            auth.jwt = jTokens.getString("jwt")
                        } catch (_: JSONException) {
                        }
                        try {
                            auth.jwtExpSecs = jTokens.getInt("jwtExpSecs")
                        } catch (_: JSONException) {
                        }
                        try {
                            auth.xsrf = jTokens.getString("xsrf")
                        } catch (_: JSONException) {
                        }
                        try {
                            auth.wsat = jTokens.getString("wsat")
                        } catch (_: JSONException) {
                        }
                        // The baseline moves only on success; otherwise the edits stay pending.
                        updateProfileViewModel.profile.copyBasics(profile)
                        // The next login takes the saved username, as a change in the settings does
                        auth.username = profile.username
                        // The container decides what happens after the save.
                        iUpdateProfileBasicsFrag?.basicsSaved()
                    }
                }
            }
        )
    }

    /**
     * Setting a tag stores it, redraws the field and its hint, and re-checks Save; reading returns
     * the working copy's tag.
     */
    override var communityTag: String
        set(communityTag) {
            profile.stats.identAs = communityTag
            updateIdentAs()
            requireActivity().invalidateOptionsMenu()
        }
        get() {
            return profile.stats.identAs
        }

    private fun updateUsername() {
        // Each update helper returns early without a view; the working copy still holds the value,
        // and onCreateView draws from it.
        if (_binding == null) return
        // lusr holds the moment a username change is allowed again.
        if (Date().before(profile.lusr)) {
            // While locked, the field cannot be edited, so profile.username keeps its loaded
            // value.
            binding.etUsername.isEnabled = false
            binding.tvUsernameHint.text = Utilities.getLocalizedString(context, R.string.val_rules_username_locked)
        } else {
            binding.etUsername.isEnabled = true
            binding.tvUsernameHint.text = Utilities.getLocalizedString(context, R.string.val_rules_username)
        }
    }

    private fun updateAge() {
        if (_binding == null) return
        // Age is the difference in years, less one if this year's birthday is still ahead.
        val dob = GregorianCalendar()
        dob.time = profile.dob
        val now: Calendar = Calendar.getInstance()
        var age: Int = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        // Example: a birth date in December and today in June, 30 calendar years apart. Adding 30
        // years lands in this coming December, after now, so the age becomes 29.
        dob.add(Calendar.YEAR, age)
        if (now.before(dob)) {
            age--
        }
        // Kept in the working copy for other readers of stats; the age itself is not among the
        // posted fields.
        profile.stats.age = age
        binding.tvAge.setText(String.format(Utilities.getLocalizedString(context, R.string.age_mask), age))
        binding.tvAgeLocked.visibility = if (profile.ldob) View.VISIBLE else View.GONE
        if (profile.ldob) binding.tvAgeLocked.text = Utilities.getLocalizedString(context, R.string.birthday_locked)
    }

    private fun updateIdentAs() {
        if (_binding == null) return
        // find returns null for an empty or unknown tag, and the field then shows a single space.
        val tag = communityTagList.find { it.itemId == profile.stats.identAs }
        // A single space keeps the field non-empty, so its hint stays floated.
        binding.tvIdentAs.setText(tag?.title ?: " ")
        // The hint follows the raw tag id; any id but the four listed gets the no-tag text.
        binding.tvIdentAsHint.text = when (profile.stats.identAs) {
            "Chub" -> Utilities.getLocalizedString(context, R.string.identas_info_chub)
            "Chaser" -> Utilities.getLocalizedString(context, R.string.identas_info_chaser)
            "Bear" -> Utilities.getLocalizedString(context, R.string.identas_info_bear)
            "Chub4Chub" -> Utilities.getLocalizedString(context, R.string.identas_info_chub4cub)
            else -> Utilities.getLocalizedString(context, R.string.identas_info_notag)
        }
    }

    /**
     * Same form as the editor's hometown line: flag, then city when shown, then area.
     */
    private fun updateLocation() {
        if (_binding == null) return
        var location = ""
        if (profile.hShowCity && profile.hCity.isNotEmpty()) {
            location += profile.hCity
        }
        // With the city shown and an area, the line is city, separator, area; with the city hidden
        // or empty it is the area alone; with both empty only the flag and a space remain.
        if (profile.stats.area.isNotEmpty()) {
            location += if (location.isNotEmpty()) {
                Utilities.getLocalizedString(context, R.string.list_separator) + profile.stats.area
            } else {
                profile.stats.area
            }
        }
        // The flag always leads, followed by one space, even when no text follows.
        binding.tvLocation.setText(Utilities.getCountryFlag(null, profile.stats.flag, true) + " " + location)
    }
}

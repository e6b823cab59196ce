/*
 * Edits the about section of a user profile: height, weight and eleven list-based attributes. The
 * edits go to a local working copy, which is checked against a baseline profile held in a view
 * model that belongs to the parent fragment. onAttach copies the baseline into the working copy.
 * onCreateView clamps height and weight, fills read-only text fields and routes each input to
 * onClick, which opens a height, weight, single-choice or multi-choice dialog in the child
 * fragment manager. This class implements those dialogs' listener interfaces, and
 * dialogProfileType decides which list, title and field those methods use. Each edit invalidates
 * the menu so the save item tracks unsaved changes, and a successful save copies the edits back
 * into the baseline.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileAboutBinding
import com.velsavo.BiggerCity.dialogs.fragments.IProfileHeightDialogListener
import com.velsavo.BiggerCity.dialogs.fragments.IProfileOptDialog
import com.velsavo.BiggerCity.dialogs.fragments.IProfileOptMultiDialog
import com.velsavo.BiggerCity.dialogs.fragments.IProfileWeightDialogListener
import com.velsavo.BiggerCity.dialogs.fragments.ProfileHeightDialog
import com.velsavo.BiggerCity.dialogs.fragments.ProfileOptDialog
import com.velsavo.BiggerCity.dialogs.fragments.ProfileOptMultiDialog
import com.velsavo.BiggerCity.dialogs.fragments.ProfileWeightDialog
import com.velsavo.BiggerCity.dialogs.lists.BodyHairFilterList
import com.velsavo.BiggerCity.dialogs.lists.BodyTypeFilterList
import com.velsavo.BiggerCity.dialogs.lists.DrinkingFilterList
import com.velsavo.BiggerCity.dialogs.lists.EthnicityFilterList
import com.velsavo.BiggerCity.dialogs.lists.EyeColorFilterList
import com.velsavo.BiggerCity.dialogs.lists.FacialHairFilterList
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.dialogs.lists.HairColorFilterList
import com.velsavo.BiggerCity.dialogs.lists.LanguagesFilterList
import com.velsavo.BiggerCity.dialogs.lists.RoleFilterList
import com.velsavo.BiggerCity.dialogs.lists.SmokingFilterList
import com.velsavo.BiggerCity.dialogs.lists.StatusFilterList
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.pow
import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One instance answers every dialog it opens, because it implements the height, weight,
 * single-option and multi-option listener interfaces itself, and it supplies the save menu as a
 * MenuProvider.
 */
class UpdateProfileAboutFrag : BaseFragment(), View.OnClickListener, IProfileHeightDialogListener, IProfileWeightDialogListener, IProfileOptDialog, IProfileOptMultiDialog, MenuProvider {

    /**
     * The owner is the parent fragment, so the parent and any sibling that asks for the view model
     * the same way share one instance. Its profile is the baseline that aboutHasChanged is checked
     * against.
     */
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * This is non-null only between onCreateView and onDestroyView. updateBuildAdvise tests it
     * directly and does nothing when there is no view.
     */
    private var _binding: FragmentUpdateProfileAboutBinding? = null
    /**
     * Set in onAttach and returned by the getContext override. Because it is lateinit, reading it
     * before onAttach throws.
     */
    lateinit var ctx: Context
    lateinit var auth: Authentication
    var iUpdateProfileAboutFrag: IUpdateProfileAboutFrag? = null
    /**
     * Working copy that every edit writes to. Only the success path of saveAbout copies it back
     * into the view model's profile.
     */
    var profile = UpdateProfileModel()
    /**
     * Holds the ProfileOptType of the open list dialog. The value 0 means none, so getTitle,
     * getList and getSelectedOpt fall to their default branches.
     */
    private var dialogProfileType = 0
    /**
     * Each option list is filled by createFilters. A FilterItem's itemId is the stored profile
     * number as text, parsed back with toInt on selection, and its title is the shown text.
     */
    private var buildList = ArrayList<FilterItem>()
    private var ethnicityList = ArrayList<FilterItem>()
    private var statusList = ArrayList<FilterItem>()
    private var languageList = ArrayList<FilterItem>()
    private var eyeColorList = ArrayList<FilterItem>()
    private var hairColorList = ArrayList<FilterItem>()
    private var facialHairList = ArrayList<FilterItem>()
    private var bodyHairList = ArrayList<FilterItem>()
    private var roleList = ArrayList<FilterItem>()
    private var smokingList = ArrayList<FilterItem>()
    private var drinkingList = ArrayList<FilterItem>()

    /**
     * Unwraps _binding with !!, so using it before onCreateView or after onDestroyView throws.
     */
    private val binding get() = _binding!!

    /**
     * Replaces the fragment's nullable context with the value stored in onAttach, so every context
     * argument in this class receives a non-null Context.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Runs before onCreateView, so the working copy already holds the baseline's about fields when
     * the views are filled.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        profile.copyAbout(updateProfileViewModel.profile)
        try {
            // The parent must implement IUpdateProfileAboutFrag. It handles back navigation and
            // the saved notification. A failed cast is rethrown with the parent's text in the
            // message.
            iUpdateProfileAboutFrag = parentFragment as IUpdateProfileAboutFrag
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement UpdateProfileAboutFrag!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentUpdateProfileAboutBinding.inflate(inflater, container, false)
        val root: ConstraintLayout = binding.root
        // The lists must exist before the text fields below are filled from them and before any
        // dialog asks for them.
        createFilters()
        // Clamps height to 36..90 inches. The test uses the truncated integer, so 35.9 truncates
        // to 35 and becomes 36.0, while 90.5 truncates to 90 and stays 90.5. The clamp also keeps
        // the BMI divisor away from zero for the first advice check.
        if (profile.details.heightIn.toInt() < 36) profile.details.heightIn = 36.0 else if (profile.details.heightIn.toInt() > 90) profile.details.heightIn = 90.0
        // Clamps weight to 80..1200 pounds in the same way. For example, 79.6 becomes 80.0, while
        // 1200.9 truncates to 1200 and is kept.
        if (profile.details.weightLbs.toInt() < 80) profile.details.weightLbs = 80.0 else if (profile.details.weightLbs.toInt() > 1200) profile.details.weightLbs = 1200.0
        updateUnitViews(Utilities.getUnits(auth.units, context))
        // With a null movement method and key listener these fields take no typing. Values change
        // only through the dialogs opened from the input containers wired below.
        binding.tvHeight.movementMethod = null
        binding.tvHeight.setKeyListener(null)
        binding.tvWeight.movementMethod = null
        binding.tvWeight.setKeyListener(null)
        binding.tvBuild.movementMethod = null
        binding.tvBuild.setKeyListener(null)
        binding.tvEthnicity.movementMethod = null
        binding.tvEthnicity.setKeyListener(null)
        binding.tvEyes.movementMethod = null
        binding.tvEyes.setKeyListener(null)
        binding.tvHair.movementMethod = null
        binding.tvHair.setKeyListener(null)
        binding.tvFacialHair.movementMethod = null
        binding.tvFacialHair.setKeyListener(null)
        binding.tvBodyHair.movementMethod = null
        binding.tvBodyHair.setKeyListener(null)
        binding.tvStatus.movementMethod = null
        binding.tvStatus.setKeyListener(null)
        binding.tvRole.movementMethod = null
        binding.tvRole.setKeyListener(null)
        binding.tvSmoking.movementMethod = null
        binding.tvSmoking.setKeyListener(null)
        binding.tvDrinking.movementMethod = null
        binding.tvDrinking.setKeyListener(null)
        binding.tvLanguages.movementMethod = null
        binding.tvLanguages.setKeyListener(null)
        // Every input container and both unit labels route to onClick. The unit labels change the
        // display units instead of opening a dialog.
        binding.inputHeight.isClickable = true
        binding.inputHeight.setOnClickListener(this)
        binding.tvHeightUnits.setOnClickListener(this)
        binding.inputWeight.isClickable = true
        binding.inputWeight.setOnClickListener(this)
        binding.tvWeightUnits.setOnClickListener(this)
        binding.inputBuild.isClickable = true
        binding.inputBuild.setOnClickListener(this)
        binding.inputEthnicity.isClickable = true
        binding.inputEthnicity.setOnClickListener(this)
        binding.inputEyes.isClickable = true
        binding.inputEyes.setOnClickListener(this)
        binding.inputHair.isClickable = true
        binding.inputHair.setOnClickListener(this)
        binding.inputFacialHair.isClickable = true
        binding.inputFacialHair.setOnClickListener(this)
        binding.inputBodyHair.isClickable = true
        binding.inputBodyHair.setOnClickListener(this)
        binding.inputStatus.isClickable = true
        binding.inputStatus.setOnClickListener(this)
        binding.inputRole.isClickable = true
        binding.inputRole.setOnClickListener(this)
        binding.inputSmoking.isClickable = true
        binding.inputSmoking.setOnClickListener(this)
        binding.inputDrinking.isClickable = true
        binding.inputDrinking.setOnClickListener(this)
        binding.inputLanguages.isClickable = true
        binding.inputLanguages.setOnClickListener(this)
        // Shows the title whose itemId equals the stored number written as text. When the stored
        // value is absent from buildList, the field is left empty. The next nine lines do the same
        // lookup for their own list and field.
        binding.tvBuild.setText(if (buildList.firstOrNull { it.itemId == profile.details.build.toString() } == null) "" else buildList.first { it.itemId == profile.details.build.toString() }.title)
        binding.tvEthnicity.setText(if (ethnicityList.firstOrNull { it.itemId == profile.details.ethnicity.toString() } == null) "" else ethnicityList.first { it.itemId == profile.details.ethnicity.toString() }.title)
        binding.tvEyes.setText(if (eyeColorList.firstOrNull { it.itemId == profile.details.eyes.toString() } == null) "" else eyeColorList.first { it.itemId == profile.details.eyes.toString() }.title)
        binding.tvHair.setText(if (hairColorList.firstOrNull { it.itemId == profile.details.hair.toString() } == null) "" else hairColorList.first { it.itemId == profile.details.hair.toString() }.title)
        binding.tvFacialHair.setText(if (facialHairList.firstOrNull { it.itemId == profile.details.facialHair.toString() } == null) "" else facialHairList.first { it.itemId == profile.details.facialHair.toString() }.title)
        binding.tvBodyHair.setText(if (bodyHairList.firstOrNull { it.itemId == profile.details.bodyHair.toString() } == null) "" else bodyHairList.first { it.itemId == profile.details.bodyHair.toString() }.title)
        binding.tvStatus.setText(if (statusList.firstOrNull { it.itemId == profile.stats.status.toString() } == null) "" else statusList.first { it.itemId == profile.stats.status.toString() }.title)
        binding.tvRole.setText(if (roleList.firstOrNull { it.itemId == profile.details.role.toString() } == null) "" else roleList.first { it.itemId == profile.details.role.toString() }.title)
        binding.tvSmoking.setText(if (smokingList.firstOrNull { it.itemId == profile.details.smoking.toString() } == null) "" else smokingList.first { it.itemId == profile.details.smoking.toString() }.title)
        binding.tvDrinking.setText(if (drinkingList.firstOrNull { it.itemId == profile.details.drinking.toString() } == null) "" else drinkingList.first { it.itemId == profile.details.drinking.toString() }.title)
        // Languages are stored as one string of selections and shown through Utilities with a
        // bullet separator. setSelectedOpts uses the same separator.
        binding.tvLanguages.setText(Utilities.getProfileItemsString(context, profile.stats.langs, " \u2022 "))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding to the view lifecycle at RESUMED shows the save item only while this view is
        // resumed and removes the provider when the view is destroyed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held. Later view work must go
        // through the _binding null check.
        _binding = null
    }

    /**
     * Back handling for this screen. With unsaved edits the user is asked first; otherwise the
     * parent handles back at once.
     */
    fun onBackPressed() {
        if (profile.aboutHasChanged(updateProfileViewModel.profile)) displayDiscardAlert() else (iUpdateProfileAboutFrag?.handleBackPressed())
    }

    private fun createFilters() {
        // Called on every onCreateView, so all eleven lists are rebuilt with the current context
        // whenever the view is recreated.
        languageList = LanguagesFilterList().createList(context, true)
        statusList = StatusFilterList().createList(context, true)
        buildList = BodyTypeFilterList().createList(context, true)
        ethnicityList = EthnicityFilterList().createList(context, true)
        eyeColorList = EyeColorFilterList().createList(context)
        hairColorList = HairColorFilterList().createList(context)
        facialHairList = FacialHairFilterList().createList(context)
        bodyHairList = BodyHairFilterList().createList(context)
        roleList = RoleFilterList().createList(context, true)
        smokingList = SmokingFilterList().createList(context)
        drinkingList = DrinkingFilterList().createList(context)
    }

    /**
     * Asks whether to discard the edits. Yes dismisses the dialog and hands back navigation to the
     * parent without saving or touching the baseline. No only dismisses it.
     */
    private fun displayDiscardAlert() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(context, R.string.unsaved_changes))
                .setMessage(Utilities.getLocalizedString(context, R.string.discard_changes))
                .setPositiveButton(R.string.and_yes) { dialog: DialogInterface, id: Int -> dialog.dismiss(); iUpdateProfileAboutFrag?.handleBackPressed() }
                .setNegativeButton(R.string.and_no) { dialog: DialogInterface, id: Int -> dialog.dismiss() }
        val dialog = builder.create()
        // Outside touches do not close the dialog. The dialog stays cancelable, so the back key
        // can still close it with neither button's action.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clears the menu before inflating, so only the save menu shows while this provider is
        // active.
        menu.clear()
        menuInflater.inflate(R.menu.menu_save, menu)
    }

    /**
     * Runs again after each invalidateOptionsMenu call in the setters. This keeps save enabled
     * only while the working copy differs from the baseline. A disabled icon is drawn at alpha 64
     * out of 255.
     */
    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
        val item = menu.findItem(R.id.menuSave)
        if (item != null) {
            item.isEnabled = profile.aboutHasChanged(updateProfileViewModel.profile)
            if (item.icon != null) item.icon?.setAlpha(if (item.isEnabled) 255 else 64)
        }
    }

    /**
     * Save with edits starts the post. Save without edits shows the saved message and leaves the
     * screen as if a save had happened. Any other item returns false so other handlers can take
     * it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menuSave) {
            if (profile.aboutHasChanged(updateProfileViewModel.profile)) saveAbout() else {
                Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.profile_saved), Snackbar.LENGTH_SHORT).show()
                iUpdateProfileAboutFrag?.handleBackPressed()
            }
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        when(v.id) {
            // Each list input sets its ProfileOptType before the dialog shows, because the
            // listener methods read dialogProfileType. The height and weight entries leave it
            // unchanged, since those dialogs use their own getter and setter pairs. Each dialog
            // has its own tag.
            R.id.inputBodyHair -> { dialogProfileType = ProfileOptType.bodyHair; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_BODY_HAIR) }
            R.id.inputBuild -> { dialogProfileType = ProfileOptType.build; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_BUILD) }
            R.id.inputDrinking -> { dialogProfileType = ProfileOptType.drinking; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_DRINKING) }
            R.id.inputEthnicity -> { dialogProfileType = ProfileOptType.ethnicity; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_ETHNICITY) }
            R.id.inputEyes -> { dialogProfileType = ProfileOptType.eyeColor; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_EYES) }
            R.id.inputFacialHair -> { dialogProfileType = ProfileOptType.facialHair; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_FACIAL_HAIR) }
            R.id.inputHair -> { dialogProfileType = ProfileOptType.hairColor; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_HAIR) }
            R.id.inputHeight -> { ProfileHeightDialog().show(childFragmentManager, FRAG_TAG_PROFILE_HEIGHT) }
            R.id.inputLanguages -> { dialogProfileType = ProfileOptType.languages; ProfileOptMultiDialog().show(childFragmentManager, FRAG_TAG_PROFILE_LANG) }
            R.id.inputRole -> { dialogProfileType = ProfileOptType.role; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_ROLE) }
            R.id.inputSmoking -> { dialogProfileType = ProfileOptType.smoking; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_SMOKING) }
            R.id.inputStatus -> { dialogProfileType = ProfileOptType.status; ProfileOptDialog().show(childFragmentManager, FRAG_TAG_PROFILE_STATUS) }
            R.id.inputWeight -> { ProfileWeightDialog().show(childFragmentManager, FRAG_TAG_PROFILE_WEIGHT) }
            // cycle through the three unit systems
            R.id.tvHeightUnits, R.id.tvWeightUnits -> { val units = Utilities.getUnits(auth.units, context); auth.units = if (units == 2) 0 else units + 1; updateUnitViews(auth.units) }
        }
    }

    /**
     * Shows height and weight in the chosen units. 0 is feet and inches with pounds, 1 is feet and
     * inches with stones, and any other value is centimetres and kilograms. Only the text changes;
     * the profile keeps heightIn and weightLbs whatever units are shown.
     */
    private fun updateUnitViews(units: Int) {
        when (units) {
            0 -> {
                binding.tvHeight.setText(Utilities.getHeightFtIn(profile.details.heightIn))
                binding.tvHeightUnits.text = Utilities.getLocalizedString(context, R.string.height_unit_en)
                binding.tvWeight.setText(String.format(Utilities.getLocalizedString(context, R.string.weight_mask_en), profile.details.weightLbs.toInt().toString()))
                binding.tvWeightUnits.text = Utilities.getLocalizedString(context, R.string.weight_unit_en)
            }
            1 -> {
                binding.tvHeight.setText(Utilities.getHeightFtIn(profile.details.heightIn))
                binding.tvHeightUnits.text = Utilities.getLocalizedString(context, R.string.height_unit_en)
                binding.tvWeight.setText(Utilities.getWeightStones(context, profile.details.weightLbs))
                binding.tvWeightUnits.text = Utilities.getLocalizedString(context, R.string.weight_unit_uk)
            }
            else -> {
                val height = Utilities.getHeightCm(profile.details.heightIn)
                binding.tvHeight.setText(String.format(Utilities.getLocalizedString(context, R.string.height_mask_si), height))
                binding.tvHeightUnits.text = Utilities.getLocalizedString(context, R.string.height_unit_si)
                val weightKg = Utilities.getWeightKg(profile.details.weightLbs)
                binding.tvWeight.setText(String.format(Utilities.getLocalizedString(context, R.string.weight_mask_si), weightKg))
                binding.tvWeightUnits.text = Utilities.getLocalizedString(context, R.string.weight_unit_si)
            }
        }
    }

    /**
     * Posts the working copy's about fields to user/profile/edit/about. The baseline stays
     * unchanged until the response reports success, so save stays enabled if the call fails.
     */
    private fun saveAbout() {
        // US symbols with '.' and a pattern of at most six decimals give the same text on every
        // device locale. For example, 70.5 becomes "70.5", 180.0 becomes "180", and 70.1234567
        // rounds to "70.123457".
        val otherSymbols = DecimalFormatSymbols(Locale.US)
        otherSymbols.decimalSeparator = '.'
        otherSymbols.groupingSeparator = ','
        val formatter = DecimalFormat("#.######", otherSymbols)
        val body = JSONObject()
        body.put("heightIn", formatter.format(profile.details.heightIn))
        body.put("weightLbs", formatter.format(profile.details.weightLbs))
        // Option fields are sent as their numeric ids, while langs is sent as the stored string
        // unchanged.
        body.put("eyes", profile.details.eyes)
        body.put("hair", profile.details.hair)
        body.put("ethnicity", profile.details.ethnicity)
        body.put("build", profile.details.build)
        body.put("facialHair", profile.details.facialHair)
        body.put("bodyHair", profile.details.bodyHair)
        body.put("status", profile.stats.status)
        body.put("role", profile.details.role)
        body.put("smoking", profile.details.smoking)
        body.put("drinking", profile.details.drinking)
        body.put("langs", profile.stats.langs)
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "user/profile/edit/about", body, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // Only status 1 counts as success. Any other status leaves the baseline and the
                // parent untouched.
                if (status == 1) {
                    // ppc is optional in the reply. If it is missing or not an integer, auth.ppc
                    // keeps its old value.
                    try { auth.ppc = jsonObject.getInt("ppc") } catch (ignored: JSONException) {}
                    // Copies the saved edits into the shared baseline before the parent is told,
                    // so the parent sees the new values when aboutSaved runs.
                    updateProfileViewModel.profile.copyAbout(profile)
                    iUpdateProfileAboutFrag?.aboutSaved()
                }
            }
        })
    }

    /**
     * Height is passed to and from its dialog in inches, the unit the profile stores, whatever
     * display units are chosen.
     */
    override fun getHeightIn(): Double {
        return profile.details.heightIn
    }

    /**
     * After storing the value it redraws both height and weight texts and refreshes the build
     * advice, which depends on height. It then invalidates the menu so onPrepareMenu checks the
     * save item again.
     */
    override fun setHeightIn(heightIn: Double) {
        profile.details.heightIn = heightIn
        updateUnitViews(Utilities.getUnits(auth.units, context))
        updateBuildAdvise()
        requireActivity().invalidateOptionsMenu()
    }

    override fun getWeightLbs(): Double {
        return profile.details.weightLbs
    }

    /**
     * Same steps as setHeightIn, for pounds.
     */
    override fun setWeightLbs(weightLbs: Double) {
        profile.details.weightLbs = weightLbs
        updateUnitViews(Utilities.getUnits(auth.units, context))
        updateBuildAdvise()
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Title for the list type in dialogProfileType. A value of 0 or any unknown value gives the
     * generic profile-edit title.
     */
    override fun getTitle(): String? {
        return when (dialogProfileType) {
            ProfileOptType.build -> Utilities.getLocalizedString(context, R.string.build)
            ProfileOptType.bodyHair -> Utilities.getLocalizedString(context, R.string.body_hair)
            ProfileOptType.drinking -> Utilities.getLocalizedString(context, R.string.drinking)
            ProfileOptType.ethnicity -> Utilities.getLocalizedString(context, R.string.ethnicity)
            ProfileOptType.eyeColor -> Utilities.getLocalizedString(context, R.string.eyes)
            ProfileOptType.facialHair -> Utilities.getLocalizedString(context, R.string.facial_hair)
            ProfileOptType.hairColor -> Utilities.getLocalizedString(context, R.string.hair)
            ProfileOptType.languages -> Utilities.getLocalizedString(context, R.string.languages)
            ProfileOptType.role -> Utilities.getLocalizedString(context, R.string.role)
            ProfileOptType.smoking -> Utilities.getLocalizedString(context, R.string.smoking)
            ProfileOptType.status -> Utilities.getLocalizedString(context, R.string.status)
            else -> Utilities.getLocalizedString(context, R.string.profile_edit)
        }
    }

    /**
     * Returns the field itself, not a copy. A value of 0 or any unknown type gives a new empty
     * list.
     */
    override fun getList(): ArrayList<FilterItem>? {
        return when (dialogProfileType) {
            ProfileOptType.build -> buildList
            ProfileOptType.bodyHair -> bodyHairList
            ProfileOptType.drinking -> drinkingList
            ProfileOptType.ethnicity -> ethnicityList
            ProfileOptType.eyeColor -> eyeColorList
            ProfileOptType.facialHair -> facialHairList
            ProfileOptType.hairColor -> hairColorList
            ProfileOptType.languages -> languageList
            ProfileOptType.role -> roleList
            ProfileOptType.smoking -> smokingList
            ProfileOptType.status -> statusList
            else -> ArrayList()
        }
    }

    /**
     * Finds the index of the item whose itemId equals the stored value as text; a stored value at
     * position 2 gives 2. A missing value, languages and unknown types all give 0, so index 0
     * cannot be told apart from no match.
     */
    override fun getSelectedOpt(): Int {
        when (dialogProfileType) {
            ProfileOptType.status -> for (item in statusList) if (item.itemId == profile.stats.status.toString()) return statusList.indexOf(item)
            ProfileOptType.build -> for (item in buildList) if (item.itemId == profile.details.build.toString()) return buildList.indexOf(item)
            ProfileOptType.ethnicity -> for (item in ethnicityList) if (item.itemId == profile.details.ethnicity.toString()) return ethnicityList.indexOf(item)
            ProfileOptType.eyeColor -> for (item in eyeColorList) if (item.itemId == profile.details.eyes.toString()) return eyeColorList.indexOf(item)
            ProfileOptType.hairColor -> for (item in hairColorList) if (item.itemId == profile.details.hair.toString()) return hairColorList.indexOf(item)
            ProfileOptType.facialHair -> for (item in facialHairList) if (item.itemId == profile.details.facialHair.toString()) return facialHairList.indexOf(item)
            ProfileOptType.bodyHair -> for (item in bodyHairList) if (item.itemId == profile.details.bodyHair.toString()) return bodyHairList.indexOf(item)
            ProfileOptType.role -> for (item in roleList) if (item.itemId == profile.details.role.toString()) return roleList.indexOf(item)
            ProfileOptType.smoking -> for (item in smokingList) if (item.itemId == profile.details.smoking.toString()) return smokingList.indexOf(item)
            ProfileOptType.drinking -> for (item in drinkingList) if (item.itemId == profile.details.drinking.toString()) return drinkingList.indexOf(item)
            else -> return 0
        }
        return 0
    }

    /**
     * Precondition: selected must index the list for the current dialogProfileType, and that
     * item's itemId must parse as Int, or the line throws. A build choice also refreshes the build
     * advice, which depends on build.
     */
    override fun setSelectedOpt(selected: Int) {
        when (dialogProfileType) {
            ProfileOptType.status -> { profile.stats.status = statusList[selected].itemId.toInt(); binding.tvStatus.setText(statusList[selected].title) }
            ProfileOptType.build -> { profile.details.build = buildList[selected].itemId.toInt(); binding.tvBuild.setText(buildList[selected].title); updateBuildAdvise() }
            ProfileOptType.ethnicity -> { profile.details.ethnicity = ethnicityList[selected].itemId.toInt(); binding.tvEthnicity.setText(ethnicityList[selected].title) }
            ProfileOptType.eyeColor -> { profile.details.eyes = eyeColorList[selected].itemId.toInt(); binding.tvEyes.setText(eyeColorList[selected].title) }
            ProfileOptType.hairColor -> { profile.details.hair = hairColorList[selected].itemId.toInt(); binding.tvHair.setText(hairColorList[selected].title) }
            ProfileOptType.facialHair -> { profile.details.facialHair = facialHairList[selected].itemId.toInt(); binding.tvFacialHair.setText(facialHairList[selected].title) }
            ProfileOptType.bodyHair -> { profile.details.bodyHair = bodyHairList[selected].itemId.toInt(); binding.tvBodyHair.setText(bodyHairList[selected].title) }
            ProfileOptType.role -> { profile.details.role = roleList[selected].itemId.toInt(); binding.tvRole.setText(roleList[selected].title) }
            ProfileOptType.smoking -> { profile.details.smoking = smokingList[selected].itemId.toInt(); binding.tvSmoking.setText(smokingList[selected].title) }
            ProfileOptType.drinking -> { profile.details.drinking = drinkingList[selected].itemId.toInt(); binding.tvDrinking.setText(drinkingList[selected].title) }
        }
        // Runs for every type, including languages or 0, where no field changes.
        requireActivity().invalidateOptionsMenu()
        // Resets the type so a later callback without a new click falls to the defaults.
        dialogProfileType = 0
    }

    /**
     * Only languages use the multi-option path. Any other type gets an empty string.
     */
    override fun getSelectedOpts(): String? {
        return if (dialogProfileType == ProfileOptType.languages) profile.stats.langs else ""
    }

    override fun setSelectedOpts(selected: String) {
        // The chosen string is stored as given and shown again with the same separator used in
        // onCreateView. As in setSelectedOpt, the menu is invalidated and the type reset whatever
        // the type was.
        if (dialogProfileType == ProfileOptType.languages) { profile.stats.langs = selected; binding.tvLanguages.setText(Utilities.getProfileItemsString(context, profile.stats.langs, " \u2022 ")) }
        requireActivity().invalidateOptionsMenu()
        dialogProfileType = 0
    }

    /**
     * Returns true for every list type.
     */
    override fun mustSelectOpt(): Boolean {
        return true
    }

    /**
     * Shows the advice when buildAdviseText returns text and hides the view otherwise. Visibility
     * is written only when it has to change.
     */
    private fun updateBuildAdvise() {
        if (_binding == null) return
        val text = buildAdviseText
        if (text.isEmpty()) { if (binding.tvBuildAdvise.visibility == View.VISIBLE) binding.tvBuildAdvise.visibility = View.GONE }
        else {
            binding.tvBuildAdvise.text = text
            if (binding.tvBuildAdvise.visibility != View.VISIBLE) binding.tvBuildAdvise.visibility = View.VISIBLE
        }
    }

    /**
     * Each BMI band names the build ids that fit it. Advice appears only when the current build is
     * none of them; an empty string means no advice. After rounding, the bands are below 23,
     * 23–26, 27–29, 30–35, 36–45, 46–54, and 55 or more. Example: 180 lbs at 70 in gives 126540 /
     * 4900 = 25.8, which rounds to 26, so builds 123, 124 and 125 get no advice and any other
     * build gets the three-name message.
     */
    private val buildAdviseText: String
        get() {
            // BMI from pounds and inches
            val bmi = (profile.details.weightLbs * 703 / (profile.details.heightIn.pow(2))).roundToInt()
            // The mask number matches how many build titles are passed to it: one, two or three.
            // Some ids, such as 125, 127 and 128, fit two neighbouring bands.
            if (bmi < 23) { if (profile.details.build != 123) return String.format(Utilities.getLocalizedString(context, R.string.build_advise1_mask), Utilities.getLocalizedString(context, R.string.P123)) }
            else if (bmi < 27) { if (profile.details.build != 123 && profile.details.build != 124 && profile.details.build != 125) return String.format(Utilities.getLocalizedString(context, R.string.build_advise3_mask), Utilities.getLocalizedString(context, R.string.P123), Utilities.getLocalizedString(context, R.string.P124), Utilities.getLocalizedString(context, R.string.P125)) }
            else if (bmi < 30) { if (profile.details.build != 125 && profile.details.build != 256) return String.format(Utilities.getLocalizedString(context, R.string.build_advise2_mask), Utilities.getLocalizedString(context, R.string.P125), Utilities.getLocalizedString(context, R.string.P256)) }
            else if (bmi < 36) { if (profile.details.build != 126) return String.format(Utilities.getLocalizedString(context, R.string.build_advise1_mask), Utilities.getLocalizedString(context, R.string.P126)) }
            else if (bmi < 46) { if (profile.details.build != 127) return String.format(Utilities.getLocalizedString(context, R.string.build_advise1_mask), Utilities.getLocalizedString(context, R.string.P127)) }
            else if (bmi < 55) { if (profile.details.build != 127 && profile.details.build != 128) return String.format(Utilities.getLocalizedString(context, R.string.build_advise2_mask), Utilities.getLocalizedString(context, R.string.P127), Utilities.getLocalizedString(context, R.string.P128)) }
            else if (profile.details.build != 128) return String.format(Utilities.getLocalizedString(context, R.string.build_advise1_mask), Utilities.getLocalizedString(context, R.string.P128))
            // Reached when the current build already fits its band.
            return ""
        }

    /**
     * Values stored in dialogProfileType. None of them is 0, so 0 can mean no list dialog is open.
     */
    object ProfileOptType {
        const val languages = 1
        const val status = 2
        const val build = 5
        const val ethnicity = 6
        const val eyeColor = 7
        const val hairColor = 8
        const val facialHair = 9
        const val bodyHair = 10
        const val role = 11
        const val smoking = 12
        const val drinking = 13
    }

    /**
     * Tags for the dialogs shown through childFragmentManager in onClick, one per input.
     */
    companion object {
        private const val LOG_TAG = "UpdateProfileAboutFrag"
        private const val FRAG_TAG_PROFILE_BUILD = "ProfileBuildFrag"
        private const val FRAG_TAG_PROFILE_WEIGHT = "ProfileWeightFrag"
        private const val FRAG_TAG_PROFILE_HEIGHT = "ProfileHeightFrag"
        private const val FRAG_TAG_PROFILE_ETHNICITY = "ProfileEthnicityFrag"
        private const val FRAG_TAG_PROFILE_LANG = "ProfileLangFrag"
        private const val FRAG_TAG_PROFILE_STATUS = "ProfileStatusFrag"
        private const val FRAG_TAG_PROFILE_EYES = "ProfileEyesFrag"
        private const val FRAG_TAG_PROFILE_HAIR = "ProfileHairFrag"
        private const val FRAG_TAG_PROFILE_FACIAL_HAIR = "ProfileFacialHairFrag"
        private const val FRAG_TAG_PROFILE_BODY_HAIR = "ProfileBodyHairFrag"
        private const val FRAG_TAG_PROFILE_ROLE = "ProfileRoleFrag"
        private const val FRAG_TAG_PROFILE_SMOKING = "ProfileSmokingFrag"
        private const val FRAG_TAG_PROFILE_DRINKING = "ProfileDrinkingFrag"
    }
}

/*
 * Runs the profile-editing flow as a stack of child fragments inside one container view. A root
 * editor sits at the bottom, and section editors (basics, intro, about, travel, options, goals,
 * social), a location picker and a guidelines page are pushed above it. When a section editor
 * reports a save, its callback sets a pending flag (or stores the added travel plan), shows a
 * snackbar and pops the stack. The back-stack listener then hands each pending change to the root
 * editor once it is on top again. Back and home presses go to the top fragment's own handler or
 * pop the stack. Media, upgrade, help, event, wallet and gift requests are forwarded to the
 * hosting activity through the container interface.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.events.EventsWebsiteFragment
import com.velsavo.BiggerCity.search.ISelectLocationFragment
import com.velsavo.BiggerCity.search.LocationModel
import com.velsavo.BiggerCity.search.SelectLocationFragment
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import java.util.ArrayList

/**
 * Implements one callback interface for each kind of hosted screen. Calls arriving through them
 * either push or pop the child stack here, or are passed on to the activity via
 * iUpdateProfileFragContainer.
 */
class UpdateProfileFragContainer : BaseFragment(), IUpdateProfileFragment, IProfileFragContainer, ISelectLocationFragment,
    IUpdateProfileBasicsFrag, IUpdateProfileIntroFrag, IUpdateProfileAboutFrag, IUpdateProfileAddTravelFrag, IUpdateProfileOptionsFrag,
    IUpdateProfileGoalsFrag, IUpdateProfileAddSocialFrag {

    /**
     * Non-null only between onCreateView and onDestroyView. Reading binding outside that window
     * throws, which is why the save callbacks test _binding first.
     */
    private var _binding: FragmentUpdateProfileContainerBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned in onAttach, so every forwarding call does nothing if it arrives before the
     * fragment is first attached.
     */
    var iUpdateProfileFragContainer: IUpdateProfileFragContainer? = null
    var displayPreview = false
    var newProfile = false
    /**
     * Pending-refresh flags. A save callback sets one, and onBackStackChanged clears it after
     * passing it to the root editor. They stay set while some other screen is on top.
     */
    private var basicsSaved = false
    private var introSaved = false
    private var aboutSaved = false
    /**
     * Travel plan waiting to be handed to the root editor; null means nothing is pending.
     */
    private var addedTravel: TravelPlanModel? = null
    private var optionsSaved = false
    private var goalsSaved = false
    private var socialAdded = false
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels()
    /**
     * Set in onAttach. The getContext override returns it as non-null, so reading the context
     * before the first onAttach throws UninitializedPropertyAccessException instead of returning
     * null.
     */
    lateinit var ctx: Context
    override fun getContext(): Context { return ctx }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // The hosting activity must implement the container callback interface
        iUpdateProfileFragContainer = try {
            context as IUpdateProfileFragContainer
        } catch (e: ClassCastException) {
            // Rethrown with a message that names the context, so a misconfigured host fails at
            // attach time instead of at the first callback.
            throw ClassCastException("$context must implement UpdateProfileFragContainer!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the fragment take part in the options menu; onBackStackChanged invalidates that
        // menu whenever the child stack changes.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = FragmentUpdateProfileContainerBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // A new root editor is built on every onCreateView, but it is only used when the hook is
        // empty.
        val updateProfileFragment = UpdateProfileFragment()
        // These values are copied only when a new root editor is added. Changes made to the two
        // fields afterwards do not reach an existing root editor.
        updateProfileFragment.displayPreview = displayPreview
        updateProfileFragment.newProfile = newProfile
        // On recreation the child fragment manager restores its own fragments into the hook, and
        // this check keeps a second root editor from being stacked on them. The root transaction
        // is itself put on the back stack, so a plain pop while the root is on top would empty the
        // hook; onBackPressed therefore asks the root editor instead of popping it.
        if (childFragmentManager.findFragmentById(R.id.updateProfileFragHook) == null) childFragmentManager.beginTransaction().setCustomAnimations(
            R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
        )
            .replace(
                R.id.updateProfileFragHook, updateProfileFragment  // initial fragment that should be displayed.
            )
            .addToBackStack(FRAG_TAG_UPDATE_PROFILE)
            .commit()

        // Runs after every committed push or pop on the child stack, including the pops made by
        // the save callbacks, and drives the title, menu and pending refreshes.
        childFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Chooses the activity title from the type of the top child. A SelectLocationFragment, a null
     * fragment or any unlisted type leaves the current title unchanged; the picker is instead
     * given its own actionBarTitle in displaySelectLocationFragment.
     */
    fun updateTitle(f: Fragment?) {
        if (f is UpdateProfileFragment) {
            setTitle(Utilities.getLocalizedString(context, R.string.profile_edit))
        } else if (f is UpdateProfileBasicsFrag) {
            setTitle(Utilities.getLocalizedString(context, R.string.basics))
        } else if (f is UpdateProfileIntroFrag) {
            setTitle(Utilities.getLocalizedString(context, R.string.title_intro))
        } else if (f is UpdateProfileOptionsFrag) {
            setTitle(Utilities.getLocalizedString(context, R.string.options))
        } else if (f is EventsWebsiteFragment) {
            setTitle(Utilities.getLocalizedString(context, R.string.guidelines))
        } else if (f is UpdateProfileAboutFrag) {
            setTitle(Utilities.getLocalizedString(context, R.string.about))
        } else if (f is UpdateProfileGoalsFrag) {
            setTitle(Utilities.getLocalizedString(context, R.string.goals))
        } else if (f is UpdateProfileAddSocialFrag) {
            setTitle(Utilities.getLocalizedString(context, R.string.social))
        } else if (f !is SelectLocationFragment) {
            if (f is UpdateProfileAddTravelFrag) {
                setTitle(Utilities.getLocalizedString(context, R.string.travel_plans))
            }
        }
    }

    /**
     * On each resume, pads the container's bottom by the activity's window inset, sets the toolbar
     * state depending on whether media is showing, and reapplies the title for the top child.
     */
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as? MainActivity)?.windowInsets?.let {
                // Padding is only reset when it differs from the inset, so a resume with an
                // unchanged inset does not trigger another layout pass.
                if(_binding?.root == null || _binding?.root?.paddingBottom != it.bottom) {
                    _binding?.root?.apply {
                        setPadding(0, 0, 0, it.bottom)
                    }
                }
            }
            // The two branches pass different fixed argument pairs to updateToolbarVisibility;
            // their meaning lies in MainActivity.
            if ((activity as MainActivity).isMediaDisplayed()) {
                (activity as MainActivity).updateToolbarVisibility(4, null)
            } else {
                (activity as MainActivity).updateToolbarVisibility(0, R.drawable.bg_navbar)
            }
        }
        (childFragmentManager.findFragmentById(R.id.updateProfileFragHook)?.let { updateTitle(it) })
    }

    /**
     * Example trace: the intro editor calls introSaved, which sets introSaved and pops. This
     * listener then finds the root editor on top, sets Globals.REFRESH_MORE, calls
     * updateProfileIntroViews and clears the flag. If another screen is on top, the flags are kept
     * until a later change brings the root back.
     */
    fun onBackStackChanged(){
        activity?.invalidateOptionsMenu()
        val currentFragment = childFragmentManager.findFragmentById(R.id.updateProfileFragHook)
        updateTitle(currentFragment)
        if(currentFragment is UpdateProfileFragment){
            setTitle(Utilities.getLocalizedString(context, R.string.profile_edit))
            if (basicsSaved || introSaved || aboutSaved || optionsSaved || goalsSaved || socialAdded) {
                Globals.REFRESH_MORE = true
            }
            // Each flag is cleared before its refresh, so later stack changes do not repeat that
            // refresh.
            if (basicsSaved) {
                basicsSaved = false
                currentFragment.updateProfileBasicViews()
            }
            if (introSaved) {
                introSaved = false
                currentFragment.updateProfileIntroViews()
            }
            if (aboutSaved) {
                aboutSaved = false
                currentFragment.updateProfileAboutViews()
            }
            // The plan is passed exactly once and then dropped, so returning to the root again
            // does not add it a second time.
            addedTravel?.let { plan ->
                currentFragment.addTravelPlan(plan)
                addedTravel = null
            }
            if(optionsSaved){
                optionsSaved = false
                currentFragment.updateProfileOptionsViews()
            }
            if(goalsSaved){
                goalsSaved = false
                currentFragment.updateProfileGoalsViews()
            }
            if(socialAdded){
                socialAdded = false
                currentFragment.updateProfileSocialViews()
            }
        }
        // Reports true only when a ProfileFragContainer is on top; every editor screen, and an
        // empty hook, report false.
        iUpdateProfileFragContainer?.updateBottomNav(currentFragment is ProfileFragContainer)

    }

    /**
     * Section editors get their own onBackPressed. The profile container, location picker and
     * guidelines page are simply popped. The root editor decides through handleBackPressed, where
     * true passes the press up to the activity. A null or unlisted top also passes it to the
     * activity.
     */
    fun onBackPressed(){
        val currentFragment = childFragmentManager.findFragmentById(R.id.updateProfileFragHook)
        if (currentFragment is UpdateProfileBasicsFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is UpdateProfileIntroFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is UpdateProfileAboutFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is UpdateProfileAddTravelFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is UpdateProfileOptionsFrag) {
            currentFragment.onBackPressed()
        }else if (currentFragment is UpdateProfileGoalsFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is UpdateProfileAddSocialFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is ProfileFragContainer) {
            childFragmentManager.popBackStack()
        } else if (currentFragment is SelectLocationFragment) {
            childFragmentManager.popBackStack()
        } else if (currentFragment is EventsWebsiteFragment) {
            childFragmentManager.popBackStack()
        } else if (currentFragment is UpdateProfileFragment) {
            if (currentFragment.handleBackPressed()) {
                iUpdateProfileFragContainer?.handleBackPressed()
            }
        } else {
            iUpdateProfileFragContainer?.handleBackPressed()
        }
    }

    /**
     * Returns false only when the root editor is on top, leaving the home press to the caller.
     * Otherwise the press is consumed. Unlike onBackPressed, a null or unlisted top is popped here
     * instead of going to the activity: with an empty hook, popBackStack runs and true is
     * returned.
     */
    fun handleHomeClick(): Boolean {
        var currentFragment = childFragmentManager.findFragmentById(R.id.updateProfileFragHook)
        if (currentFragment is UpdateProfileFragment) {
            return false
        }

        if (currentFragment is UpdateProfileBasicsFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is UpdateProfileIntroFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is UpdateProfileAboutFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is UpdateProfileAddTravelFrag) {
            currentFragment.onBackPressed()
        } else if (currentFragment is UpdateProfileOptionsFrag) {
            currentFragment.onBackPressed()
        }else if (currentFragment is UpdateProfileGoalsFrag) {
            currentFragment.onBackPressed()
        }else if (currentFragment is UpdateProfileAddSocialFrag) {
            currentFragment.onBackPressed()
        }  else {
            childFragmentManager.popBackStack()
        }

        return true
    }

    /**
     * Forwarded unchanged to the activity, as are the other one-line pass-through overrides below.
     */
    override fun openUpgradeFragment() {
        iUpdateProfileFragContainer?.openUpgradeFragment()
    }

    /**
     * updateTitle reaches the activity's title through this method.
     */
    override fun setTitle(title: String) {
        iUpdateProfileFragContainer?.setTitle(title)
    }

    override fun displaySendLocationFragment(withMemberId: String) {
        iUpdateProfileFragContainer?.displaySendLocationFragment(withMemberId)
    }

    /**
     * The shorter overload fills profilePreview and dsc with false.
     */
    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?) {
        displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated, photoArray, mediaReactionModel, false, false)
    }

    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, profilePreview: Boolean, dsc: Boolean) {
        iUpdateProfileFragContainer?.displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated, photoArray, mediaReactionModel, profilePreview, dsc)
    }

    /**
     * The shorter overload fills profilePreview and dsc with false, as displayPhoto does.
     */
    override fun displayVideo(filename: String, memberId: Int, displayThumbs: Boolean, eventModuleId: Int, mediaReactionModel: MediaReactionModel?, selectedIndex: Int, enoteVideo: Boolean) {
        displayVideo(filename, memberId, displayThumbs, eventModuleId, mediaReactionModel, selectedIndex, enoteVideo, false, false)
    }

    override fun displayVideo(filename: String, memberId: Int, displayThumbs: Boolean, eventModuleId: Int, mediaReactionModel: MediaReactionModel?, selectedIndex: Int, enoteVideo: Boolean, profilePreview: Boolean, dsc: Boolean) {
        iUpdateProfileFragContainer?.displayVideo(filename, memberId, displayThumbs, eventModuleId, mediaReactionModel, selectedIndex, enoteVideo, profilePreview, dsc)
    }

    /**
     * Pops this fragment's own child stack and never calls the activity's handleBackPressed. The
     * save callbacks use it to close the editor that just saved.
     */
    override fun handleBackPressed() {
        childFragmentManager.popBackStack()
    }

    override fun onProfileUpdated(updateProfileModel: UpdateProfileModel) {
        iUpdateProfileFragContainer?.onProfileUpdated(updateProfileModel)
    }

    /**
     * popBackStackImmediate removes the picker synchronously, so the lookup below already sees the
     * editor underneath. An asynchronous pop would still return the picker. Only the basics and
     * travel editors receive the location; for any other fragment below, it is dropped.
     */
    override fun sendSelectedLocation(location: LocationModel, filterList: ArrayList<CitizensFilter>) {
        childFragmentManager.popBackStackImmediate()
        val current = childFragmentManager.findFragmentById(R.id.updateProfileFragHook)
        if (current is UpdateProfileBasicsFrag) {
            current.sendSelectedLocation(location)
        } else if (current is UpdateProfileAddTravelFrag) {
            current.sendSelectedLocation(location)
        }
    }

    /**
     * Builds a thumbnail model holding only the signed-in member id from Authentication and asks
     * MainActivity to show that profile with an empty stats list. Under any other activity nothing
     * happens.
     */
    override fun previewProfile(profile: UpdateProfileModel) {
        val citizensThumbsModel = CitizensThumbsModel()
        citizensThumbsModel.memberId = Authentication(context).memberId
        if (activity is MainActivity) {
            (activity as MainActivity).displayProfile(ArrayList<ProfileStatsModel>(), citizensThumbsModel, 0, "buzz", false, false, false, true, 0)
        }
    }

    /**
     * Asks the root editor to reload the member profile, but only when it is on top; otherwise the
     * call has no effect.
     */
    fun updateMedia() {
        (childFragmentManager.findFragmentById(R.id.updateProfileFragHook) as? UpdateProfileFragment)?.getMemberProfile(true)
    }

    /**
     * Editors are added, not replaced, so the root editor stays in the hook underneath with its
     * views and state, and reappears on pop without being rebuilt. The same string serves as both
     * tag and back-stack name.
     */
    override fun displayEditBasics() {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
            )
            .add(R.id.updateProfileFragHook, UpdateProfileBasicsFrag(),
                FRAG_TAG_UPDATE_BASICS)
            .addToBackStack(FRAG_TAG_UPDATE_BASICS)
            .commit()
    }

    /**
     * When the basics editor is on top, the picker starts at the profile's home coordinates and
     * city, uses the stats area as state and the stats flag as country code, and is locked to llcc
     * if that is non-empty. From any other screen no start location is set.
     */
    override fun displaySelectLocationFragment(profileLocation: Boolean) {
        val fragment = SelectLocationFragment()
        val currentFragment = childFragmentManager.findFragmentById(R.id.updateProfileFragHook)
        if(currentFragment is UpdateProfileBasicsFrag) {
            val currentLocation = LocationModel()
            currentLocation.lat = currentFragment.profile.hLat
            currentLocation.lng = currentFragment.profile.hLng
            currentLocation.city = currentFragment.profile.hCity
            currentLocation.stateProv = currentFragment.profile.stats.area
            currentLocation.countryCode = currentFragment.profile.stats.flag
            if(currentFragment.profile.llcc.isNotEmpty())
                fragment.lockedCountry = currentFragment.profile.llcc
            fragment.location = currentLocation
        }
        // These limits apply in both modes; only the titles, hints and searchType differ between
        // hometown and destination.
        fragment.limitToCity = true
        fragment.acsTypes = "geocode"
        fragment.zoomLevel = 16
        // true selects hometown mode with searchType 2; false selects destination mode with
        // searchType 3.
        if(profileLocation) {
            fragment.actionBarTitle = Utilities.getLocalizedString(context, R.string.where_do_you_live)
            fragment.textHint = Utilities.getLocalizedString(context, R.string.hometown_hint)
            fragment.infoHint = Utilities.getLocalizedString(context, R.string.hometown_inf)
            fragment.searchType = 2
        } else {
            fragment.actionBarTitle = Utilities.getLocalizedString(context, R.string.destination)
            fragment.textHint = Utilities.getLocalizedString(context, R.string.travel_location)
            fragment.infoHint = ""
            fragment.searchType = 3
        }
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
            )
            .add(R.id.updateProfileFragHook, fragment)
            .addToBackStack("selectLocationFragment")
            .commit()
    }

    override fun openHelp(url: String) {
        iUpdateProfileFragContainer?.openHelp(url)
    }

    override fun displayEditIntro() {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
            )
            .add(R.id.updateProfileFragHook, UpdateProfileIntroFrag(),
                FRAG_TAG_UPDATE_INTRO)
            .addToBackStack(FRAG_TAG_UPDATE_INTRO)
            .commit()
    }

    override fun displayEditAbout() {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
            )
            .add(R.id.updateProfileFragHook, UpdateProfileAboutFrag(),
                FRAG_TAG_UPDATE_ABOUT)
            .addToBackStack(FRAG_TAG_UPDATE_ABOUT)
            .commit()
    }

    override fun displayAddTravel() {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
            )
            .add(R.id.updateProfileFragHook, UpdateProfileAddTravelFrag(),
                FRAG_TAG_UPDATE_TRAVEL)
            .addToBackStack(FRAG_TAG_UPDATE_TRAVEL)
            .commit()
    }

    override fun displayEditOptions() {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
            )
            .add(R.id.updateProfileFragHook, UpdateProfileOptionsFrag(),
                FRAG_TAG_UPDATE_OPTIONS)
            .addToBackStack(FRAG_TAG_UPDATE_OPTIONS)
            .commit()
    }

    override fun displayEditGoals() {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
            )
            .add(R.id.updateProfileFragHook, UpdateProfileGoalsFrag(),
                FRAG_TAG_UPDATE_GOALS)
            .addToBackStack(FRAG_TAG_UPDATE_GOALS)
            .commit()
    }

    override fun displayAddSocial() {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
            )
            .add(R.id.updateProfileFragHook, UpdateProfileAddSocialFrag(),
                FRAG_TAG_ADD_SOCIAL)
            .addToBackStack(FRAG_TAG_ADD_SOCIAL)
            .commit()
    }

    /**
     * The guidelines page reuses EventsWebsiteFragment, with the localized guidelines title as its
     * eventName; updateTitle recognises this type.
     */
    override fun viewGuidelines(url: String) {
        val f: EventsWebsiteFragment = EventsWebsiteFragment()
        f.eventName = Utilities.getLocalizedString(context, R.string.guidelines)
        f.url = url
        childFragmentManager.beginTransaction().setCustomAnimations(
            R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
        )
            .add(R.id.updateProfileFragHook, f,
                FRAG_TAG_GUIDELINES)
            .addToBackStack(FRAG_TAG_GUIDELINES)
            .commit()
    }

    /**
     * If the view is gone, this returns before touching the flag, so that save never refreshes the
     * root editor. The flag is set before the pop, so the back-stack listener that runs after the
     * pop can find it.
     */
    override fun basicsSaved() {
        _binding ?: return
        Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.profile_saved), Snackbar.LENGTH_SHORT).show()
        basicsSaved = true
        handleBackPressed()
    }

    override fun introSaved() {
        _binding ?: return
        Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.profile_saved), Snackbar.LENGTH_SHORT).show()
        introSaved = true
        handleBackPressed()
    }

    override fun aboutSaved() {
        _binding ?: return
        Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.profile_saved), Snackbar.LENGTH_SHORT).show()
        aboutSaved = true
        handleBackPressed()
    }

    /**
     * Shows no snackbar, unlike the other save callbacks; it only keeps the plan for the root
     * editor and closes the travel editor.
     */
    override fun travelAdded(travelPlanModel: TravelPlanModel) {
        _binding ?: return
        addedTravel = travelPlanModel
        handleBackPressed()
    }

    override fun optionsSaved() {
        _binding ?: return
        Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.profile_saved), Snackbar.LENGTH_SHORT).show()
        optionsSaved = true
        handleBackPressed()
    }

    override fun goalsSaved() {
        _binding ?: return
        Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.profile_saved), Snackbar.LENGTH_SHORT).show()
        goalsSaved = true
        handleBackPressed()
    }

    override fun socialAdded() {
        _binding ?: return
        Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.profile_saved), Snackbar.LENGTH_SHORT).show()
        socialAdded = true
        handleBackPressed()
    }

    /**
     * The upgrade dialog can only be shown when the host is MainActivity.
     */
    override fun displayUpgradeAlert() {
        if (activity is MainActivity) { (activity as MainActivity).showUpgradeDialog() }
    }

    /**
     * True only while a ProfileFragContainer is the top child.
     */
    override fun isProfileContainerVisible(): Boolean {
        return childFragmentManager.findFragmentById(R.id.updateProfileFragHook) is ProfileFragContainer
    }

    /**
     * These profile-browsing callbacks have empty bodies, so calls to them have no effect from
     * this container.
     */
    override fun refreshScreen() {}
    override fun playRefreshSound() {}
    override fun openLogin(memberId: Int) {}
    override fun callUser(sessionId: String, calleeMemberId: Int, indexPhoto: String, calleeUsername: String, callType: Int) {}
    override fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int) {}
    override fun displayFavs() {}
    override fun displayBlocks() {}
    override fun displayKeys() {}
    override fun onCloseProfile(updateFavs: Boolean, updateUnlocks: Boolean, updateBlocks: Boolean, vKeysReturn: Boolean, grantedUnlock: Boolean, unlockEnoteId: Int, profilePhotoUpdated: Boolean, lastProfileIndex: Int, updatedUserProfile: UpdateProfileModel?, updatedIndex: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {}
    override fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String) {}
    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean) {}
    override fun viewEvent(eventId: Int, eventName: String, eventPhoto: String) {
        iUpdateProfileFragContainer?.viewEvent(eventId, eventName, eventPhoto)
    }

    /**
     * Has an empty body, so a request to open the editor from inside this container does nothing.
     */
    override fun openEditProfile(displayPreview: Boolean, newProfile: Boolean) {}

    override fun openEventModule() {
        iUpdateProfileFragContainer?.openEventModule()
    }

    override fun openWallet() {
        iUpdateProfileFragContainer?.openWallet()
    }

    override fun openSendGift(profileStats: ProfileStatsModel) {
        iUpdateProfileFragContainer?.openSendGift(profileStats)
    }

    /**
     * The title is refreshed for whatever is on top, but the upgrade itself is passed only to the
     * root editor. A section editor on top at that moment is not notified.
     */
    fun upgradeMembershipSuccess() {
        val currentFragment = childFragmentManager.findFragmentById(R.id.updateProfileFragHook)
        updateTitle(currentFragment)
        if (currentFragment is UpdateProfileFragment) {
            currentFragment.upgradeMembershipSuccess()
        }
    }

    /**
     * Each tag string is used both as the fragment tag and as the back-stack entry name of the
     * screen it opens.
     */
    companion object {
        private const val LOG_TAG = "UpdateProfileFragContainer"
        private const val FRAG_TAG_UPDATE_BASICS = "UpdateProfileBasicsFragment"
        private const val FRAG_TAG_UPDATE_INTRO = "UpdateProfileIntroFragment"
        private const val FRAG_TAG_UPDATE_ABOUT = "UpdateProfileAboutFragment"
        private const val FRAG_TAG_UPDATE_TRAVEL = "UpdateProfileAddTravelFragment"
        private const val FRAG_TAG_UPDATE_OPTIONS = "UpdateProfileOptionsFragment"
        private const val FRAG_TAG_UPDATE_GOALS = "UpdateProfileGoalsFragment"
        private const val FRAG_TAG_ADD_SOCIAL = "UpdateProfileAddSocialFragment"
        private const val FRAG_TAG_UPDATE_PROFILE = "UpdateProfileFragment"
        private const val FRAG_TAG_UPGRADE_DIALOG = "UpgradeDialogFragment"
        private const val FRAG_TAG_GUIDELINES = "GuidelinesFragment"
    }
}

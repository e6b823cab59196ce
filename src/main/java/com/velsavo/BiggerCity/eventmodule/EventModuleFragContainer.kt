package com.velsavo.BiggerCity.eventmodule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.Request
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.databinding.FragmentEventModuleContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.ImageFilePath
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscode
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.io.File

/**
 * Hosts an event's module tabs in a ViewPager2 and serves as the listener for the child pages,
 * dialogs, reactions and video transcoding.
 */
class EventModuleFragContainer : BaseFragment(), EventCitizensGridFrag.IBVCitizenFragListener,
    IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    IFilterMultiDialogListener, TermsPoliciesFrag.ITermsFragListener,
    EventStreamFrag.IStreamListener, ReactionView.IReactionListener,
    VideoTranscodeListener,
    EnotesThreadFrag.IEnoteThreadFragListener, MenuProvider {

    /**
     * Status codes for the group chat tab, from 0 to 3; groupChatStatusId starts at disabled.
     */
    object GroupChatType {
        var disabled = 0
        var showRegistered = 1
        var showJoin = 2
        var enabled = 3
    }

    lateinit var auth: Authentication
    internal var iEventModuleFragContainer: IEventModuleFragContainer? = null
    private var hotelJob: Job? = null
    private var infoJob: Job? = null
    private var mapsJob: Job? = null
    private var scheduleJob: Job? = null
    private var groupChatJob: Job? = null
    private var registerJob: Job? = null
    private var registeredJob: Job? = null
    private var checkedInJob: Job? = null
    private var streamJob: Job? = null
    private var surveyJob: Job? = null
    lateinit var ctx: Context
    private var _binding: FragmentEventModuleContainerBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so callbacks that can run without a view use
     * _binding instead.
     */
    private val binding get() = _binding!!
    private var tabsPagerAdapter: TabsPagerAdapter? = null
    private var filterEnabled = false
    private var currentTab = 0
    private var updateUnlocks = false
    private var updateFavs = false
    var showRegistered = true
    internal var uploadDialog: AlertDialog? = null
    private var uploadRequest: Request<*>? = null
    private var icons = ArrayList<Int>()
    /**
     * Each tab index stays at -1 while that tab is not part of the pager.
     */
    private var infoIndex = -1
    private var registerIndex = -1
    private var registeredIndex = -1
    private var checkedInIndex = -1
    private var scheduleIndex = -1
    private var mapsIndex = -1
    private var streamIndex = -1
    private var surveyIndex = -1
    private var hotelIndex = -1
    private var groupChatIndex = -1
    var regCount = 0
    private var flirtMemberId = 0
    private var units = 0
    private var moduleId = 0
    private var ownerMid = 0
    private var citizensRegisteredFilter = CitizensFilter()
    private var citizensCheckedInFilter = CitizensFilter()
    private var streamFilter = CitizensFilter()
    private var setupTabsModel = SetupTabsModel()
    private var badgeTabsModel = BadgeTabsModel()
    private var setupWebViewsModel = SetupWebViewsModel()
    private var mCurrentMediaPath: String = ""
    private var mCurrentMediaUri: Uri? = null
    private var photoFile: File? = null
    private var openTabName = ""
    private var groupChatStatusId = GroupChatType.disabled
    private var chatOpened = false
    private var eventName = ""
    private var eventDescription = ""
    private var eventPhoto = ""
    private var eventUrl = ""
    private var reactionViewShown = false
    private var groupChatPushClicked = false
    /**
     * In milliseconds.
     */
    private val badgeResetDelay = 3000L
    private var filterDialog: CitizensFilterDialogFragment? = null
    private var confirmationUri: Uri? = null
    private var confirmationBitmap: Bitmap? = null

    private var googleDevice = false

    // Cancel pending requests of the current page before switching pages
    private var pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            when (val currentFragment = getCurrentFragment()) {
                is EventCitizensGridFrag -> currentFragment.cancelRequests()
                is EventStreamFrag -> currentFragment.cancelRequests()
            }
            super.onPageSelected(position)
            // Runs after the page change, so the tracked position reflects the newly selected
            // page.
            updateViewPagerPosition()
        }
    }


// Get permissions for photos/videos

    private var permissionAction = PermissionAction.NONE

    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)

    /**
     * Launchers are registered in property initializers because the Activity Result API requires
     * registration before the fragment is created.
     */
    private var photoNewLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // photoFile must be set before the camera is launched; without it there is nothing
                // to confirm, so an error is shown instead.
                if (photoFile != null) {
                    displayConfirmationDialog(
                        FileProvider.getUriForFile(context, "com.velsavo.BiggerCity.provider", photoFile!!),
                        null
                    )
                } else {
                    displayErrorDialog()
                }
            }
        }
    private var photoExistingLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // A picker that returns no URI passes null on to the confirmation dialog.
                displayConfirmationDialog(data?.data, null)
            }
        }
    private var videoNewLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (activity != null) {
                    // When googleDevice is set, the returned URI is used; otherwise the path and
                    // URI saved before launch are used, and mCurrentMediaUri!! throws if it was
                    // never set.
                    val transcode = if (googleDevice && data?.data != null) {
                        val uri = data.data!!
                        // The fourth argument is true for newly recorded video and false for video
                        // picked from storage.
                        VideoTranscode(requireActivity(), uri.path, uri, true, this)
                    } else {
                        VideoTranscode(requireActivity(), mCurrentMediaPath, mCurrentMediaUri!!, true, this)
                    }
                    transcode.moduleId = moduleId
                    transcode.displayDescDialog(layoutInflater)
                }
            }
        }
    private var videoExistingLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (activity != null && data?.data != null) {
                    val uri = data.data!!
                    val path = ImageFilePath.getPath(context, uri)
                    val transcode = VideoTranscode(requireActivity(), path, uri, false, this)
                    transcode.moduleId = moduleId
                    transcode.displayDescDialog(layoutInflater)
                }
            }
        }

    /**
     * Continues only if every requested permission was granted. An empty result map still counts
     * as granted, and PermissionAction.NONE does nothing.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            var allGranted = true
            for ((_, value) in permissions.entries) {
                if (!value) {
                    allGranted = false
                }
            }
            if (allGranted) {
                if (permissionAction == PermissionAction.NEW_PHOTO) {
                    // takeMedia and getMedia take true for a photo and false for a video.
                    takeMedia(true)
                } else if (permissionAction == PermissionAction.EXISTING_PHOTO) {
                    getMedia(true)
                } else if (permissionAction == PermissionAction.NEW_VIDEO) {
                    takeMedia(false)
                } else if (permissionAction == PermissionAction.EXISTING_VIDEO) {
                    getMedia(false)
                }
            }
        }

    private val cropImage: ActivityResultLauncher<CropImageContractOptions> =
        registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                val uriContent = result.uriContent
                result.getUriFilePath(context)
                val bitmap = result.getBitmap(context)
                // If cropping returns no bitmap or no URI, the uncropped image is shown instead.
                if (bitmap != null && uriContent != null) {
                    displayConfirmationDialog(uriContent, bitmap)
                } else {
                    displayConfirmationDialog(result.originalUri, result.originalBitmap)
                }
            } else {
                result.error
                // Fall back to the image shown before cropping
                displayConfirmationDialog(confirmationUri, confirmationBitmap)
            }
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        auth = Authentication(context)
        ctx = context
        try {
            // Casting a context that does not implement IEventModuleFragContainer throws, and the
            // exception is rethrown with a clearer message.
            iEventModuleFragContainer = context as IEventModuleFragContainer?
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement BiggerVegasFragContainer!")
        }
    }

    /**
     * Returns the context saved in onAttach, so the result is non-null. Calling this before
     * onAttach throws because ctx is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()
        // The host activity must be MainActivity, or this cast throws.
        val insets = (activity as MainActivity).windowInsets
        if (insets != null) {
            // Update FAB bottom margin (24dp + nav bar)
            _binding?.fabUpload?.let { fab ->
                if (((fab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) != (insets.bottom + Utilities.dpToPx(24))) {
                    // The FAB's parent must be a RelativeLayout for this cast to succeed.
                    val params = fab.layoutParams as RelativeLayout.LayoutParams
                    params.bottomMargin = insets.bottom + Utilities.dpToPx(24)
                    fab.layoutParams = params
                }
            }
        }
    }

    /**
     * Cancels every tab loading job so its work stops at the next suspension point while paused.
     * The references are cleared so cancelled jobs are not kept.
     */
    override fun onPause() {
        super.onPause()

        infoJob?.cancel()
        infoJob = null

        registerJob?.cancel()
        registerJob = null

        registeredJob?.cancel()
        registeredJob = null

        checkedInJob?.cancel()
        checkedInJob = null

        scheduleJob?.cancel()
        scheduleJob = null

        mapsJob?.cancel()
        mapsJob = null

        streamJob?.cancel()
        streamJob = null

        surveyJob?.cancel()
        surveyJob = null

        hotelJob?.cancel()
        hotelJob = null

        groupChatJob?.cancel()
        groupChatJob = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEventModuleContainerBinding.inflate(inflater, container, false)

        // Disable page swiping
        binding.viewPager?.isUserInputEnabled = false

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Menu items appear only while the view is resumed and are removed when the view is
        // destroyed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // The fragment instance can outlive its view, so this state is reset each time a new view
        // is created.
        filterEnabled = true
        currentTab = 0
        updateUnlocks = false
        updateFavs = false
        units = Utilities.getUnits(
            auth.units,
            context
        )
        // Each view gets fresh filters so selections do not carry over from an earlier view.
        citizensRegisteredFilter = CitizensFilter()
        citizensRegisteredFilter.createFilterLists(context)
        citizensCheckedInFilter = CitizensFilter()
        citizensCheckedInFilter.createFilterLists(context)
        streamFilter = CitizensFilter()
        streamFilter.createFilterLists(context)

        getEventSetup(true)

        resetBadgeCount()
    }

    /**
     * Back first navigates the terms page's WebView history. The home button skips this and always
     * leaves the module.
     */
    fun onBackPressed(homeButtonClicked: Boolean) {
        if (!homeButtonClicked) {
            when (val currentFragment = getCurrentFragment()) {
                is TermsPoliciesFrag -> {
                    if (currentFragment.lollipopFixedWebView != null) {
                        if (currentFragment.lollipopFixedWebView!!.canGoBack()) {
                            currentFragment.lollipopFixedWebView?.goBack()
                            return
                        }
                    }
                }
            }
        }

        // Module status is updated before control returns to the host.
        updateModuleStatus()
        iEventModuleFragContainer?.handleBackPressed()
    }

    companion object {
        private const val FRAG_TAG_CITIZENS_FITLER_DIALOG = "CitizensFilterDialogFragment"
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
        private const val INDEX_TAG = "index"

        private val LOG_TAG = "EventModuleFragContainer"
    }
}

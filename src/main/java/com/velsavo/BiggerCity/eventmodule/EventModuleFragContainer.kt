/*
 * Runs one event module screen. It asks the server for the module's setup and turns the returned
 * flags into a tab bar over a ViewPager2 whose pages are web views, attendee grids, a media stream
 * and a group chat thread, and it keeps a badge dot on each tab in step. The setup response fills
 * shared models and index fields that the pager adapter, the options menu, the filters and the
 * badge logic all read, so setUpViewPager must run after they are filled and before any tab-based
 * lookup. Child pages call back through the listener interfaces this class implements, and most of
 * those calls are routed either to the page now shown or to the host activity with the module id
 * added. A second path handles uploads: a choice dialog leads through permission requests, the
 * camera or a picker, a preview with optional cropping and a description dialog to a multipart
 * post whose success reloads the current list.
 */
package com.velsavo.BiggerCity.eventmodule

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.transition.Fade
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.Request
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensGridFrag
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEventModuleContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.flirts.SendFlirtFragment
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.sqlite.ViewLogModel
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.ImageFilePath
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscode
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject


/**
 * The fragment is the listener for its child pages. Callbacks that act on a page find it with
 * getCurrentFragment, so they act on whichever tab is selected when the call arrives. The fragment
 * is also used as a CoroutineScope, since updateViewLog casts it to one, and the unqualified
 * launch calls start their coroutines in that scope. onAttach must run before any other member,
 * because it sets auth and ctx and getContext returns ctx.
 */
class EventModuleFragContainer : BaseFragment(), EventCitizensGridFrag.IBVCitizenFragListener,
    IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    IFilterMultiDialogListener, TermsPoliciesFrag.ITermsFragListener,
    EventStreamFrag.IStreamListener, ReactionView.IReactionListener,
    VideoTranscodeListener,
    EnotesThreadFrag.IEnoteThreadFragListener, MenuProvider {
    /**
     * Status codes compared with groupChat.statusId from the setup response and with
     * groupChatStatusId. Only enabled lets the chat tab sync messages and show its menu. Any other
     * value makes the thread page show its join view with that status, and under showRegistered
     * the join button opens eventUrl instead of posting a membership request.
     */
    object GroupChatType {
        var disabled = 0
        var showRegistered = 1
        var showJoin = 2
        var enabled = 3
    }

    /**
     * Created in onAttach from the attached context. It supplies the module id for the setup URL,
     * the units setting, the member id, the logging switch, the token used in promo links and the
     * emCount badge counter.
     */
    lateinit var auth: Authentication
    /**
     * The host activity, cast in onAttach. Nearly every navigation call (profiles, media viewers,
     * help, reports, leaving the screen) is passed on to it, usually with moduleId added. Calls
     * use ?., so nothing happens while it is null.
     */
    internal var iEventModuleFragContainer: IEventModuleFragContainer? = null
    /**
     * One pending badge-hide coroutine per tab. selectTab starts a job only while the field is
     * null (for the group chat, only while its job is not active), and onPause cancels and nulls
     * all of them. A job that has finished stays assigned until the next onPause, so until then
     * selecting that tab does not clear its badge again.
     */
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
    /**
     * Set in onAttach and returned by the getContext override, which gives the Kotlin context
     * property a non-null type in the rest of the class. Reading it before the first onAttach
     * throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    /**
     * Non-null only between onCreateView and onDestroyView. Network callbacks and delayed jobs
     * check _binding before touching views because they can finish after the view is gone, and
     * binding throws if read while it is null.
     */
    private var _binding: FragmentEventModuleContainerBinding? = null
    private val binding get() = _binding!!
    /**
     * Null until the first setUpViewPager. While it is null, getCurrentFragment returns an empty
     * Fragment, so type checks on the current page simply fail. Each rebuild replaces it with a
     * new adapter.
     */
    private var tabsPagerAdapter: TabsPagerAdapter? = null
    private var filterEnabled = false
    private var currentTab = 0
    private var updateUnlocks = false
    private var updateFavs = false

    /**
     * Overrides the value from the child-page interface. It is taken from the setup response, and
     * a change forces a rebuild of the pager.
     */
    override var showRegistered: Boolean = true
    /**
     * Shown by displayLoadingDialog while a photo is being posted, and dismissed by postPhoto's
     * response handler whether or not the post succeeded.
     */
    internal var uploadDialog: AlertDialog? = null
    /**
     * The loading dialog's Cancel button cancels this request when one is set.
     */
    private var uploadRequest: Request<*>? = null
    /**
     * Drawable ids of the enabled tabs in pager order. Its size is the adapter's item count, so it
     * must be rebuilt together with the index fields.
     */
    private var icons = ArrayList<Int>()
    /**
     * Pager position of each tab, or -1 when the setup response disabled it. Positions are never
     * negative, so a comparison such as currentItem == streamIndex is false for every missing tab
     * and its branch is skipped.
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

    /**
     * Registration count from the setup response, set to 0 when the key is missing.
     */
    override var regCount: Int = 0
    /**
     * Stored by showFlirtsDialog because the dialog's sendFlirt callback carries only the emotion
     * and a position, not the recipient.
     */
    private var flirtMemberId = 0
    /**
     * Unit setting the filters were last built with. onBackStackChanged compares it with the
     * current setting to decide whether the filters must be rebuilt.
     */
    private var units = 0
    /**
     * Module id from the last setup response, 0 before the first one. It selects the toolbar logo
     * and the filter dialog name, is part of the update, photo upload and group membership URLs,
     * and becomes the group id of the chat page.
     */
    private var moduleId = 0
    private var ownerMid = 0
    /**
     * One filter per filterable tab, so each list keeps its own criteria. getCitizensFilter and
     * updateFilter choose among them by the current pager position.
     */
    private var citizensRegisteredFilter = CitizensFilter()
    private var citizensCheckedInFilter = CitizensFilter()
    private var streamFilter = CitizensFilter()
    /**
     * Tab flags, badge flags and web page URLs from the setup response. getEventSetup compares new
     * tab flags and URLs with these to decide whether the pager must be rebuilt.
     */
    private var setupTabsModel = SetupTabsModel()
    private var badgeTabsModel = BadgeTabsModel()
    private var setupWebViewsModel = SetupWebViewsModel()
    /**
     * "file:" plus the absolute path of the file created for a camera capture, cleared when
     * picking from the device. The video capture callback passes it to VideoTranscode when it does
     * not use a returned uri.
     */
    private var mCurrentMediaPath: String = ""
    /**
     * FileProvider uri of the file created for a video capture, handed to the camera as its output
     * target.
     */
    private var mCurrentMediaUri: Uri? = null
    /**
     * File the camera writes a new photo into. The capture callback builds its content uri, and a
     * successful photo post deletes it.
     */
    private var photoFile: File? = null

    // Which pager tab will open initially
    var openTabName = ""
    /**
     * Group chat status from the setup response. A successful join changes it locally to enabled,
     * and userLeftChat changes it to showJoin.
     */
    private var groupChatStatusId = GroupChatType.disabled
    /**
     * Set when the group chat tab is selected. updateModuleStatus sends it to the server and,
     * while it is true, also zeroes the local emCount.
     */
    private var chatOpened = false
    /**
     * Event details from the setup response's groupChat object. They are passed to the chat page
     * for its join view, and the join button opens eventUrl while the status is showRegistered.
     */
    private var eventName = ""
    private var eventDescription = ""
    private var eventPhoto = ""
    private var eventUrl = ""
    private var reactionViewShown = false

    /**
     * Set by the caller before the pager is built. When it is true and the chat tab exists,
     * setUpViewPager opens that tab ahead of openTabName and any badge, and both values are
     * cleared once used.
     */
    var groupChatPushClicked = false
    /**
     * Milliseconds between selecting a badged tab and hiding its dot.
     */
    private val badgeResetDelay = 3000L
    /**
     * Last filter dialog shown. getFilter, getFilterString and setFilter forward to it, and return
     * empty values when none has been shown.
     */
    private var filterDialog: CitizensFilterDialogFragment? = null
    /**
     * Image shown in the preview when the user chose Edit, kept so that a failed or cancelled crop
     * can show the same preview again. Cleared once the upload is confirmed, declined or
     * described.
     */
    private var confirmationUri: Uri? = null
    private var confirmationBitmap: Bitmap? = null

    /**
     * Set by takeMedia just before a video capture. The capture callback reads it to decide
     * whether the video comes from the returned uri or from the file created in advance.
     */
    private var googleDevice = false

    // Cancel pending requests of the previously shown page when switching pages
    private var pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // Starts at -1, so the first selection cancels nothing.
        private var previousPosition = -1
        override fun onPageSelected(position: Int) {
            // Finds the previous page through its item id and the "f" + id tag that
            // FragmentStateAdapter gives its fragments. If that page has been destroyed the lookup
            // is null and nothing is cancelled.
            val previousId = if (previousPosition >= 0) tabsPagerAdapter?.getItemId(previousPosition) else null
            when (val previousFragment = previousId?.let { childFragmentManager.findFragmentByTag("f$it") }) {
                is EventCitizensGridFrag -> previousFragment.cancelRequests()
                is EventStreamFrag -> previousFragment.cancelRequests()
            }
            // Stored before the new page is notified, so the next change cancels this page's
            // requests.
            previousPosition = position
            super.onPageSelected(position)
            // The new page is refreshed first, then selectTab clears its badge and tints its icon.
            // Selection by tab click and selection by code both pass through here.
            updateViewPagerPosition()
            selectTab(position)
        }
    }

// Get permissions for photos/videos

    private var permissionAction = PermissionAction.NONE

    /**
     * Runs on the main thread. The description dialog launches its send and upload steps here, and
     * uploadPhoto moves the heavy work to Dispatchers.Default.
     */
    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)

    /**
     * The camera was given photoFile's uri as EXTRA_OUTPUT, so on RESULT_OK the image is read from
     * that file through the same provider authority takeMedia used. A cancelled capture does
     * nothing.
     */
    private var photoNewLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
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
    /**
     * The picker returns a content uri in the result data. If it is missing,
     * displayConfirmationDialog gets null for both arguments and shows the error dialog.
     */
    private var photoExistingLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                displayConfirmationDialog(data?.data, null)
            }
        }
    /**
     * When googleDevice is set, the camera was launched without EXTRA_OUTPUT and reports where it
     * saved the video in the result data, and that uri and its path are used. Otherwise the video
     * is in the file created before launch, so takeMedia must have set mCurrentMediaPath and
     * mCurrentMediaUri.
     */
    private var videoNewLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (activity != null) {
                    val transcode = if (googleDevice && data?.data != null) {
                        val uri = data.data!!
                        VideoTranscode(requireActivity(), uri.path, uri, true, this)
                    } else {
                        VideoTranscode(requireActivity(), mCurrentMediaPath, mCurrentMediaUri!!, true, this)
                    }
                    // VideoTranscode receives the module id and then asks for a description in its
                    // own dialog. It reports back through this fragment's VideoTranscodeListener
                    // callbacks.
                    transcode.moduleId = moduleId
                    transcode.displayDescDialog(layoutInflater)
                }
            }
        }
    /**
     * A picked video needs a file path as well as its uri, and ImageFilePath resolves the path
     * from the uri. Nothing happens when the activity is gone or no uri came back.
     */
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
     * permissionAction, stored just before launch, chooses which of the four media flows resumes.
     * Every requested permission must be granted, and one denial ends the flow silently. Example:
     * Take Video on API 30 requests RECORD_AUDIO and CAMERA, and takeMedia(false) runs only when
     * both map to true. An empty result map leaves allGranted true.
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

    /**
     * On success, the cropped uri and its decoded bitmap go back to the preview. If either is
     * missing, the preview shows the original uri and bitmap as the library reports them.
     */
    private val cropImage: ActivityResultLauncher<CropImageContractOptions> =
        registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                val uriContent = result.uriContent
                result.getUriFilePath(context)
                val bitmap = result.getBitmap(context)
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

    /**
     * auth and ctx are set before the cast, so they exist even if the cast throws. A context that
     * does not implement IEventModuleFragContainer fails the cast, and the ClassCastException is
     * rethrown with a message naming the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        auth = Authentication(context)
        ctx = context
        try {
            iEventModuleFragContainer = context as IEventModuleFragContainer?
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement BiggerVegasFragContainer!")
        }
    }

    /**
     * Overrides Fragment.getContext, so every context reference in this class returns the context
     * captured in onAttach instead of a nullable value.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Later callbacks see null and skip their view work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Keeps the upload button's bottom margin at the navigation bar inset plus 24dp. The layout
     * params are reassigned only when the margin differs, so repeated resumes do not request a new
     * layout. Example: with a 126px inset and 24dp converting to 72px, the margin becomes 198px.
     * The cast assumes the button sits in a RelativeLayout.
     */
    override fun onResume() {
        super.onResume()
        updateToolbar()
        val insets = (activity as MainActivity).windowInsets
        if (insets != null) {
            // Update FAB bottom margin (24dp + nav bar)
            _binding?.fabUpload?.let { fab ->
                if (((fab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) != (insets.bottom + Utilities.dpToPx(24))) {
                    val params = fab.layoutParams as RelativeLayout.LayoutParams
                    params.bottomMargin = insets.bottom + Utilities.dpToPx(24)
                    fab.layoutParams = params
                }
            }
        }
    }

    /**
     * Cancels every pending badge-hide job so that none updates views while paused. Nulling them
     * lets selectTab schedule new ones after resume.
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
        // The binding created here lives until onDestroyView.
        _binding = FragmentEventModuleContainerBinding.inflate(inflater, container, false)

        // Disable page swiping
        binding.viewPager?.isUserInputEnabled = false

        return binding.root
    }

    /**
     * The menu provider is bound to the view lifecycle and active only while resumed. Each visit
     * starts with fresh filters built for the current units, and getEventSetup(true) rebuilds the
     * pager on every successful response, whatever changed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        filterEnabled = true
        currentTab = 0
        updateUnlocks = false
        updateFavs = false
        units = Utilities.getUnits(
            auth.units,
            context
        )
        citizensRegisteredFilter = CitizensFilter()
        citizensRegisteredFilter.createFilterLists(context)
        citizensCheckedInFilter = CitizensFilter()
        citizensCheckedInFilter.createFilterLists(context)
        streamFilter = CitizensFilter()
        streamFilter.createFilterLists(context)

        getEventSetup(true)

        // resetBadgeCount zeroes auth.emCount and asks the host to refresh its navigation badges.
        resetBadgeCount()
    }

    /**
     * A hardware back press on a web page tab first steps back in that page's history and stops
     * there. The home button, or a page with no history, reports the module status and lets the
     * host handle leaving.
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

        updateModuleStatus()
        iEventModuleFragContainer?.handleBackPressed()
    }

    companion object {
        private const val FRAG_TAG_CITIZENS_FITLER_DIALOG = "CitizensFilterDialogFragment"
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
        private const val INDEX_TAG = "index"

        private val LOG_TAG = "EventModuleFragContainer"
    }

    /**
     * Hides the tabs behind the spinner and reloads the setup without forcing a rebuild. The
     * response either rebuilds the pager or refreshes the current page, and in both cases shows
     * everything again. If the request fails before any adapter exists, the spinner stays visible.
     */
    public fun appEnteredForeground() {
        binding.pbLoading.visibility = View.VISIBLE
        binding.tabLayout.visibility = View.INVISIBLE
        binding.viewPager.visibility = View.INVISIBLE
        getEventSetup(false)
    }

    public fun appEnteredBackground() {
        updateModuleStatus()
    }

    /**
     * Posts to the module's update endpoint whether the chat tab was opened. The local emCount is
     * zeroed when it is positive or the chat was opened; a zero or negative count is left as it is
     * while the chat is unopened.
     */
    private fun updateModuleStatus() {
        val body: JSONObject = JSONObject()
        body.put("chatOpened", chatOpened)
        if (auth.emCount > 0 || chatOpened) {
            auth.emCount = 0
        }
        VolleyRestClient.performRestCall(getContext(), VolleyRestClient.RequestMethod.POST, "events/module/" + moduleId + "/update", body, true, false, UpdateModuleStatusHandler())
    }

    /**
     * Each call inflates a fresh custom action bar view whose title image is the logo for module 1
     * or 2. Any other module id sets resource 0, which leaves the image empty. The status bar and
     * toolbar tints apply only when the host is MainActivity, and the menu is invalidated in every
     * case.
     */
    private fun updateToolbar() {
        val tabImageView: ImageView = ImageView(getContext())
        when(moduleId) {
            1 -> {
                tabImageView.setImageResource(R.drawable.bv_logo)
            }
            2 -> {
                tabImageView.setImageResource(R.drawable.bb_logo)
            }
            else -> {
            }
        }
        if (activity is MainActivity) {
            (activity as MainActivity).setStatusBarColor(R.color.bvStatusBarTint)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (activity as MainActivity).supportActionBar?.setBackgroundDrawable(ColorDrawable(getContext().getColor(R.color.bvToolbarTint)))
            } else {
                (activity as MainActivity).supportActionBar?.setBackgroundDrawable(ColorDrawable(getContext().resources.getColor(R.color.bvToolbarTint)))
            }
            (activity as MainActivity).supportActionBar?.setDisplayShowCustomEnabled(true)
            (activity as MainActivity).supportActionBar?.setTitle(null)
            val customToolbar: View = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_custom_view, null)
            val actionBarHeight: Int = resources.getDimension(R.dimen.tool_bar_size).toInt()
            val layoutParams: ActionBar.LayoutParams = ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight)
            val title: ImageView = customToolbar.findViewById(R.id.ivTitle)
            val titleRes: Int = when(moduleId) {
                1 -> {
                    R.drawable.bv_logo
                }
                2 -> {
                    R.drawable.bb_logo
                }
                else -> {
                    0
                }
            }
            title.setImageResource(titleRes)
            (activity as MainActivity).supportActionBar?.setCustomView(customToolbar, layoutParams)
        }
        activity?.invalidateOptionsMenu()
    }

    /**
     * Called when the host's back stack changes. If the units setting changed while another screen
     * was on top, all three filters are rebuilt, because their lists are created for a unit
     * system, and the current list reloads from its start.
     */
    public fun onBackStackChanged() {
        updateToolbar()
        activity?.invalidateOptionsMenu()
        val unitsType: Int = Utilities.getUnits(auth.units, getContext())
        if (units != unitsType) {
            units = unitsType
            citizensRegisteredFilter = CitizensFilter()
            citizensRegisteredFilter.createFilterLists(getContext())
            citizensCheckedInFilter = CitizensFilter()
            citizensCheckedInFilter.createFilterLists(getContext())
            streamFilter = CitizensFilter()
            streamFilter.createFilterLists(getContext())
            refreshScreen()
        }
    }

    /**
     * Fetches the setup for auth.eventModule; the URLs used after that take moduleId from this
     * response instead. onLoad starts as the argument and becomes true when the module id,
     * showRegistered, any tab flag, the group chat status or any web page URL differs from what is
     * stored, which leads to a full pager rebuild. Badge flags, event texts and the owner id are
     * replaced without forcing one. Example: after returning from background, a response that
     * newly enables the hotel tab flips setupTabsModel.hotel from false to true and rebuilds,
     * while an unchanged response only refreshes the current stream or chat page.
     */
    private fun getEventSetup(onLoad: Boolean) {
        val query: String = "events/module/" + auth.eventModule + "/setup"
        VolleyRestClient.performRestCall(getContext(), VolleyRestClient.RequestMethod.GET, query, null, false, true, object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        responseObject: JSONObject,
                        responseArray: JSONArray,
                        requestBody: JSONObject?
                    ) {
                        super.onResponse(status, responseObject, responseArray, requestBody)
                        // A response that arrives after the view was destroyed is ignored.
                        if (_binding == null) {
                        } else {
                            if (status == 1) {
                                var onLoad: Boolean = onLoad
                                try {
                                    // A missing key keeps the previous value and does not count as
                                    // a change. The same holds for every tab flag, the chat status
                                    // and every URL below.
                                    val moduleId: Int = responseObject.getInt("moduleId")
                                    if (this@EventModuleFragContainer.moduleId != moduleId) {
                                        onLoad = true
                                    }
                                    this@EventModuleFragContainer.moduleId = moduleId
                                } catch (e: JSONException) {
                                }
                                try {
                                    val showRegistered: Boolean = responseObject.getBoolean("showRegistered")
                                    if (this@EventModuleFragContainer.showRegistered != showRegistered) {
                                        onLoad = true
                                    }
                                    this@EventModuleFragContainer.showRegistered = showRegistered
                                } catch (e: JSONException) {
                                }
                                try {
                                    regCount = responseObject.getInt("regCount")
                                } catch (e:JSONException){
                                    regCount = 0
                                }
                                // A missing tabs object becomes an empty one, so each tab flag
                                // below falls into its catch and keeps its previous value.
                                val tabsObject:JSONObject = try {
                                    responseObject.getJSONObject("tabs")
                                } catch (e:JSONException){
                                    JSONObject()
                                }
                                try {
                                    val info: Boolean = tabsObject.getBoolean("info")
                                    if (setupTabsModel.info != info) {
                                        onLoad = true
                                    }
                                    setupTabsModel.info = info
                                } catch (e: JSONException) {
                                }
                                try {
                                    val register: Boolean = tabsObject.getBoolean("register")
                                    if (setupTabsModel.register != register) {
                                        onLoad = true
                                    }
                                    setupTabsModel.register = register
                                } catch (e: JSONException) {
                                }
                                try {
                                    val registered: Boolean = tabsObject.getBoolean("registered")
                                    if (setupTabsModel.registered != registered) {
                                        onLoad = true
                                    }
                                    setupTabsModel.registered = registered
                                } catch (e: JSONException) {
                                }
                                try {
                                    val checkedIn: Boolean = tabsObject.getBoolean("checkedIn")
                                    if (setupTabsModel.checkedIn != checkedIn) {
                                        onLoad = true
                                    }
                                    setupTabsModel.checkedIn = checkedIn
                                } catch (e: JSONException) {
                                }
                                try {
                                    val schedule: Boolean = tabsObject.getBoolean("schedule")
                                    if (setupTabsModel.schedule != schedule) {
                                        onLoad = true
                                    }
                                    setupTabsModel.schedule = schedule
                                } catch (e: JSONException) {
                                }
                                try {
                                    val maps: Boolean = tabsObject.getBoolean("maps")
                                    if (setupTabsModel.maps != maps) {
                                        onLoad = true
                                    }
                                    setupTabsModel.maps = maps
                                } catch (e: JSONException) {
                                }
                                try {
                                    val stream: Boolean = tabsObject.getBoolean("stream")
                                    if (setupTabsModel.stream != stream) {
                                        onLoad = true
                                    }
                                    setupTabsModel.stream = stream
                                } catch (e: JSONException) {
                                }
                                try {
                                    val survey: Boolean = tabsObject.getBoolean("survey")
                                    if (setupTabsModel.survey != survey) {
                                        onLoad = true
                                    }
                                    setupTabsModel.survey = survey
                                } catch (e: JSONException) {
                                }
                                try {
                                    val hotel: Boolean = tabsObject.getBoolean("hotel")
                                    if (setupTabsModel.hotel != hotel) {
                                        onLoad = true
                                    }
                                    setupTabsModel.hotel = hotel
                                } catch (e: JSONException) {
                                }
                                try {
                                    val groupChat: Boolean = tabsObject.getBoolean("groupChat")
                                    if (setupTabsModel.groupChat != groupChat) {
                                        onLoad = true
                                    }
                                    setupTabsModel.groupChat = groupChat
                                } catch (e: JSONException) {
                                }
                                val badgesObject:JSONObject = try {
                                    responseObject.getJSONObject("badges")
                                } catch (e:JSONException){
                                    JSONObject()
                                }
                                // Unlike tab flags, badge flags are overwritten on every response,
                                // and a missing key means no badge.
                                badgeTabsModel.info = try { badgesObject.getBoolean("info")} catch (e:JSONException){false}
                                badgeTabsModel.stream = try { badgesObject.getBoolean("stream")} catch (e:JSONException){false}
                                badgeTabsModel.register = try { badgesObject.getBoolean("register")} catch (e:JSONException){false}
                                badgeTabsModel.registered = try { badgesObject.getBoolean("registered")} catch (e:JSONException){false}
                                badgeTabsModel.checkedIn = try { badgesObject.getBoolean("checkedIn")} catch (e:JSONException){false}
                                badgeTabsModel.schedule = try { badgesObject.getBoolean("schedule")} catch (e:JSONException){false}
                                badgeTabsModel.maps = try { badgesObject.getBoolean("maps")} catch (e:JSONException){false}
                                badgeTabsModel.survey = try { badgesObject.getBoolean("survey")} catch (e:JSONException){false}
                                badgeTabsModel.hotel = try { badgesObject.getBoolean("hotel")} catch (e:JSONException){false}
                                badgeTabsModel.groupChat = try { badgesObject.getBoolean("groupChat")} catch (e:JSONException){false}

                                val groupChatObject:JSONObject = try {
                                    responseObject.getJSONObject("groupChat")
                                } catch (e:JSONException){
                                    JSONObject()
                                }
                                try {
                                    val groupChatStatusId: Int = groupChatObject.getInt("statusId")
                                    if (this@EventModuleFragContainer.groupChatStatusId != groupChatStatusId) {
                                        onLoad = true
                                    }
                                    this@EventModuleFragContainer.groupChatStatusId = groupChatStatusId
                                } catch (e: JSONException) {
                                }
                                // Event texts default to empty strings and the owner id to 0 when
                                // absent.
                                eventName = try { groupChatObject.getString("name")} catch (e:JSONException){""}
                                eventDescription = try { groupChatObject.getString("description")} catch (e:JSONException){""}
                                eventPhoto = try { groupChatObject.getString("photo")} catch (e:JSONException){""}
                                eventUrl = try { groupChatObject.getString("eventUrl")} catch (e:JSONException){""}
                                ownerMid = try { groupChatObject.getInt("ownerMID")} catch (e:JSONException){0}

                                val webViewsObject:JSONObject = try {
                                    responseObject.getJSONObject("webViews")
                                } catch (e:JSONException){
                                    JSONObject()
                                }
                                try {
                                    val info: String = webViewsObject.getString("info")
                                    if (setupWebViewsModel.info != info) {
                                        onLoad = true
                                    }
                                    setupWebViewsModel.info = info
                                } catch (e: JSONException) {
                                }
                                try {
                                    val register: String = webViewsObject.getString("register")
                                    if (setupWebViewsModel.register != register) {
                                        onLoad = true
                                    }
                                    setupWebViewsModel.register = register
                                } catch (e: JSONException) {
                                }
                                try {
                                    val schedule: String = webViewsObject.getString("schedule")
                                    if (setupWebViewsModel.schedule != schedule) {
                                        onLoad = true
                                    }
                                    setupWebViewsModel.schedule = schedule
                                } catch (e: JSONException) {
                                }
                                try {
                                    val maps: String = webViewsObject.getString("maps")
                                    if (setupWebViewsModel.maps != maps) {
                                        onLoad = true
                                    }
                                    setupWebViewsModel.maps = maps
                                } catch (e: JSONException) {
                                }
                                try {
                                    val survey: String = webViewsObject.getString("survey")
                                    if (setupWebViewsModel.survey != survey) {
                                        onLoad = true
                                    }
                                    setupWebViewsModel.survey = survey
                                } catch (e: JSONException) {
                                }
                                try {
                                    val hotel: String = webViewsObject.getString("hotel")
                                    if (setupWebViewsModel.hotel != hotel) {
                                        onLoad = true
                                    }
                                    setupWebViewsModel.hotel = hotel
                                } catch (e: JSONException) {
                                }
                                // Called before the rebuild decision because a new module id can
                                // change the logo.
                                updateToolbar()
                                if (onLoad) {
                                    setUpViewPager()
                                } else {
                                    // Without a rebuild, only a stream page or a chat thread is
                                    // refreshed, with the chat syncing with true. Web pages and
                                    // grids are left as they are.
                                    val fragment: Fragment? = getCurrentFragment()
                                    if (fragment is EventStreamFrag) {
                                        fragment.onFragSelected()
                                    } else if (fragment is EnotesThreadFrag) {
                                        fragment.syncMessages(true)
                                    }
                                    binding.pbLoading.visibility = View.GONE
                                    binding.tabLayout.visibility = View.VISIBLE
                                    binding.viewPager.visibility = View.VISIBLE
                                }
                            } else if (tabsPagerAdapter != null) {
                                binding.pbLoading.visibility = View.GONE
                                binding.tabLayout.visibility = View.VISIBLE
                                binding.viewPager.visibility = View.VISIBLE
                            }
                        }
                    }
                })
    }

    /**
     * Besides building the pages, this picks the opening tab, attaches the page and tab listeners,
     * styles the upload button and widens the pager's touch slop.
     */
    fun setUpViewPager() {
        var currentIndex = 0
        var imgIds = arrayListOf<Int>()

        // Tabs get consecutive indexes in this fixed order: info, register, schedule, maps, hotel,
        // survey, stream, registered, checkedIn, groupChat. A disabled tab keeps its index at -1.
        // The index fields are reset first, so none keeps a value from an earlier call.
        infoIndex = -1
        registerIndex = -1
        registeredIndex = -1
        checkedInIndex = -1
        scheduleIndex = -1
        mapsIndex = -1
        streamIndex = -1
        surveyIndex = -1
        hotelIndex = -1
        groupChatIndex = -1
        if (setupTabsModel.info) {
            imgIds.add(R.drawable.ic_tabs_info)
            infoIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.register) {
            imgIds.add(R.drawable.ic_person)
            registerIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.schedule) {
            imgIds.add(R.drawable.ic_tabs_schedule)
            scheduleIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.maps) {
            imgIds.add(R.drawable.ic_tabs_maps)
            mapsIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.hotel) {
            imgIds.add(R.drawable.ic_tabs_hotel)
            hotelIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.survey) {
            imgIds.add(R.drawable.ic_tabs_survey)
            surveyIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.stream) {
            imgIds.add(R.drawable.ic_tabs_stream)
            streamIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.registered) {
            imgIds.add(R.drawable.ic_tabs_registered)
            registeredIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.checkedIn) {
            imgIds.add(R.drawable.ic_tabs_checked_in)
            checkedInIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.groupChat) {
            imgIds.add(R.drawable.ic_nav_messages)
            // The chat tab is last, so its index needs no increment.
            groupChatIndex = currentIndex
        }

        // icons is replaced by a new list rather than cleared, and the adapter reads its size.
        icons = arrayListOf()
        imgIds.forEach {
            icons.add(it)
        }

        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // A new adapter on every call, so the pages of the previous layout are recreated from the
        // current models.
        tabsPagerAdapter = TabsPagerAdapter(this)
        binding.viewPager.adapter = tabsPagerAdapter
        // Keeps up to two pages on each side of the current one alive.
        binding.viewPager.offscreenPageLimit = 2

        // The mediator creates one tab per page. The empty configuration leaves each tab blank,
        // because the loop below gives each one its own icon and badge view.
        val tabLayoutMediator =
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }
        tabLayoutMediator.attach()

        // The first tab with a badge becomes the default choice. Example: with tabs info, stream
        // and groupChat at 0, 1 and 2 and badges on stream and groupChat, the value is 1.
        // openTabName "info" would override it to 0, and a group chat push to 2.
        var selectTabPosition = -1
        for (i in 0 until icons.size) {
            val relativeLayout = LayoutInflater.from(context)
                .inflate(R.layout.tab_enote, null) as RelativeLayout
            val tabIcon = relativeLayout.findViewById<ImageView>(R.id.ivIcon)
            tabIcon.setImageResource(icons[i])

            val ivDot = relativeLayout.findViewById<ImageView>(R.id.ivBadge)
            if ((infoIndex == i && badgeTabsModel.info) ||
                (registerIndex == i && badgeTabsModel.register) ||
                (registeredIndex == i && badgeTabsModel.registered) ||
                (checkedInIndex == i && badgeTabsModel.checkedIn) ||
                (scheduleIndex == i && badgeTabsModel.schedule) ||
                (mapsIndex == i && badgeTabsModel.maps) ||
                (streamIndex == i && badgeTabsModel.stream) ||
                (surveyIndex == i && badgeTabsModel.survey) ||
                (hotelIndex == i && badgeTabsModel.hotel) ||
                (groupChatIndex == i && badgeTabsModel.groupChat)
            ) {
                if (selectTabPosition < 0) {
                    selectTabPosition = i
                }
                ivDot.visibility = View.VISIBLE
            } else {
                ivDot.visibility = View.GONE
            }
            binding.tabLayout.getTabAt(i)?.setCustomView(relativeLayout)
        }

        if (Build.VERSION.SDK_INT >= 23) {
            binding.tabLayout.setSelectedTabIndicatorColor(
                requireContext().getColor(
                    R.color.colorBvTabSelected
                )
            )
        } else {
            binding.tabLayout.setSelectedTabIndicatorColor(
                resources.getColor(
                    R.color.colorBvTabSelected
                )
            )
        }

        // Select tabs
        if (groupChatPushClicked && groupChatIndex >= 0) {
            selectTabPosition = groupChatIndex
        } else if (openTabName == "info" && infoIndex >= 0) {
            selectTabPosition = infoIndex
        } else if (openTabName == "register" && registerIndex >= 0) {
            selectTabPosition = registerIndex
        } else if (openTabName == "registered" && registeredIndex >= 0) {
            selectTabPosition = registeredIndex
        } else if (openTabName == "checkedIn" && checkedInIndex >= 0) {
            selectTabPosition = checkedInIndex
        } else if (openTabName == "schedule" && scheduleIndex >= 0) {
            selectTabPosition = scheduleIndex
        } else if (openTabName == "maps" && mapsIndex >= 0) {
            selectTabPosition = mapsIndex
        } else if (openTabName == "stream" && streamIndex >= 0) {
            selectTabPosition = streamIndex
        } else if (openTabName == "survey" && surveyIndex >= 0) {
            selectTabPosition = surveyIndex
        } else if (openTabName == "hotel" && hotelIndex >= 0) {
            selectTabPosition = hotelIndex
        } else if (openTabName == "groupChat" && groupChatIndex >= 0) {
            selectTabPosition = groupChatIndex
        }

        // Both requests are consumed here, so a later rebuild opens the badged or first tab
        // instead.
        groupChatPushClicked = false
        openTabName = ""

        // The jump runs in a coroutine after 50 ms. selectTab is also called directly because
        // setting currentItem to the position already shown fires no page change, so the badge
        // would not be cleared. When a page change does fire, the second call schedules nothing
        // extra because a job is already pending.
        if (selectTabPosition >= 0) {
            launch {
                delay(50)
                binding.viewPager.currentItem = selectTabPosition
                selectTab(selectTabPosition)
            }
        } else {
            // With no requested or badged tab, the pager stays at 0, and only that tab is tinted
            // and has its badge handled.
            selectTab(0)
        }

        // A tab click moves the pager and selects the tab; the _binding check covers clicks
        // delivered after the view was destroyed. Clicking the current tab again refreshes its
        // page.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(p0: TabLayout.Tab) {
                if(_binding != null) {
                    binding.viewPager.currentItem = p0.position
                    selectTab(p0.position)
                }
            }

            override fun onTabUnselected(p0: TabLayout.Tab) {}

            override fun onTabReselected(p0: TabLayout.Tab) {
                reselectTab()
            }
        })

        binding.pbLoading.visibility = View.GONE
        binding.tabLayout.visibility = View.VISIBLE
        binding.viewPager.visibility = View.VISIBLE

        val fade = Fade().setDuration(250)
        activity?.window?.enterTransition = fade

        if(Build.VERSION.SDK_INT >= 23) {
            // The icon is tinted in place with the selected-tab color, and the background with the
            // button color. The API 23 branch uses Context.getColor and older releases use the
            // deprecated Resources.getColor.
            binding.fabUpload.drawable?.setColorFilter(context?.getColor(R.color.colorTabSelected)!!, Mode.SRC_IN)
        } else {
            binding.fabUpload.drawable?.setColorFilter(context?.resources?.getColor(R.color.colorTabSelected)!!, PorterDuff.Mode.SRC_IN)
        }
        binding.fabUpload.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.btnBackground))
        binding.fabUpload.setOnClickListener { displayUploadDialog() }

        // Shows the upload button only when the current page is the stream.
        updateFab()

        // Raise the pager's touch slop so horizontal swipes are less easily triggered
        val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        recyclerViewField.isAccessible = true
        val recyclerView = recyclerViewField.get(binding.viewPager) as RecyclerView
        val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true
        // Example: a slop of 24px becomes 120px. The field names are private to the library, so
        // the reflection throws if they are not found.
        val touchSlop = touchSlopField.get(recyclerView) as Int
        touchSlopField.set(recyclerView, touchSlop * 5)
    }

    /**
     * Toggles the dot in the tab's custom view. It does nothing once the view is destroyed, which
     * matters for delayed badge jobs. A missing tab or view is skipped through null-safe calls or
     * the caught NullPointerException.
     */
    private fun updateBadge(viewPagerPage: Int, shouldDisplay: Boolean) {
        if (_binding == null) {
            return
        }
        try {
            val tab = binding.tabLayout.getTabAt(viewPagerPage)
            val relativeLayout = tab?.customView as RelativeLayout?
            val ivDot = relativeLayout?.findViewById<View>(R.id.ivBadge) as? ImageView
            if (shouldDisplay) {
                ivDot?.visibility = View.VISIBLE
            } else {
                ivDot?.visibility = View.GONE
            }
            binding.tabLayout.getTabAt(viewPagerPage)?.customView = relativeLayout
        } catch (npe: NullPointerException) {
        }
    }

    /**
     * Refreshes the current page in place when its tab is tapped again. Grids and web pages get
     * their reselect handlers, the stream reloads and the chat syncs with true.
     */
    private fun reselectTab() {
        val fragment: Fragment? = getCurrentFragment()
        if (fragment is EventCitizensGridFrag) {
            fragment.tabReselected()
        } else if (fragment is TermsPoliciesFrag) {
            fragment.tabReselected()
        } else if (fragment is EventStreamFrag) {
            fragment.onFragSelected()
        } else if (fragment is EnotesThreadFrag) {
            fragment.syncMessages(true)
        }
    }

    /**
     * Hidden on every page except the stream. With no stream tab, streamIndex is -1 and never
     * matches.
     */
    private fun updateFab() {
        updateFabVisibility(binding.viewPager.currentItem == streamIndex)
    }

    private fun updateFabVisibility(isVisible: Boolean) {
        binding.fabUpload.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Opens the chat tab if the current layout has one; otherwise nothing happens.
     */
    fun displayGroupChat() {
        if (groupChatIndex >= 0) {
            binding.viewPager.currentItem = groupChatIndex
            selectTab(groupChatIndex)
        }
    }

    // Hides the selected tab's badge after a delay and tints the tab icons
    fun selectTab(index: Int) {
        if (_binding == null) return
        if (index == groupChatIndex) {
            chatOpened = true
        }
        if (index == infoIndex) {
            // Every tab follows the same pattern: if its badge flag is set and no job is pending,
            // the flag is cleared at once and the dot is hidden after badgeResetDelay. Example:
            // selecting a badged stream tab clears badgeTabsModel.stream immediately and hides its
            // dot 3000 ms later, unless onPause cancels the job first.
            if (badgeTabsModel.info && infoJob == null) {
                badgeTabsModel.info = false
                infoJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(infoIndex, false)
                }
            }
        } else if (index == registerIndex) {
            if (badgeTabsModel.register && registerJob == null) {
                badgeTabsModel.register = false
                registerJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(registerIndex, false)
                }
            }
        } else if (index == registeredIndex) {
            if (badgeTabsModel.registered && registeredJob == null) {
                badgeTabsModel.registered = false
                registeredJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(registeredIndex, false)
                }
            }
        } else if (index == checkedInIndex) {
            if (badgeTabsModel.checkedIn && checkedInJob == null) {
                badgeTabsModel.checkedIn = false
                checkedInJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(checkedInIndex, false)
                }
            }
        } else if (index == scheduleIndex) {
            if (badgeTabsModel.schedule && scheduleJob == null) {
                badgeTabsModel.schedule = false
                scheduleJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(scheduleIndex, false)
                }
            }
        } else if (index == mapsIndex) {
            if (badgeTabsModel.maps && mapsJob == null) {
                badgeTabsModel.maps = false
                mapsJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(mapsIndex, false)
                }
            }
        } else if (index == streamIndex) {
            if (badgeTabsModel.stream && streamJob == null) {
                badgeTabsModel.stream = false
                streamJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(streamIndex, false)
                }
            }
        } else if (index == surveyIndex) {
            if (badgeTabsModel.survey && surveyJob == null) {
                badgeTabsModel.survey = false
                surveyJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(surveyIndex, false)
                }
            }
        } else if (index == hotelIndex) {
            if (badgeTabsModel.hotel && hotelJob == null) {
                badgeTabsModel.hotel = false
                hotelJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(hotelIndex, false)
                }
            }
        } else if (index == groupChatIndex) {
            // The chat tab checks isActive rather than null, so once an earlier job has finished,
            // a badge from a new chat message can be cleared again by selecting the tab.
            if (badgeTabsModel.groupChat && groupChatJob?.isActive != true) {
                badgeTabsModel.groupChat = false
                groupChatJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(groupChatIndex, false)
                }
            }
        }
        // Every tab is redrawn: the selected index gets the selected tint and every other tab the
        // unselected one. setIcon acts on the tab object, while the ImageView tinted here is the
        // one inside the custom view.
        for (i in icons.indices) {
            try {
                val reference = binding.tabLayout.getTabAt(i)
                if (reference != null) {
                    val ico = icons [i]
                    reference.setIcon(ico)
                }
                val tab = binding.tabLayout.getTabAt(i)
                val relativeLayout = tab?.customView as RelativeLayout?
                val tabChildsIcon =
                    relativeLayout?.findViewById<ImageView>(R.id.ivIcon)
                if (i == index) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tabChildsIcon?.setColorFilter(
                            context.getColor(R.color.colorBvTabSelected),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        tabChildsIcon
                            ?.setColorFilter(
                                context.resources.getColor(
                                    R.color.colorBvTabSelected
                                ),
                                PorterDuff.Mode.SRC_IN
                            )
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tabChildsIcon?.setColorFilter(
                            context.getColor(R.color.colorTabUnselected),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        tabChildsIcon
                            ?.setColorFilter(
                                context.resources.getColor(
                                    R.color.colorTabUnselected
                                ),
                                PorterDuff.Mode.SRC_IN
                            )
                    }
                }
            } catch (ex: NullPointerException) {
            }
        }
    }

    /**
     * Finds the shown page through its item id and the "f" + id tag, so binding must exist
     * whenever the adapter does. It returns a new, unattached Fragment when there is no adapter or
     * the page has not been created yet, so callers' type checks fail and they do nothing.
     */
    fun getCurrentFragment(): Fragment {
       if (tabsPagerAdapter != null) {
           val currentPosition: Int = binding.viewPager.getCurrentItem()
           val currentFragmentId: Long = tabsPagerAdapter?.getItemId(currentPosition)!!
           val currentFragment = childFragmentManager.findFragmentByTag("f$currentFragmentId")
           if (currentFragment != null) {
               return currentFragment
           }
       }

       return Fragment()
   }

    /**
     * Runs after every page change. The menu is invalidated because its contents depend on the
     * tab. A grid reloads its list and the stream reloads. The chat syncs with false when its
     * status is enabled, and otherwise shows its join view with the current status and event
     * details.
     */
    fun updateViewPagerPosition() {
        activity?.invalidateOptionsMenu()

        val currentFragment: Fragment = getCurrentFragment()
        if (currentFragment is EventCitizensGridFrag) {
            currentFragment.refreshCitizenList()
        }
        else if (currentFragment is EventStreamFrag) {
            currentFragment.onFragSelected()
        }
        else if (currentFragment is EnotesThreadFrag) {

            if (groupChatStatusId == GroupChatType.enabled)
                currentFragment.syncMessages(false)
            else
                currentFragment.displayJoinGroupChatView(groupChatStatusId, eventName, eventPhoto, eventDescription)
        }
        else if (currentFragment is TermsPoliciesFrag) {
            currentFragment.tabSelected()
        }

        updateFab()
    }

    /**
     * Builds items only while the host reports the module as displayed; otherwise the menu is left
     * untouched. The registered, checked-in and stream tabs get the filter and grid items, an
     * enabled chat gets the thread menu without notifications or broadcast, and every other tab
     * ends with an empty menu. Icons are mutated before tinting so the shared drawable stays
     * untinted elsewhere.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        if (activity is MainActivity && (activity as MainActivity).isEventModuleDisplayed()) {
            menu.clear()

            if (binding.viewPager.currentItem == checkedInIndex || binding.viewPager.currentItem == registeredIndex || binding.viewPager.currentItem == streamIndex) {
                menuInflater.inflate(R.menu.menu_biggervegas, menu)

                val grid = menu.findItem(R.id.menuGrid)
                val filter = menu.findItem(R.id.menuFilters)
                val zoomIcon = grid.icon
                val filterIcon = filter.icon

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    zoomIcon?.mutate()?.setColorFilter(getContext().getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
                    filterIcon?.mutate()?.setColorFilter(getContext().getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
                }
                else {
                    zoomIcon?.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
                    filterIcon?.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
                }

                // The stream shows only the filter item.
                if (binding.viewPager.currentItem == streamIndex)
                    grid.isVisible = false
            }
            else if (binding.viewPager.currentItem == groupChatIndex && groupChatStatusId == GroupChatType.enabled) {
                menuInflater.inflate(R.menu.menu_enote, menu)

                menu.findItem(R.id.menuNotifications).isVisible = false
                menu.findItem(R.id.menuBroadcast).isVisible = false
                val optionsIcon = menu.findItem(R.id.menuOptions).icon

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    optionsIcon?.mutate()?.setColorFilter(getContext().getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
                else
                    optionsIcon?.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Returns true only where the item was handled for the current page. Refresh, back and forward
     * act only on a web page tab, and grid only on a grid. The options item opens the chat
     * settings but still falls through to return false.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        when (id) {
            R.id.menuFilters -> {
                filterButtonPressed()

                return true
            }
            R.id.menuRefresh -> {
                val currentFragment = getCurrentFragment()
                if (currentFragment is TermsPoliciesFrag) {
                    currentFragment.webView?.reload()

                    return true
                }
            }
            R.id.menuGrid -> {
                val currentFragment = getCurrentFragment()
                if (currentFragment is EventCitizensGridFrag) {
                    currentFragment.zoomGridButtonClicked()

                    return true
                }
            }
            R.id.menuOptions -> {
                iEventModuleFragContainer?.displayGroupChatSettings(moduleId)
            }
            R.id.menuBack -> {
                val currentFragment = getCurrentFragment()
                if (currentFragment is TermsPoliciesFrag) {
                    currentFragment.webView?.goBack()

                    return true
                }
            }
            R.id.menuForward -> {
                val currentFragment = getCurrentFragment()
                if (currentFragment is TermsPoliciesFrag) {
                    currentFragment.webView?.goForward()

                    return true
                }
            }
        }

        return false
    }

    /**
     * The dialog gets a copy of the current tab's filter, so edits do not reach the stored filter
     * until updateFilter copies them back. On a tab with no filter, the copy stays a new default
     * filter. The dialog is named BiggerBash for module 2, BiggerCruise for module 3 and
     * BiggerVegas for any other id.
     */
    private fun filterButtonPressed() {
        filterDialog = CitizensFilterDialogFragment()
        filterDialog?.citizensFilter = CitizensFilter()

        when (binding.viewPager.currentItem) {
            registeredIndex -> filterDialog?.citizensFilter?.copyValues(citizensRegisteredFilter)
            checkedInIndex -> filterDialog?.citizensFilter?.copyValues(citizensCheckedInFilter)
            streamIndex -> filterDialog?.citizensFilter?.copyValues(streamFilter)
        }

        filterDialog?.fragName = when (moduleId) {
            2 -> "BiggerBash"
            3 -> "BiggerCruise"
            else -> "BiggerVegas"
        }
        filterDialog?.eventModuleId = moduleId
        filterDialog?.show(childFragmentManager, "CitizensFilterDialogFragment")
    }

    /**
     * Reloads the current grid or stream from offset 0. Other pages are left alone, and nothing
     * happens without a view.
     */
    fun refreshScreen() {
        if (_binding != null) {
            val currentFragment = getCurrentFragment()
            if (currentFragment is EventCitizensGridFrag)
                currentFragment.populateCitizensList(0)
            else if (currentFragment is EventStreamFrag)
                currentFragment.populateNewsfeedList(0)
        }
    }

    /**
     * Any tab other than registered and checked-in gets the stream filter.
     */
    override fun getCitizensFilter(): CitizensFilter {
        return if (binding.viewPager.currentItem == registeredIndex)
            citizensRegisteredFilter
        else if (binding.viewPager.currentItem == checkedInIndex)
            citizensCheckedInFilter
        else
            streamFilter
    }

    /**
     * Forwarded with openedFromMessage false and this module's id.
     */
    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackViewLog: Boolean) {
        iEventModuleFragContainer?.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackViewLog, false, moduleId)
    }

    /**
     * Builds a thumb that holds only the member id and sends it with an empty stats list. The view
     * is always tracked.
     */
    override fun viewProfile(memberId: Int) {
        val citizen = CitizensThumbsModel()
        citizen.memberId = memberId

        iEventModuleFragContainer?.onCitizenSelected(ArrayList(), citizen, 0, "eventStream", true, false, moduleId)
    }

    /**
     * Logs the view first, then opens the video with a reaction model that carries only the array
     * index. The dsc argument is not passed on.
     */
    override fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean) {
        updateViewLog(memberId)

        val reactionsModel = MediaReactionModel()
        reactionsModel.arrayIndex = arrayIndex

        iEventModuleFragContainer?.displayVideo(mediaItem.item, memberId, false,
            moduleId, reactionsModel, 0, false, false)
    }

    /**
     * A keyboard open on the chat page is hidden first. With no promo link, the photo opens in the
     * module photo viewer. With one, only links that pass isSiteLink are followed, after {mid} is
     * replaced with the member id and {key} with the stored token. Example: a link ending in
     * "?m={mid}" with member id 42 becomes "?m=42". Links to other hosts are ignored silently.
     */
    override fun viewPhoto(mediaItem: MediaItemModel, mediaReactionModel: MediaReactionModel, memberId: Int, promoLink: String, arrayIndex: Int, dsc: Boolean) {
        val currentFragment = getCurrentFragment()
        if (currentFragment is EnotesThreadFrag)
            currentFragment.hideKeyboard()

        if (promoLink.isEmpty()) {
            updateViewLog(memberId)

            val photoType: Globals.PhotoType = Globals.PhotoType.EVENT_MODULE
            iEventModuleFragContainer?.displayPhoto(photoType, mediaItem.item, memberId, arrayIndex,
                false, false, ArrayList(),
                mediaReactionModel, false, moduleId)
        }
        else {
            if (isSiteLink(promoLink)) {
                var promoLink = promoLink
                if (promoLink.indexOf("{mid}") > -1)
                    promoLink = promoLink.replace("{mid}", auth.memberId.toString())

                if (promoLink.indexOf("{key}") > -1)
                    promoLink = promoLink.replace("{key}", Authentication(getContext()).jwt)

                // Inside MainActivity the link opens in its web viewer; otherwise an ACTION_VIEW
                // intent sends it to an external app.
                if (activity is MainActivity)
                    (activity as MainActivity).viewWebsite(promoLink)
                else {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(promoLink))
                    startActivity(browserIntent)
                }
            }
        }
    }

    private fun isSiteLink(link: String): Boolean {
        val host = Uri.parse(link).host ?: return false
        return host.equals("site.example", true) || host.endsWith(".site.example", true)
    }

    /**
     * This and the next two methods act only when the current page is a CitizensGridFrag; on any
     * other page the call does nothing.
     */
    fun updateStatsArray(array: ArrayList<ProfileStatsModel>?) {
        val currentFragment = getCurrentFragment()
        if (currentFragment is CitizensGridFrag) {
            currentFragment.updateStatsArray(array)
        }
    }

    fun updateCitizenList(updatedIndex: Int, updatedProfile: UpdateProfileModel) {
        val currentFragment = getCurrentFragment()
        if (currentFragment is CitizensGridFrag) {
            currentFragment.updateCitizenList(auth.memberId, updatedIndex, updatedProfile)
        }
    }

    fun scrollTo(lastProfileIndex: Int) {
        val currentFragment = getCurrentFragment()
        if (currentFragment is CitizensGridFrag) {
            currentFragment.scrollTo(lastProfileIndex)
        }
    }

    /**
     * A null model, or a page other than the stream, leaves everything unchanged.
     */
    fun onCloseMedia(updatedMediaReactionModel: MediaReactionModel?) {
        updatedMediaReactionModel?.let {
            val currentFragment = getCurrentFragment()
            if (currentFragment is EventStreamFrag) {
                currentFragment.updateReaction(updatedMediaReactionModel)
            }
        }
    }

    /**
     * Any page other than the registered tab reports eventCheckedIn.
     */
    override fun getDisplayedFragName(): String {
        return if (binding.viewPager.currentItem == registeredIndex)
            "eventRegistered"
        else
            "eventCheckedIn"
    }

    /**
     * False once the view is gone, as well as on any other tab.
     */
    override fun isEventStreamSelected(): Boolean {
        return (_binding != null && binding.viewPager.currentItem == streamIndex)
    }

    override fun playRefresh() {
        iEventModuleFragContainer?.playRefreshSound()
    }

    /**
     * The single citizen is sent as a one-item list at position 0, and the source name passed is
     * BiggerVegas whatever the module id.
     */
    override fun sendEnote(citizen: ProfileStatsModel, trackViewLog: Boolean) {
        if (trackViewLog)
            updateViewLog(citizen.memberId)

        val citizensStatsArray = ArrayList<ProfileStatsModel>()
        citizensStatsArray.add(citizen)

        iEventModuleFragContainer?.sendEnote(citizensStatsArray, 0, trackViewLog, "BiggerVegas", moduleId)
    }

    /**
     * Stores the recipient for sendFlirt. The dialog opens at selection 0 with the citizen's name,
     * photo and online status.
     */
    override fun showFlirtsDialog(citizen: CitizensThumbsModel, trackViewLog: Boolean) {
        if (trackViewLog)
            updateViewLog(citizen.memberId)

        flirtMemberId = citizen.memberId
        val fragment = SendFlirtFragment()
        fragment.setSelection(0, citizen.username, citizen.indexPhoto, citizen.onlineStatusId, false, "")
        fragment.show(childFragmentManager, "FlirtsDialogFragment")
    }

    // Listener for flirts - used when a user chooses to flirt with another user
    override fun sendFlirt(flirtEmotion: String,selectedFlirtPosition:Int) {
        // Posts the emotion to the stored recipient. The snackbar confirms only status 1 and only
        // while the view exists; other statuses show nothing.
        val rt: JSONObject = JSONObject()
        rt.put("toMemberId", flirtMemberId)
        rt.put("emotion", flirtEmotion)
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST,
            "flirts",
            rt,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1) {
                        Snackbar.make(
                            binding.root,
                            Utilities.getLocalizedString(context, R.string.flirts_sent),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        )
    }

    /**
     * Adding posts purgeOldest and removing sends a DELETE. Only status 1 updates the grid cell at
     * selectedPosition, and only on a grid page. When the server reports the limit status, its
     * type, count, limit and upgrade values feed the limit alert, with FAVS and zeros used when
     * they are missing, and the alert's handler receives the original arguments.
     */
    override fun updateFavorite(vFaved:Boolean,memberId:Int,username:String,selectedPosition:Int,trackViewLog:Boolean,purgeOldest:Boolean) {
        if (trackViewLog) updateViewLog(memberId)
        val path = "users/favorites/${memberId}"
        VolleyCache.enableSkip(-1)
        if (vFaved){
            val rt = JSONObject()
            rt.put("purgeOldest",purgeOldest)
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, path, rt, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1) {
                        val currentFragment = getCurrentFragment()
                        if (currentFragment is CitizensGridFrag) currentFragment.updateVFaved(
                            vFaved,
                            selectedPosition
                        )
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                        val type = try {jsonObject.getInt("type")}catch(e:JSONException) {Globals.LIMIT_REACHED_TYPE.FAVS}
                        val count = try {jsonObject.getInt("count")}catch(e:JSONException) {0}
                        val limit = try {jsonObject.getInt("limit")}catch(e:JSONException) {0}
                        val upgrade = try {jsonObject.getInt("upgrade")}catch(e:JSONException) {0}
                        val favoritesLimitHandler = UpdateFavoriteLimitHandler(this@EventModuleFragContainer, vFaved, memberId, username, selectedPosition, trackViewLog)
                        Utilities.displayLimitReachedAlert(
                            context,
                            type,
                            1,
                            count,
                            limit,
                            upgrade,
                            username,
                            favoritesLimitHandler
                        )
                    }
                }
            })
        } else {
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, path, null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1) {
                        val currentFragment = getCurrentFragment()
                        if (currentFragment is CitizensGridFrag) currentFragment.updateVFaved(
                            vFaved,
                            selectedPosition
                        )
                    }
                }
            })
        }
    }

    /**
     * The same flow as updateFavorite for keys under users/keys, with KEYS as the default limit
     * type.
     */
    override fun updateKey(vKey:Boolean,memberId:Int,username:String,selectedPosition:Int,trackViewLog:Boolean,purgeOldest:Boolean) {
        if (trackViewLog) updateViewLog(memberId)
        val path = "users/keys/$memberId"
        VolleyCache.enableSkip(-1)
        if (vKey){
            val rt = JSONObject()
            rt.put("purgeOldest",purgeOldest)
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, path, rt, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1){
                        val currentFragment = getCurrentFragment()
                        if (currentFragment is CitizensGridFrag) currentFragment.updateVKey(vKey,selectedPosition)
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                        val type = try {jsonObject.getInt("type")}catch(e:JSONException) {Globals.LIMIT_REACHED_TYPE.KEYS}
                        val count = try {jsonObject.getInt("count")}catch(e:JSONException) {0}
                        val limit = try {jsonObject.getInt("limit")}catch(e:JSONException) {0}
                        val upgrade = try {jsonObject.getInt("upgrade")}catch(e:JSONException) {0}
                        val keysLimitHandler = UpdateKeyLimitHandler(this@EventModuleFragContainer, vKey, memberId, username, selectedPosition, trackViewLog)
                        Utilities.displayLimitReachedAlert(context,type,1,count,limit,upgrade,username,keysLimitHandler)
                    }
                }
            })
        } else {
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, path, null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1){
                        val currentFragment = getCurrentFragment()
                        if (currentFragment is CitizensGridFrag) currentFragment.updateVKey(vKey,selectedPosition)
                    }
                }
            })
        }
    }

    /**
     * Views of the member's own profile, and any views while auth.log is off, are not recorded.
     * The time is stored in whole seconds by integer division, so 12,345 ms becomes 12.
     */
    fun updateViewLog(viewedMemberId: Int){
        if (viewedMemberId != auth.memberId && auth.log){
            BcDatabaseHelper(
                context,
                this@EventModuleFragContainer as CoroutineScope
            ).updateViewLog(
                ViewLogModel(
                    auth.memberId,
                    System.currentTimeMillis() / 1000,
                    viewedMemberId
                )
            )
        }
    }

    // Stores the updated filter for the current tab and reloads its list
    override fun updateFilter(citizensFilter: CitizensFilter) {
        // Any tab other than registered and stream writes into the checked-in filter. The current
        // grid or stream then reloads from offset 0 with the new values.
        if (_binding == null) return
        val position = binding.viewPager.currentItem
        if (position == registeredIndex) citizensRegisteredFilter.copyValues(citizensFilter)
        else if (position == streamIndex) streamFilter.copyValues(citizensFilter)
        else citizensCheckedInFilter.copyValues(citizensFilter)

        val fragment = getCurrentFragment()
        if (fragment is EventCitizensGridFrag){
            fragment.populateCitizensList(0)
        } else if (fragment is EventStreamFrag){
            fragment.populateNewsfeedList(0)
        }
    }

    // Returns the filter items of the open filter dialog
    override fun getFilter(filterType: Int): ArrayList<FilterItem> {
        return filterDialog?.getFilter(filterType) ?: ArrayList()
    }

    // Returns the filter string of the open filter dialog
    override fun getFilterString(filterType: Int): String {
        return filterDialog?.getFilterString(filterType) ?: ""
    }

    // Passes an updated filter on to the open filter dialog
    override fun setFilter(filterType: Int, updatedFilter: String) {
        filterDialog?.setFilter(filterType, updatedFilter)
    }

    /**
     * Same effect as updateMenu: the activity rebuilds its options menu through onCreateMenu.
     */
    override fun invalidateMenu() {
        activity?.let { activity ->
            activity.invalidateOptionsMenu()
        }
    }

    /**
     * Reaction views attach to the stream's main layout. On any other page a new, detached layout
     * is returned.
     */
    override fun getParentLayout():RelativeLayout{
        reactionViewShown = true
        val currentFragment = getCurrentFragment()
        return if (currentFragment is EventStreamFrag) {
            (currentFragment as EventStreamFrag).mainLayout
        } else {
            RelativeLayout(context)
        }
    }

    /**
     * The button layout for a stream row comes from the stream page; elsewhere a detached layout
     * is returned.
     */
    override fun getButtonLayout(index:Int):RelativeLayout{
        val currentFragment = getCurrentFragment()
        return if (currentFragment is EventStreamFrag) {
            (currentFragment as EventStreamFrag).getButtonLayout(index)
        } else {
            RelativeLayout(context)
        }
    }

    /**
     * Reactions are applied only while the stream is the current page.
     */
    override fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id:Int){
        val currentFragment = getCurrentFragment()
        if (currentFragment is EventStreamFrag) {
            (currentFragment as EventStreamFrag).didSelectReaction(reactionModel, index, id)
        }
    }

    // Displays dialog for uploading photo or video
    private fun displayUploadDialog(){
        // The dialog items are ordered to match which, from 0 to 3. Photo capture needs CAMERA,
        // plus READ_EXTERNAL_STORAGE below API 29. Video capture also needs RECORD_AUDIO. Picking
        // from the device needs storage only below API 29. When the system says a rationale should
        // be shown, an explanation alert appears instead of a request; otherwise permissionAction
        // is stored and the set is requested, and the flow resumes in requestMultiplePermissions.
        val container = this
        val choices:Array<CharSequence> = arrayOf(
            Utilities.getLocalizedString(context, R.string.take_photo),
            Utilities.getLocalizedString(context, R.string.photo_from_device),
            Utilities.getLocalizedString(context, R.string.take_video),
            Utilities.getLocalizedString(context, R.string.video_from_device)
        )
        MaterialAlertDialogBuilder(requireContext(),R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.upload))
            .setItems(choices
            ) { dialog, which ->
                when(which){
                    0-> { // Take Photo
                        // Example: on API 28 with CAMERA granted but storage not, the condition
                        // holds and both permissions are requested together.
                        if ((ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < 29)
                            || ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        ) {
                            if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                            } else {
                                permissionAction = PermissionAction.NEW_PHOTO
                                if (Build.VERSION.SDK_INT < 29)
                                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA))
                                else requestMultiplePermissions.launch(arrayOf(Manifest.permission.CAMERA))
                            }
                        } else {
                            container.takeMedia(true)
                        }
                    }
                    1-> { // Photo From Device
                        if (Build.VERSION.SDK_INT < 29){
                            if (ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                container.getMedia(true)
                            } else {
                                if (container.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    if (container.activity != null) Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                                } else {
                                    permissionAction = PermissionAction.EXISTING_PHOTO
                                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                                }
                            }
                        } else {
                            container.getMedia(true)
                        }
                    }
                    2-> { // Take Video
                        // && binds tighter than ||, so this reads as: storage missing below API
                        // 29, or camera missing, or microphone missing. From API 29 on, storage is
                        // not checked.
                        if ((ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT < 29
                            || ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { // Permission Not Granted
                            if ((container.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
                                Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                            } else if(container.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
                                Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                            } else if (container.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                            } else { // We can request permission
                                permissionAction = PermissionAction.NEW_VIDEO
                                if (Build.VERSION.SDK_INT < 29)
                                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                                else requestMultiplePermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                            }
                        } else { // Permission Granted
                            container.takeMedia(false)
                        }
                    }
                    3-> { // Video From Device
                        if (Build.VERSION.SDK_INT < 29){
                            if (ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                container.getMedia(false)
                            } else {
                                if (container.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                                } else {
                                    permissionAction = PermissionAction.EXISTING_VIDEO
                                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                                }
                            }
                        } else {
                            container.getMedia(false)
                        }
                    }
                }
            }.show()
    }
    /**
     * ACTION_PICK is tried first. If no app handles it, the launch throws
     * ActivityNotFoundException and ACTION_GET_CONTENT is used with the same type. The capture
     * path is cleared because picked media have no pre-created file.
     */
    private fun getMedia(photo:Boolean){
        if (photo) {
            mCurrentMediaPath = ""
            try {
                val photoPickerIntent = Intent(Intent.ACTION_PICK, null)
                photoPickerIntent.type = "image/*"
                photoExistingLauncher.launch(photoPickerIntent)
            } catch (e: ActivityNotFoundException) {
                val photoPickerIntent = Intent()
                photoPickerIntent.action = Intent.ACTION_GET_CONTENT
                photoPickerIntent.type = "image/*"
                photoExistingLauncher.launch(photoPickerIntent)
            }
        } else { // Video From Gallery
            mCurrentMediaPath = ""
            try {
                val photoPickerIntent = Intent(Intent.ACTION_PICK, null)
                photoPickerIntent.type = "video/*"
                videoExistingLauncher.launch(photoPickerIntent)
            } catch (e: ActivityNotFoundException) {
                val photoPickerIntent = Intent()
                photoPickerIntent.action = Intent.ACTION_GET_CONTENT
                photoPickerIntent.type = "video/*"
                videoExistingLauncher.launch(photoPickerIntent)
            }
        }
    }

    /**
     * A photo is captured only if some app handles ACTION_IMAGE_CAPTURE. A new image file is
     * created and its FileProvider uri is passed as EXTRA_OUTPUT, so the camera writes into
     * photoFile, where photoNewLauncher reads it. An IOException while creating the file ends the
     * flow silently.
     */
    private fun takeMedia(photo: Boolean) {
        if (photo) {
            val takePhotoNewIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // Ensure that there's a camera activity to handle the intent
            if (takePhotoNewIntent.resolveActivity(context.packageManager) != null) {
                // Create the File where the photo should go
                photoFile = null

                try {
                    photoFile = Utilities.createImageFile(context)
                    mCurrentMediaPath = "file:" + photoFile!!.absolutePath
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    return
                }

                // Continue only if the File was successfully created
                photoFile?.let {
                    val photoURI = FileProvider.getUriForFile(
                        context,
                        "com.velsavo.BiggerCity.provider",
                        it
                    )
                    takePhotoNewIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        photoURI
                    )
                    photoNewLauncher.launch(takePhotoNewIntent)
                }
            }
        } else {
                // Checks the package of the default home activity. If its name contains the prefix
                // below, googleDevice is set and the video is captured without a target file,
                // using the returned uri instead. No resolved activity counts as false.
                val launchIntent = Intent(Intent.ACTION_MAIN)
                launchIntent.addCategory(Intent.CATEGORY_HOME)
                val resolveInfo =
                    context.packageManager.resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY)
                googleDevice = resolveInfo?.activityInfo?.packageName?.contains("com.google.android") ?:
                false

            val takeVideoNewIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // Per MediaStore, EXTRA_VIDEO_QUALITY 1 requests high quality.
            takeVideoNewIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)

            // Ensure that there's a camera activity to handle the intent
            if (takeVideoNewIntent.resolveActivity(context.packageManager) != null) {
                if (googleDevice) {
                    videoNewLauncher.launch(takeVideoNewIntent)
                } else {
                    // Otherwise a video file is created, and its FileProvider uri is stored in
                    // mCurrentMediaUri and passed as EXTRA_OUTPUT. An IOException ends the flow
                    // after printing the stack trace.
                    var videoFile: File
                    try {
                        // Create the File where the video should go
                        videoFile = Utilities.createVideoFile(context)
                        mCurrentMediaPath = "file:" + videoFile.absolutePath
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        ex.printStackTrace()
                        return
                    }

                    // Continue only if the File was successfully created

                    videoFile.let {
                        mCurrentMediaUri = FileProvider.getUriForFile(
                            context,
                            "com.velsavo.BiggerCity.provider",
                            it
                        )
                        takeVideoNewIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            mCurrentMediaUri
                        )
                    }
                    if (takeVideoNewIntent.resolveActivity(context.packageManager) != null) {
                        videoNewLauncher.launch(takeVideoNewIntent)
                    }
                }
            }
        }
    }

    /**
     * Shown only while the view exists.
     */
    override fun videoUploadComplete() {
        if (_binding != null) {
            Snackbar.make(
                binding.root,
                Utilities.getLocalizedString(context, R.string.processing_bv_video), Snackbar.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * Builds the preview shown before upload. Without a bitmap, the uri is decoded with MediaStore
     * below API 28 and with ImageDecoder from 28 on. If both arguments are null, or decoding
     * throws any exception, the error dialog is shown instead.
     */
    private fun displayConfirmationDialog(uri: Uri?, editedBitmap: Bitmap?) {
        if (uri == null && editedBitmap == null) {
            displayErrorDialog()
            return
        }

        var bitmap: Bitmap? = editedBitmap
        if (bitmap == null && uri != null) {
            try {
                bitmap = if (Build.VERSION.SDK_INT < 28) {
                    MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                } else {
                    val source = android.graphics.ImageDecoder.createSource(context.contentResolver, uri!!)
                    android.graphics.ImageDecoder.decodeBitmap(source)
                }
            } catch (e: FileNotFoundException) {
                displayErrorDialog()
                return
            } catch (e: NullPointerException) {
                displayErrorDialog()
                return
            } catch (e: Exception) {
                displayErrorDialog()
                return
            }
        }

        try {
            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            val iv = ImageView(context)

            if (bitmap != null) {
                val width = Resources.getSystem().displayMetrics.widthPixels
                val height = Resources.getSystem().displayMetrics.heightPixels
                // Fit the preview into 75% of the screen, capped at 1200px
                val scale: Float = if (bitmap.width > bitmap.height) {
                    if (width * 0.75 < 1200) {
                        (width * 0.75).toFloat() / bitmap.width
                    } else {
                        1200f / bitmap.width
                    }
                } else {
                    if (height * 0.75 < 1200) {
                        (height * 0.75).toFloat() / bitmap.height
                    } else {
                        1200f / bitmap.height
                    }
                }
                val newWidth = (bitmap.width * scale).toInt()
                val newHeight = (bitmap.height * scale).toInt()

                // With filter false, scaling samples pixels without bilinear smoothing.
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
                iv.setImageBitmap(scaledBitmap)
            } else {
                // Fallback — just show whatever we have
                iv.setImageBitmap(bitmap)
            }

            val finalBitmap = bitmap // local val to avoid smart-cast issues in lambdas
            val finalUri = uri

            // Yes frees the bitmap kept for editing, unless it is the one being uploaded, and
            // opens the description dialog. No frees both bitmaps. Edit keeps the current uri and
            // bitmap and sends the uri to the cropper, whose result opens a new preview.
            builder.setTitle(Utilities.getLocalizedString(context, R.string.and_confirm_upload_photo))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.and_yes)) { _, _ ->
                    if (confirmationBitmap !== finalBitmap) confirmationBitmap?.recycle()
                    confirmationBitmap = null
                    confirmationUri = null
                    displayDescDialog(finalBitmap, 0)
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.and_no)) { _, _ ->
                    confirmationBitmap?.recycle()
                    finalBitmap?.recycle()
                    confirmationBitmap = null
                    confirmationUri = null
                }
                .setNeutralButton(Utilities.getLocalizedString(context, R.string.edit)) { _, _ ->
                    // Store both the bitmap and the uri
                    confirmationBitmap = finalBitmap
                    confirmationUri = finalUri
                    cropImage.launch(
                        CropImageContractOptions(
                            uri,
                            CropImageOptions(
                                guidelines = CropImageView.Guidelines.ON,
                                initialCropWindowPaddingRatio = 0f,
                                outputCompressFormat = Bitmap.CompressFormat.JPEG,
                                allowFlipping = true,
                                activityTitle = Utilities.getLocalizedString(context, R.string.edit),
                                cropMenuCropButtonTitle = Utilities.getLocalizedString(context, R.string.save)
                            )
                        )
                    )
                }
            builder.setView(iv)
            val a = builder.create()
            a.setCanceledOnTouchOutside(false)
            a.show()

        } catch (ex: Exception) {
            // If building or showing the preview throws, the bitmap goes straight to the
            // description dialog without confirmation.
            displayDescDialog(bitmap, 0)
        }
    }

    /**
     * Clears any bitmap kept for editing before asking for a description. Save passes the EditText
     * to displayDescDialogSend, and Skip calls displayDescDialogUpload without it. Both run in
     * uploadPhotoScope with the chosen bitmap and perms, which every caller here passes as 0.
     */
    private fun displayDescDialog(fileImage: Bitmap?, perms: Int) {
        confirmationBitmap?.recycle()
        confirmationBitmap = null
        confirmationUri = null

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.add_description))

        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_video_desc, null) as LinearLayout
        val tv = dialogView.findViewById<EditText>(R.id.etDesc)
        tv.requestFocus()
        builder.setView(dialogView)
            .setPositiveButton(
                Utilities.getLocalizedString(context, R.string.save)
            ) { dialog, _ ->
                confirmationBitmap?.recycle()
                confirmationBitmap = null
                confirmationUri = null
                uploadPhotoScope.launch {
                    displayDescDialogSend(this@EventModuleFragContainer, fileImage, perms, tv)
                }
                dialog.dismiss()
            }
            .setNegativeButton(
                Utilities.getLocalizedString(context, R.string.skip)
            ) { dialog, _ ->
                confirmationBitmap?.recycle()
                confirmationBitmap = null
                confirmationUri = null
                uploadPhotoScope.launch {
                    displayDescDialogUpload(this@EventModuleFragContainer, fileImage, perms)
                }
                dialog.dismiss()
            }
        val a = builder.create()
        a.setCanceledOnTouchOutside(false)
        a.show()
    }

    /**
     * The dialog's message view exists only after show, so it is centered afterwards.
     */
    internal fun displayErrorDialog() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(Utilities.getLocalizedString(context, R.string.and_error_uploading_photo))
            .setPositiveButton(R.string.ok) { _, _ -> }
        val a = builder.create()
        a.setCanceledOnTouchOutside(false)
        a.show()
        (a.findViewById<View>(android.R.id.message) as TextView).gravity = Gravity.CENTER
    }

    /**
     * Returns whatever prepareAndPostPhoto returns, computed on Dispatchers.Default; callers
     * suspend until it finishes.
     */
    internal suspend fun uploadPhoto(fileImage: Bitmap?, perms: Int, imageDescription: String) =
        withContext(Dispatchers.Default) {
            prepareAndPostPhoto(fileImage, perms, imageDescription)
        }

    /**
     * A spinner dialog that neither the back key nor an outside tap can close. Its Cancel button
     * cancels uploadRequest if one is set, and postPhoto's response dismisses the dialog.
     */
    internal fun displayLoadingDialog() {
        val rl = RelativeLayout(context)
        val mSpinner = ProgressBar(context)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        mSpinner.layoutParams = layoutParams
        rl.addView(mSpinner)
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setView(rl).setCancelable(false)
            .setTitle(Utilities.getLocalizedString(context, R.string.uploading))
            .setNegativeButton(R.string.cancel)
            { _, _ ->
                uploadRequest?.cancel()
            }
        uploadDialog = builder.create()
        uploadDialog?.setCanceledOnTouchOutside(false)
        uploadDialog?.show()
    }

    /**
     * Sends the image as a multipart request with the description, and perms as securityId. Status
     * 1 deletes the camera file if one exists, dismisses the loading dialog and reloads the
     * current list; any other status only dismisses the dialog.
     */
    internal fun postPhoto(data: ImageData, photoPerms: Int, imageDescription: String) {
        val requestParams = JSONObject()
        requestParams.put("description", imageDescription)
        requestParams.put("securityId", photoPerms)

            VolleyCache.enableSkip(-1)
            VolleyRestClient.performMultipartRequest(
                context,
                "events/module/$moduleId/photos",
                requestParams,
                data,
                object : VolleyResponseHandler() {

                    override fun onResponse(
                        status: Int,
                        jsonObject: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Read into a local so that the null check and the delete use the same
                            // file.
                            val photoFile = this@EventModuleFragContainer.photoFile
                            if (photoFile != null && photoFile.exists()) {
                                photoFile.delete()
                            }
                            uploadDialog?.dismiss()
                            refreshScreen()
                        } else {
                            uploadDialog?.dismiss()
                        }
                    }
                }
            )
    }

    override fun displayVideoNotFound() {
        Utilities.displayAlert(
            context,
            Utilities.getLocalizedString(context, R.string.video_not_found), false
        )
    }

    /**
     * Called when the view is created, to zero the local counter.
     */
    override fun resetBadgeCount() {
        auth.emCount = 0
        iEventModuleFragContainer?.updateNavBadges()
    }

    override fun getUsername(): String {
        return auth.username
    }

    override fun getIReactionListener(): ReactionView.IReactionListener {
        return this
    }

    override fun updateMenu() {
        activity?.invalidateOptionsMenu()
    }

    override fun getMemberId(): Int {
        return auth.memberId
    }

    /**
     * Opens only the first profile of a non-empty list, using a thumb that carries just its
     * username, the source name inbox and openedFromMessage true. An empty list does nothing.
     */
    override fun displayProfile(profileArray: ArrayList<ProfileStatsModel>) {
        var pos = 0
        val thumb = CitizensThumbsModel()
        if (profileArray.isNotEmpty()) {
            try {
                thumb.username = profileArray[pos].username
                iEventModuleFragContainer?.onCitizenSelected(profileArray, thumb, pos, "inbox", true, true, moduleId)
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, dsc: Boolean) {
        iEventModuleFragContainer?.displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated, photoArray, mediaReactionModel, dsc, moduleId)
    }

    /**
     * This container gives no behavior to calls, the wallet, unlocks, gifts or location sending;
     * these callbacks return at once.
     */
    override fun callUser(sessionId: String, calleeMemberId: Int, indexPhoto: String, calleeUsername: String, callType: Int) {
    }

    override fun openHelp(url: String) {
        iEventModuleFragContainer?.openHelp(url)
    }

    override fun openUpgradeFragment() {
        iEventModuleFragContainer?.openUpgradeFragment()
    }

    override fun openWallet() {
    }

    override fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int) {
        iEventModuleFragContainer?.reportUser(username, memberId, reportedConversation, sourceId)
    }

    override fun displayBlocks() {
        iEventModuleFragContainer?.displayBlocks()
    }

    override fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean) {
    }

    override fun removedUnlock(withMemberId: String, username: String) {
    }

    override fun openSendGift(profileStats: ProfileStatsModel) {
    }

    override fun displaySendLocationFragment(withMemberId: String) {
    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean) {

        iEventModuleFragContainer?.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, moduleId)
    }

    /**
     * Thread, list, typing, block, title and menu callbacks from the chat page are likewise
     * ignored here.
     */
    override fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean) {
    }

    override fun updateEnoteList(enoteItem: EnoteItem) {
    }

    override fun updateTyping(payload: JSONObject) {
    }

    override fun userBlocked() {
    }

    override fun setTitle(title: String) {
    }

    override fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String) {
    }

    /**
     * The chat page is told that this host is single-pane and is not the buzz screen.
     */
    override fun isDualPane(): Boolean {
        return false
    }

    override fun isBuzz(): Boolean {
        return false
    }

    // Hand a group chat message or reaction to the open thread, or badge the group chat tab
    fun isGroupChatDisplayed(enoteThreadItem: EnoteThreadItem, dataType: String): Boolean {
        // A reaction whose reactItemType is 7 is not handled here and returns false.
        if (dataType == "reaction" && enoteThreadItem.reactItemType == 7)
            return false

        val currentFragment = getCurrentFragment()
        // With the chat page shown, a reaction returns whatever processReaction reports. A message
        // is added, and true returned, only if its group id matches the page's; a message for
        // another group returns false without a badge. On other pages a message sets the chat
        // badge flag and shows the dot if the tab exists, while a reaction is ignored.
        if (currentFragment is EnotesThreadFrag) {
            if (dataType == "reaction")
                return currentFragment.processReaction(enoteThreadItem)

            if (currentFragment.groupId == enoteThreadItem.groupId) {
                currentFragment.add(enoteThreadItem)
                return true
            }
        } else if (dataType != "reaction") {
            badgeTabsModel.groupChat = true
            if (groupChatIndex >= 0)
                updateBadge(groupChatIndex, true)
        }
        return false
    }

    /**
     * Switches the local status to showJoin, returns the chat page to its join view if it is
     * shown, and rebuilds the menu so the thread menu disappears.
     */
    fun userLeftChat() {
        groupChatStatusId = GroupChatType.showJoin

        val currentFragment = getCurrentFragment()
        if (currentFragment is EnotesThreadFrag) {
            currentFragment.hideKeyboard()
            currentFragment.displayJoinGroupChatView(groupChatStatusId, eventName, eventPhoto, eventDescription)
        }
        activity?.invalidateOptionsMenu()
    }

// When user clicks on join chat button

    override fun joinGroupChatClicked() {
        // While the status is showRegistered, the button opens eventUrl with ACTION_VIEW and posts
        // no request, and a missing handler is caught and printed. Every other status sends a
        // membership request.
        if (groupChatStatusId == GroupChatType.showRegistered) {
            try {
                Uri.parse(eventUrl)?.also { uri->
                    activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } else
            joinGroupChat()
    }

    // Allow user to join group chat

    private fun joinGroupChat() {
        VolleyCache.enableSkip(-1)                     // Skip caching for this request type

        // The chat page's button is enabled again whatever the outcome. Status 1 with statusId 2
        // enables the chat locally and on the page, syncs with false and refreshes the menu, and
        // 255 shows the unable-to-join alert. Other values and unreadable bodies do nothing.
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "groups/$moduleId/membership", null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {

                val visibleFragment = if (_binding != null) getCurrentFragment() else null

                if (visibleFragment is EnotesThreadFrag)
                    visibleFragment.enableGroupChatBtn()                // Enable group chat button

                if (status == 1) {
                    try {
                        val statusId = jsonObject.getInt("statusId")

                        when (statusId) {
                            2 -> {                          // All is good so set allow chat
                                groupChatStatusId = GroupChatType.enabled

                                if (visibleFragment is EnotesThreadFrag) {
                                    visibleFragment.groupChatStatusId = GroupChatType.enabled

                                    visibleFragment.syncMessages(false) // Get all missed messages
                                }
                                activity?.invalidateOptionsMenu()
                            }
                            255                     -> {
                                Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.unable_join_chat), false, "")
                            }
                        }
                    } catch (e: JSONException) {
                    }
                }
            }
        })
    }

    override fun termsViewCreated() {
    }

    /**
     * Builds the page for a position by matching it against the index fields as they stand when
     * the page is created, and the first matching branch wins. Disabled tabs hold -1 and never
     * match, and a position that matches nothing gets the info page. The adapter keeps
     * FragmentStateAdapter's default item id, which is the position, so getCurrentFragment finds
     * pages by "f" plus the position.
     */
    inner class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment {

            val fragment : Fragment
            when (position) {
                infoIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.info
                        it.isEventModule = true
                    }
                registerIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.register
                        it.isEventModule = true
                        // Only the register page uses the module interface.
                        it.useModuleInterface = true
                    }
                registeredIndex ->
                    fragment = EventCitizensGridFrag.newInstance("eventRegistered", moduleId)
                checkedInIndex ->
                    fragment = EventCitizensGridFrag.newInstance("eventCheckedIn", moduleId)
                streamIndex ->
                    fragment = EventStreamFrag.newInstance(moduleId)
                scheduleIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.schedule
                        it.isEventModule = true
                    }
                mapsIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.maps
                        it.isEventModule = true
                    }
                surveyIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.survey
                        it.isEventModule = true
                    }
                hotelIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.hotel
                        it.isEventModule = true
                    }
                groupChatIndex -> {
                    // The thread's group id is the module id, and the chat page starts with the
                    // status and event details current when it is created. Later status changes
                    // reach it through updateViewPagerPosition and joinGroupChat.
                    val enoteItem = EnoteItem().also {
                        it.groupId = moduleId
                    }
                    fragment = EnotesThreadFrag().also { frag ->
                        frag.enoteItem = enoteItem
                        frag.groupId = enoteItem.groupId
                        frag.groupChatStatusId = groupChatStatusId
                        frag.eventName = eventName
                        frag.eventPhoto = eventPhoto
                        frag.eventDescription = eventDescription
                        frag.groupOwnerMid = ownerMid
                    }
                }

                else ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.info
                        it.isEventModule = true
                    }
            }

            return fragment
        }

        /**
         * The count follows icons, so pages exist only after setUpViewPager has filled it.
         */
        override fun getItemCount(): Int {
            return icons.size
        }
    }

    /**
     * Which tabs exist. All are false by default, so a setup response without a tabs object yields
     * no pages on the first load.
     */
    inner class SetupTabsModel {
        var info: Boolean = false
        var register: Boolean = false
        var registered: Boolean = false
        var checkedIn: Boolean = false
        var stream: Boolean = false
        var schedule: Boolean = false
        var maps: Boolean = false
        var survey: Boolean = false
        var hotel: Boolean = false
        var groupChat: Boolean = false
    }

    /**
     * Page URLs for the web tabs, each an empty string until the setup supplies one.
     */
    inner class SetupWebViewsModel {
        var info: String = ""
        var register: String = ""
        var schedule: String = ""
        var maps: String = ""
        var survey: String = ""
        var hotel: String = ""
    }

    /**
     * True means the tab's dot should show. The setup and incoming group chat messages set these
     * flags, and selectTab clears them.
     */
    inner class BadgeTabsModel {
        var info: Boolean = false
        var register: Boolean = false
        var registered: Boolean = false
        var checkedIn: Boolean = false
        var stream: Boolean = false
        var schedule: Boolean = false
        var maps: Boolean = false
        var survey: Boolean = false
        var hotel: Boolean = false
        var groupChat: Boolean = false
    }

    /**
     * Which media flow to resume after the permission dialog; NONE resumes nothing.
     */
    object PermissionAction {
        var NONE = 0
        var NEW_PHOTO = 1
        var EXISTING_PHOTO = 2
        var NEW_VIDEO = 3
        var EXISTING_VIDEO = 4
    }
}

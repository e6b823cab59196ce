/*
 * Hosts a tabbed section. It fetches a setup document from the server, builds a ViewPager2 whose
 * pages are web pages, citizen grids and a stream, and passes callbacks from those child pages on
 * to the host activity through IBiggerVegasFragContainer. getBvSetup fills SetupTabsModel and
 * SetupWebViewsModel. setUpViewPager turns the enabled flags into consecutive tab indices and
 * icons, and TabsPagerAdapter maps each pager position back to a page through those same indices.
 * Most per-page actions find the visible child through currentFragment and act only when it has
 * the expected type. The class also keeps one filter per grid or stream tab and runs a photo and
 * video upload flow: permission check, capture or pick, optional crop, confirmation, description,
 * then a multipart upload.
 */
package com.velsavo.BiggerCity.biggervegas

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.ImageDecoder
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
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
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
import com.velsavo.BiggerCity.databinding.FragmentBiggervegasContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.flirts.SendFlirtFragment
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
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscode
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import com.velsavo.BiggerCity.volley.VolleyRestClient.RequestMethod

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the listener interfaces of its child pages, dialogs and the video transcoder, so each
 * of them can call back into the container. The hosting context must implement
 * IBiggerVegasFragContainer, which onAttach enforces.
 */
class BiggerVegasFragContainer : BaseFragment(),
    BVCitizensGridFrag.IBVCitizenFragListener,
    IFlirtsListener,
    CitizensFilterDialogFragment.ICitizensFilterListener,
    IFilterMultiDialogListener,
    TermsPoliciesFrag.ITermsFragListener,
    BVStreamFrag.IStreamListener,
    ReactionView.IReactionListener,
    VideoTranscodeListener {

    /**
     * Set in onCreateView and cleared in onDestroyView. Network callbacks check it for null before
     * touching views, because a response can arrive after the view is gone.
     */
    private var _binding: FragmentBiggervegasContainerBinding? = null
    /**
     * Throws NullPointerException when read while _binding is null, so any code that may run
     * outside the view's lifetime must check _binding first.
     */
    private val binding get() = _binding!!

    lateinit var auth:Authentication
    /**
     * Set in onAttach and returned by the getContext override, so every use of context in this
     * class reads this field. Reading it before onAttach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ctx:Context
    /**
     * Host callbacks. Stays null until onAttach casts the context, so every forward uses a safe
     * call.
     */
    private var iBiggerVegasFragContainer:IBiggerVegasFragContainer? = null
    /**
     * Created in setUpViewPager. While it is null, currentFragment returns a detached empty
     * Fragment.
     */
    var tabsPagerAdapter: TabsPagerAdapter? = null
    private var updateUnlocks = false
    private var updateFavs = false
    private var filterEnabled = false
    /**
     * The initial values apply until the setup response supplies these keys. A later response that
     * lacks a key keeps whatever value was stored before.
     */
    @JvmField var showRegistered:Boolean = true
    @JvmField var regCount:Int = 0
    /**
     * Tab positions assigned in setUpViewPager. The value -1 marks a tab that is not shown. It
     * never equals a ViewPager2 position, so comparisons with currentItem fail for hidden tabs.
     */
    var infoIndex = -1
    var registerIndex = -1
    var registeredIndex  = -1
    var checkedInIndex   = -1
    var scheduleIndex = -1
    var mapsIndex = -1
    var streamIndex   = -1
    var surveyIndex = -1
    /**
     * Drawable ids, one per visible tab in display order. Its size is the adapter's page count.
     */
    var icons = ArrayList<Int>()
    /**
     * Member targeted by the flirt dialog. Saved in showFlirtsDialog and read later in sendFlirt,
     * because the dialog reports back only the chosen emotion.
     */
    private var flirtMemberId = 0
    /**
     * Last value returned by Utilities.getUnits. onBackStackChanged compares against it to decide
     * whether the grid filters must be rebuilt.
     */
    private var units = 0
    /**
     * Three separate filters for the registered grid, the checked-in grid and the stream, so
     * changing one tab's filter leaves the others intact.
     */
    private var citizensRegisteredFilter = CitizensFilter()
    private var citizensCheckedInFilter = CitizensFilter()
    private var streamFilter = CitizensFilter()
    /**
     * Dialog most recently opened by filterButtonPressed. The IFilterMultiDialogListener methods
     * delegate to it.
     */
    private var filterDialog: CitizensFilterDialogFragment? = null
    var setupTabsModel = SetupTabsModel()
    var setupWebViewsModel = SetupWebViewsModel()
    /**
     * Image and URI saved just before the cropper is launched. If cropping does not succeed,
     * cropImage reopens the confirmation dialog with these same values.
     */
    private var confirmationUri: Uri? = null
    private var confirmationBitmap: Bitmap? = null
    /**
     * Progress dialog shown while an upload runs. postPhoto dismisses it when the response
     * arrives.
     */
    private var uploadDialog: AlertDialog? = null
    /**
     * Path of the file the camera writes to, stored with a file: prefix. Emptied before picking
     * from the library.
     */
    private var mCurrentMediaPath: String = ""
    private var mCurrentMediaUri: Uri? = null
    /**
     * Request returned by performMultipartRequest. It is kept so the Cancel button of the loading
     * dialog can cancel it.
     */
    private var uploadRequest: Request<*>? = null
    /**
     * Target file of the last photo capture. photoNewLauncher turns it into a content URI, and
     * postPhoto deletes it after a successful upload.
     */
    var photoFile: File? = null
    /**
     * Set by takeMedia before a video capture and read by videoNewLauncher to decide where the
     * recorded video is found.
     */
    private var googleDevice = false
    private var currentTab = 0
    private var reactionViewShown = false

    /**
     * Keeps the options menu, the pages and the upload button in step with the page the user lands
     * on, whether it was reached by swiping or by a tab tap.
     */
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback= object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Cancels the outstanding requests of the page that currentFragment resolves to at
            // this moment. updateViewPagerPosition then asks that page to reload. Other page types
            // need no cancellation.
            val f = currentFragment
            when (f) {
                is BVCitizensGridFrag -> f.cancelRequests()
                is BVStreamFrag -> f.cancelRequests()
            }
            super.onPageSelected(position)
            updateViewPagerPosition()
        }
    }

    /**
     * Codes stored in permissionAction so the permission result callback knows which upload action
     * to resume once access is granted.
     */
    object PermissionAction {
        var NONE:Int = 0
        var NEW_PHOTO:Int = 1
        var EXISTING_PHOTO:Int = 2
        var NEW_VIDEO:Int = 3
        var EXISTING_VIDEO:Int = 4
    }

    /**
     * Set just before requestMultiplePermissions is launched and read in its callback.
     */
    private var permissionAction = PermissionAction.NONE

    /**
     * Scope on the main dispatcher, used to start uploadPhoto from dialog buttons. uploadPhoto
     * itself moves compression onto a background dispatcher.
     */
    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)

    /**
     * Fails at once with a ClassCastException naming the context when the host does not implement
     * IBiggerVegasFragContainer, since most child callbacks are forwarded to it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        auth = Authentication(context)
        ctx = context
        try {
            iBiggerVegasFragContainer = context as IBiggerVegasFragContainer
        }
        catch (e: ClassCastException) {
            throw ClassCastException("$context must implement BiggerVegasFragContainer!")
        }
    }

    /**
     * Returns the non-null context captured in onAttach instead of the framework's nullable value.
     * This lets the rest of the class pass context without null checks.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the view hierarchy can be collected. Any later binding read throws
        // until onCreateView runs again.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Reapplies this section's toolbar each time the fragment becomes visible, since other
        // screens may have changed the shared action bar.
        updateToolbar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentBiggervegasContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets per-view state every time the view is recreated. It also builds three fresh
        // filters with their option lists, so filters chosen before the view was destroyed are not
        // kept.
        filterEnabled = true
        currentTab = 0
        updateUnlocks = false
        updateFavs = false
        units = Utilities.getUnits(auth.units, context)
        citizensRegisteredFilter = CitizensFilter()
        citizensRegisteredFilter.createFilterLists(context)
        citizensCheckedInFilter = CitizensFilter()
        citizensCheckedInFilter.createFilterLists(context)
        streamFilter = CitizensFilter()
        streamFilter.createFilterLists(context)

        // The tabs appear only after this request succeeds; until then the pager has no adapter.
        // It runs last because its response builds the pager through binding.
        getBvSetup()
    }

    fun onBackPressed() {
        // Back handling is left entirely to the host.
        iBiggerVegasFragContainer?.handleBackPressed()
    }

    /**
     * When hosted by MainActivity, replaces the action bar title with the logo image and applies
     * this section's status bar and toolbar colors. Any other host only gets its options menu
     * rebuilt.
     */
    private fun updateToolbar() {
        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.bv_logo)
        if (activity is MainActivity) {
            (activity as MainActivity).setStatusBarColor(R.color.bvStatusBarTint)
            // Context.getColor needs API 23; older versions use the deprecated Resources.getColor
            // for the same color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (activity as MainActivity).supportActionBar?.setBackgroundDrawable(ColorDrawable(context.getColor(R.color.bvToolbarTint)))
            }
            else {
                @Suppress("DEPRECATION")
                (activity as MainActivity).supportActionBar?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.bvToolbarTint)))
            }
            (activity as MainActivity).supportActionBar?.setDisplayShowCustomEnabled(true)
            (activity as MainActivity).supportActionBar?.customView = imageView
            (activity as MainActivity).supportActionBar?.title = null
        }
        // Rebuilds the menu so onCreateOptionsMenu can pick the menu for the current tab.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Called by the host when its back stack changes. If the units setting changed while another
     * screen was on top, the two grid filters are rebuilt and the current page reloads. The stream
     * filter is left as it is.
     */
    fun onBackStackChanged() {
        updateToolbar()
        activity?.invalidateOptionsMenu()
        val units = Utilities.getUnits(auth.units, context)
        // Equal values skip all work. For example, a stored 0 and a new 1 rebuild both grid
        // filters and call refreshScreen.
        if (this.units != units) {
            this.units = units
            citizensRegisteredFilter = CitizensFilter()
            citizensRegisteredFilter.createFilterLists(context)
            citizensCheckedInFilter = CitizensFilter()
            citizensCheckedInFilter.createFilterLists(context)
            refreshScreen()
        }
    }

    private fun getBvSetup() {
        // Loads the tab switches and web page addresses for this section, then builds the pager
        // from them.
        VolleyRestClient.performRestCall(context, RequestMethod.GET, "biggervegas/setup", null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                // The view may be gone by the time the response arrives, and binding would then
                // throw.
                if (_binding == null) { return }

                if (status == 1) {
                    // Fresh models, so values from an earlier setup response do not carry over.
                    // Every flag starts false and every URL starts empty.
                    setupTabsModel = SetupTabsModel()
                    setupWebViewsModel = SetupWebViewsModel()

                    // Each key is read in its own try block. A missing or mistyped key leaves only
                    // that field at its default instead of abandoning the rest of the parse.
                    try {
                        showRegistered = jsonObject.getBoolean("showRegistered")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        regCount = jsonObject.getInt("regCount")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }

                    // Falls back to an empty object. When tabs is absent, every flag lookup below
                    // fails and all tabs stay disabled.
                    var tabsArray = JSONObject()
                    try {
                        tabsArray = jsonObject.getJSONObject("tabs")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupTabsModel.info = tabsArray.getBoolean("info")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupTabsModel.register = tabsArray.getBoolean("register")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupTabsModel.registered = tabsArray.getBoolean("registered")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupTabsModel.checkedIn = tabsArray.getBoolean("checkedIn")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupTabsModel.schedule = tabsArray.getBoolean("schedule")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupTabsModel.maps = tabsArray.getBoolean("maps")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupTabsModel.stream = tabsArray.getBoolean("stream")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupTabsModel.survey = tabsArray.getBoolean("survey")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }

                    // Same fallback as for tabs: an absent webViews object leaves every URL empty,
                    // so the web pages get empty addresses.
                    var webViewsArray = JSONObject()
                    try {
                        webViewsArray = jsonObject.getJSONObject("webViews")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupWebViewsModel.info = webViewsArray.getString("info")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupWebViewsModel.register = webViewsArray.getString("register")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupWebViewsModel.schedule = webViewsArray.getString("schedule")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupWebViewsModel.maps = webViewsArray.getString("maps")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }
                    try {
                        setupWebViewsModel.survey = webViewsArray.getString("survey")
                    }
                    catch (e: JSONException) {
                        // Do nothing
                    }

                    // Only a status of 1 builds the pager. Any other status leaves the views as
                    // they are.
                    setUpViewPager()
                }
            }
        })
    }

    /**
     * Gives each enabled tab the next free position in a fixed order: stream, info, register,
     * registered, checked-in, schedule, maps, survey. For example, with only info, registered and
     * maps enabled, infoIndex is 0, registeredIndex 1, mapsIndex 2, and icons holds three entries.
     * Indices of disabled tabs are not changed here.
     */
    fun setUpViewPager() {
        var tabCount = 0
        val imageList = ArrayList<Int>()
        if (setupTabsModel.stream) {
            imageList.add(R.drawable.ic_tabs_stream)
            streamIndex = tabCount
            tabCount += 1
        }
        if (setupTabsModel.info) {
            imageList.add(R.drawable.ic_tabs_info)
            infoIndex = tabCount
            tabCount += 1
        }
        if (setupTabsModel.register) {
            imageList.add(R.drawable.ic_tabs_edit)
            registerIndex = tabCount
            tabCount += 1
        }
        if (setupTabsModel.registered) {
            imageList.add(R.drawable.ic_tabs_registered)
            registeredIndex = tabCount
            tabCount += 1
        }
        if (setupTabsModel.checkedIn) {
            imageList.add(R.drawable.ic_tabs_checked_in)
            checkedInIndex = tabCount
            tabCount += 1
        }
        if (setupTabsModel.schedule) {
            imageList.add(R.drawable.ic_tabs_schedule)
            scheduleIndex = tabCount
            tabCount += 1
        }
        if (setupTabsModel.maps) {
            // The maps tab shows the hotel icon when its URL contains "hotel", and the maps icon
            // otherwise.
            if (setupWebViewsModel.maps.contains("hotel")) {
                imageList.add(R.drawable.ic_tabs_hotel)
            }
            else {
                imageList.add(R.drawable.ic_tabs_maps)
            }
            mapsIndex = tabCount
            tabCount += 1
        }
        if (setupTabsModel.survey) {
            // Survey is always the last tab, so tabCount needs no further increment.
            imageList.add(R.drawable.ic_tabs_survey)
            surveyIndex = tabCount
        }
        // Copied only after all enabled tabs are collected, because the adapter reads icons.size
        // as its page count.
        icons = ArrayList(imageList)

        // The callback is registered before the adapter is set, so page changes that happen while
        // the adapter is attached are already observed.
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        tabsPagerAdapter = TabsPagerAdapter(this)
        binding.viewPager.adapter = tabsPagerAdapter
        // Keeps up to two pages on each side of the current one alive, so nearby grids and web
        // pages are not recreated on every swipe.
        binding.viewPager.offscreenPageLimit = 2

        // The configuration lambda is empty because each tab gets a custom view in the loop below,
        // after attach has created the tabs.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ ->
        }.attach()

        for (i in icons.indices) {
            // Inflates one custom view per tab holding its icon, with the badge hidden. getTabAt
            // returns null for a position without a tab, and the safe call then skips it.
            val view = LayoutInflater.from(context).inflate(R.layout.tab_enote, null)
            (view as RelativeLayout).findViewById<ImageView>(R.id.ivIcon)?.setImageResource(icons[i])
            view.findViewById<ImageView>(R.id.ivBadge)?.visibility = ImageView.GONE
            val tab = binding.tabLayout.getTabAt(i)
            tab?.customView = view
        }

        // selectedTabIndicatorColor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Selected tab indicator color, chosen by API level the same way as the toolbar color.
            binding.tabLayout.setSelectedTabIndicatorColor(context.getColor(R.color.colorBvTabSelected))
        }
        else {
            @Suppress("DEPRECATION")
            binding.tabLayout.setSelectedTabIndicatorColor(context.resources.getColor(R.color.colorBvTabSelected))
        }

        // Handle tab selection to set correct icon
        selectTab(0)
        // A tab tap tints the icons and moves the pager to that tab. Reselecting the current tab
        // is forwarded to the page's own handler, which grids, web pages and the stream each
        // provide.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selection events can still arrive after the view is destroyed, when binding
                // would throw.
                if (_binding == null) { return }
                selectTab(tab.position)
                binding.viewPager.currentItem = tab.position
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
                val f = currentFragment
                when (f) {
                    is BVCitizensGridFrag -> {
                        f.tabReselected()
                    }
                    is TermsPoliciesFrag -> {
                        f.tabReselected()
                    }
                    is BVStreamFrag -> {
                        f.onFragSelected()
                    }
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })

        // The loading indicator is hidden, and the tabs and pager are shown, only once the pager
        // is fully built.
        binding.pbLoading.visibility = View.GONE
        binding.tabLayout.visibility = View.VISIBLE
        binding.viewPager.visibility = View.VISIBLE

        // Set Enter Transition switch to Fade
        val fade = Fade()
        // The activity window's enter transition becomes a 250 ms fade.
        fade.duration = 250
        activity?.window?.enterTransition = fade

        // Notify the stream tab when it is the first tab shown
        if (streamIndex == 0) {
            // When the stream is the first tab, it is told here that it was selected, because no
            // tab change has happened yet to call onFragSelected.
            val f = currentFragment
            if (f is BVStreamFrag) {
                f.onFragSelected()
            }
        }

        // FloatingActionButton
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Tints the upload button's icon and background. The icon color is chosen by API level
            // like the other colors.
            binding.fabUpload.drawable?.setColorFilter(context.getColor(R.color.colorTabSelected), Mode.SRC_IN)
        }
        else {
            @Suppress("DEPRECATION")
            binding.fabUpload.drawable?.setColorFilter(context.resources.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN)
        }
        binding.fabUpload.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.btnBackground))
        // The upload button opens the four-choice upload dialog.
        binding.fabUpload.setOnClickListener {
            displayUploadDialog()
        }

        // Shows the upload button only if the pager starts on the stream tab.
        updateFab()

        // Enlarge the ViewPager2 touch slop to reduce swipe sensitivity
        val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        // Reads, through reflection, the RecyclerView that ViewPager2 wraps, then multiplies its
        // private touch slop by 5. A slop of 16 pixels becomes 80, so a drag must travel that far
        // before the pager starts to swipe. This relies on the private fields mRecyclerView and
        // mTouchSlop existing under these names.
        recyclerViewField.isAccessible = true
        val recyclerView = recyclerViewField.get(binding.viewPager) as RecyclerView
        val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true
        val touchSlop = touchSlopField.get(recyclerView) as Int
        touchSlopField.set(recyclerView, touchSlop * 5)
    }

    private fun updateFab() {
        // Upload is offered only on the stream tab. Without a stream tab streamIndex is -1, and
        // the button stays hidden.
        updateFabVisibility(binding.viewPager.currentItem == streamIndex)
    }

    private fun updateFabVisibility(visible: Boolean) {
        binding.fabUpload.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Tints the icon of the tab at index with the selected color and every other tab with the
     * unselected color. It also sets each tab's standard icon from icons. Tabs whose views are
     * unavailable are skipped through the NullPointerException catch.
     */
    fun selectTab(index: Int) {
        for (i in icons.indices) {
            try {
                binding.tabLayout.getTabAt(i)?.setIcon(icons[i])
                val view = binding.tabLayout.getTabAt(i)?.customView
                val imageView: ImageView? = (view as RelativeLayout?)?.findViewById(R.id.ivIcon)
                if (i == index) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        imageView?.setColorFilter(context.getColor(R.color.colorBvTabSelected), PorterDuff.Mode.SRC_IN)
                    }
                    else {
                        @Suppress("DEPRECATION")
                        imageView?.setColorFilter(context.resources.getColor(R.color.colorBvTabSelected), PorterDuff.Mode.SRC_IN)
                    }
                }
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        imageView?.setColorFilter(context.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
                    }
                    else {
                        @Suppress("DEPRECATION")
                        imageView?.setColorFilter(context.resources.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
                    }
                }
            }
            catch (e: NullPointerException) {
                // Ignore tabs whose views are not available
            }
        }
    }

    /**
     * Finds the live page for the pager's current position. FragmentStateAdapter tags each page it
     * adds with "f" plus its item id, which by default equals the position, so position 2 is
     * looked up as "f2".
     */
    val currentFragment: Fragment
        get() {
            return if (tabsPagerAdapter != null) {
                val id = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
                // When the adapter or the page does not exist, a new detached Fragment is
                // returned. Callers' type checks then simply fail instead of having to handle
                // null.
                childFragmentManager.findFragmentByTag("f" + id) ?: Fragment()
            }
            else {
                Fragment()
            }
        }

    /**
     * Runs on every page change. It rebuilds the menu, reloads grid pages or notifies the stream
     * page, then updates the upload button.
     */
    fun updateViewPagerPosition() {
        activity?.invalidateOptionsMenu()
        val f = currentFragment
        when (f) {
            is BVCitizensGridFrag -> {
                f.refreshCitizenList()
            }
            is BVStreamFrag -> {
                f.onFragSelected()
            }
        }
        updateFab()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opts into options menu callbacks, which the per-tab menus in onCreateOptionsMenu depend
        // on.
        setHasOptionsMenu(true)
    }

    /**
     * The two grid tabs and the stream tab get the filter menu, with the grid button hidden on the
     * stream. Every other tab is a web page and gets the back, forward and refresh menu.
     * invalidateOptionsMenu on each page change makes this run again.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items left over from the previous tab before the new menu is inflated.
        menu.clear()

        if (binding.viewPager.currentItem == checkedInIndex ||
            binding.viewPager.currentItem == registeredIndex ||
            binding.viewPager.currentItem == streamIndex) {
            inflater.inflate(R.menu.menu_biggervegas, menu)
            val menuGrid = menu.findItem(R.id.menuGrid)
            val menuFilters = menu.findItem(R.id.menuFilters)
            val item1 = menuGrid.icon
            val item2 = menuFilters.icon
            // mutate gives each icon its own drawable state, so the tint does not spread to other
            // users of the same drawable resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (item1 != null) {
                    item1.mutate()?.setColorFilter(context.getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
                }
                if (item2 != null) {
                    item2.mutate()?.setColorFilter(context.getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
                }
            }
            else {
                @Suppress("DEPRECATION")
                if (item1 != null) {
                    item1.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
                }
                @Suppress("DEPRECATION")
                if (item2 != null) {
                    item2.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
                }
            }
            if (binding.viewPager.currentItem == streamIndex) {
                menuGrid.isVisible = false
            }
        }
        else {
            inflater.inflate(R.menu.menu_web_view_biggervegas, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The web navigation items act only when the current page is a TermsPoliciesFrag, and the grid
     * zoom only on a BVCitizensGridFrag. Filters work on any tab that shows the button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean { // Handle action bar item clicks
        when (item.itemId) {
            R.id.menuBack -> {
                val f = currentFragment
                if (f is TermsPoliciesFrag) {
                    f.webView?.goBack()
                }
            }
            R.id.menuForward -> {
                val f = currentFragment
                if (f is TermsPoliciesFrag) {
                    f.webView?.goForward()
                }
            }
            R.id.menuRefresh -> {
                val f = currentFragment
                if (f is TermsPoliciesFrag) {
                    f.webView?.reload()
                }
            }
            R.id.menuFilters -> filterButtonPressed()
            R.id.menuGrid -> {
                val f = currentFragment
                if (f is BVCitizensGridFrag) {
                    f.zoomGridButtonClicked()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the filter dialog on a fresh CitizensFilter filled from the current tab's stored
     * filter. Edits in the dialog do not touch the stored filter until updateFilter replaces it. A
     * tab with no stored filter gets a default one.
     */
    private fun filterButtonPressed() {
        filterDialog = CitizensFilterDialogFragment()
        filterDialog?.citizensFilter = CitizensFilter()
        if (binding.viewPager.currentItem == registeredIndex) {
            filterDialog?.citizensFilter?.copyValues(citizensRegisteredFilter)
        }
        else if (binding.viewPager.currentItem == checkedInIndex) {
            filterDialog?.citizensFilter?.copyValues(citizensCheckedInFilter)
        }
        else if (binding.viewPager.currentItem == streamIndex) {
            filterDialog?.citizensFilter?.copyValues(streamFilter)
        }
        filterDialog?.fragName = "BiggerVegas"
        filterDialog?.show(childFragmentManager, "CitizensFilterDialogFragment")
    }

    /**
     * Reloads the current grid or stream page from its start. It does nothing for web pages or
     * when the view is gone.
     */
    fun refreshScreen() {
        if (_binding == null) { return }

        val f = currentFragment
        when (f) {
            is BVCitizensGridFrag -> {
                f.populateCitizensList(0)
            }
            is BVStreamFrag -> {
                f.populateNewsfeedList(0)
            }
        }
    }

    // BVCitizensGridFrag CitizensFilterListener
    override fun getCitizensFilter(): CitizensFilter {
        // Maps the current tab to its filter. Every tab other than the two grids, web pages
        // included, gets the stream filter.
        return if (binding.viewPager.currentItem == registeredIndex) {
            citizensRegisteredFilter
        }
        else if (binding.viewPager.currentItem == checkedInIndex) {
            citizensCheckedInFilter
        }
        else {
            streamFilter
        }
    }
    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackViewLog: Boolean) {
        // Forwarded unchanged to the host, with the final flag set to false.
        iBiggerVegasFragContainer?.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackViewLog, false)
    }

    // BVStream Listener
    override fun viewProfile(memberId: Int) {
        // Builds a thumbnail model that carries only the member id. It is passed with an empty
        // stats list, position 0 and the name bvStream for profiles opened from the stream.
        val selectedCitizen = CitizensThumbsModel()
        selectedCitizen.memberId = memberId
        iBiggerVegasFragContainer?.onCitizenSelected(ArrayList(), selectedCitizen, 0, "bvStream", true, false)
    }
    override fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean) {
        // Logs the view before the video opens. The reaction model carries only the item's
        // position in the stream list.
        updateViewLog(memberId)
        val mediaReactionModel = MediaReactionModel()
        mediaReactionModel.arrayIndex = arrayIndex
        iBiggerVegasFragContainer?.displayVideo(mediaItem.item, memberId, false, true, mediaReactionModel, 0, false, false)
    }
    override fun viewPhoto(mediaItem: MediaItemModel, mediaReactionModel: MediaReactionModel, memberId: Int, promoLink: String, arrayIndex: Int, dsc: Boolean) {
        // An empty promoLink opens the photo viewer and logs the view. A link containing
        // app.example has its placeholders filled before it opens. Any other link is ignored.
        var promoLink = promoLink
        if (promoLink.isEmpty()) {
            updateViewLog(memberId)
            iBiggerVegasFragContainer?.displayPhoto(Globals.PhotoType.BIGGERVEGAS, mediaItem.item, memberId, arrayIndex,
                false, false, ArrayList(), mediaReactionModel, false)
        }
        else if (promoLink.contains("app.example")) {
            if (promoLink.indexOf("{mid}") > -1) {
                // {mid} becomes auth.memberId; for example, ?m={mid} with member 42 becomes ?m=42.
                promoLink = promoLink.replace("{mid}", auth.memberId.toString())
            }
            if (promoLink.indexOf("{key}") > -1 && isAppHost(promoLink)) {
                // {key} is filled with the jwt from Authentication only when isAppHost accepts the
                // link's host. Otherwise the placeholder stays in the link.
                promoLink = promoLink.replace("{key}", Authentication(context).jwt)
            }

            // MainActivity shows the link itself. Any other host hands it to whichever app handles
            // ACTION_VIEW.
            if (activity is MainActivity) {
                (activity as MainActivity).viewWebsite(promoLink)
            }
            else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(promoLink))
                startActivity(intent)
            }
        }
    }

    private fun isAppHost(link: String): Boolean {
        val host = Uri.parse(link).host?.lowercase() ?: return false
        return host == "app.example" || host.endsWith(".app.example")
    }

    /**
     * These three methods act only when the current page is a CitizensGridFrag and do nothing on
     * other pages.
     */
    fun updateStatsArray(array: ArrayList<ProfileStatsModel>) {
        val gridFrag = currentFragment
        if (gridFrag is CitizensGridFrag) {
            gridFrag.updateStatsArray(array)
        }
    }
    fun updateCitizenList(updatedIndex: Int, updatedProfile: UpdateProfileModel) {
        val gridFrag = currentFragment
        if (gridFrag is CitizensGridFrag) {
            gridFrag.updateCitizenList(auth.memberId, updatedIndex, updatedProfile)
        }
    }
    fun scrollTo(lastProfileIndex: Int) {
        val gridFrag = currentFragment
        if (gridFrag is CitizensGridFrag) {
            gridFrag.scrollTo(lastProfileIndex)
        }
    }
    fun onCloseMedia(updatedMediaReactionModel: MediaReactionModel?) {
        // A null model means nothing changed. Otherwise the updated reaction is handed to the
        // stream page.
        if (updatedMediaReactionModel != null) {
            val f = currentFragment
            if (f is BVStreamFrag) {
                f.updateReaction(updatedMediaReactionModel)
            }
        }
    }

    // BVCitizensGridFrag Listener
    override fun getDisplayedFragName(): String {
        // Any tab other than the registered grid is reported as the checked-in grid.
        if (binding.viewPager.currentItem == registeredIndex) {
            return "bvRegistered"
        }
        else {
            return "bvCheckedIn"
        }
    }

    // BVCitizensGridFrag Listener
    override fun playRefresh() {
        // The refresh sound is played by the host.
        iBiggerVegasFragContainer?.playRefreshSound()
    }

    // BVCitizensGridFrag Listener
    // BVStream Listener
    override fun sendEnote(citizen: ProfileStatsModel, trackViewLog: Boolean) {
        // Logs the view when asked, then sends the single citizen to the host as a one-item list
        // at index 0.
        if (trackViewLog) {
            updateViewLog(citizen.memberId)
        }

        val enotesArray: ArrayList<ProfileStatsModel> = ArrayList()
        enotesArray.add(citizen)
        iBiggerVegasFragContainer?.sendEnote(enotesArray, 0, trackViewLog, "BiggerVegas")
    }

    // BVCitizensGridFrag Listener
    override fun showFlirtsDialog(citizen: CitizensThumbsModel, trackViewLog: Boolean) {
        if (trackViewLog) {
            updateViewLog(citizen.memberId)
        }
        // Kept because SendFlirtFragment reports back only the emotion and its position through
        // sendFlirt.
        flirtMemberId = citizen.memberId
        val dialog = SendFlirtFragment()
        dialog.setSelection(0, citizen.username, citizen.indexPhoto, citizen.onlineStatusId, false, "")
        dialog.show(childFragmentManager, FRAG_TAG_FLIRTS_DIALOG)
    }
    // IFlirtsListener from SendFlirtFragment
    override fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int) {
        // Posts to the member saved by showFlirtsDialog. Success shows a short confirmation; any
        // other status shows nothing.
        val postParams = JSONObject()
        postParams.put("toMemberId", flirtMemberId)
        postParams.put("emotion", flirtEmotion)

        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, RequestMethod.POST, "flirts", postParams, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                if (_binding == null) { return }

                if (status == 1) {
                    Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.flirts_sent), Snackbar.LENGTH_SHORT).show()
                }
            }
        })
    }

    // BVCitizensGridFrag Listener
    // BVStream Listener
    override fun updateFavorite(vFaved: Boolean, memberId: Int, username: String, selectedPosition: Int, trackViewLog: Boolean, purgeOldest: Boolean) {
        // Adding posts to users/favorites/{memberId}, and removing sends DELETE to the same path.
        // On success, the current grid updates its favorite flag at selectedPosition.
        if (trackViewLog) {
            updateViewLog(memberId)
        }

        val post = "users/favorites/$memberId"
        VolleyCache.enableSkip(-1)
        if (vFaved) {
            val postParams = JSONObject()
            // purgeOldest is false on the first attempt. It becomes true only through the retry
            // started from the limit alert.
            postParams.put("purgeOldest", purgeOldest)
            VolleyRestClient.performRestCall(context, RequestMethod.POST, post, postParams, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (_binding == null) { return }

                    if (status == 1) {
                        val f = currentFragment
                        if (f is CitizensGridFrag) {
                            f.updateVFaved(vFaved, selectedPosition)
                        }
                    }
                    else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                        // Each limit detail falls back on its own when absent: the favorites type
                        // for type, and 0 for count, limit and upgrade.
                        val type = try { jsonObject.getInt("type") } catch (_: JSONException) { Globals.LIMIT_REACHED_TYPE.FAVS }
                        val count = try { jsonObject.getInt("count") } catch (_: JSONException) { 0 }
                        val limit = try { jsonObject.getInt("limit") } catch (_: JSONException) { 0 }
                        val upgrade = try { jsonObject.getInt("upgrade") } catch (_: JSONException) { 0 }

                        // Accepting the purge in the limit alert repeats the same call with
                        // purgeOldest true, so the server is asked to drop the oldest entry to
                        // make room.
                        Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, username, object : LimitReachedResponseHandler() {
                            override fun onPurgeOldest() {
                                // Retry, removing the oldest favorite
                                updateFavorite(vFaved, memberId, username, selectedPosition, trackViewLog, true)
                            }
                        })
                    }
                }
            })
        }
        else {
            // Removal has no limit branch. Only a status of 1 changes the grid.
            VolleyRestClient.performRestCall(context, RequestMethod.DELETE, post, null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (_binding == null) { return }

                    if (status == 1) {
                        val f = currentFragment
                        if (f is CitizensGridFrag) {
                            f.updateVFaved(vFaved, selectedPosition)
                        }
                    }
                }
            })
        }
    }

    // BVCitizensGridFrag Listener
    // BVStream Listener
    override fun updateKey(vKey: Boolean, memberId: Int, username: String, selectedPosition: Int, trackViewLog: Boolean, purgeOldest: Boolean) {
        // Same flow as updateFavorite, but on users/keys/{memberId}. It updates the grid's key
        // flag and uses the keys limit type as the default.
        if (trackViewLog) {
            updateViewLog(memberId)
        }

        val post = "users/keys/$memberId"
        VolleyCache.enableSkip(-1)
        if (vKey) {
            val postParams = JSONObject()
            postParams.put("purgeOldest", purgeOldest)
            VolleyRestClient.performRestCall(context, RequestMethod.POST, post, postParams, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (_binding == null) { return }

                    if (status == 1) {
                        val f = currentFragment
                        if (f is CitizensGridFrag) {
                            f.updateVKey(vKey, selectedPosition)
                        }
                    }
                    else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                        val type = try { jsonObject.getInt("type") } catch (_: JSONException) { Globals.LIMIT_REACHED_TYPE.KEYS }
                        val count = try { jsonObject.getInt("count") } catch (_: JSONException) { 0 }
                        val limit = try { jsonObject.getInt("limit") } catch (_: JSONException) { 0 }
                        val upgrade = try { jsonObject.getInt("upgrade") } catch (_: JSONException) { 0 }

                        Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, username, object : LimitReachedResponseHandler() {
                            override fun onPurgeOldest() {
                                // Retry, removing the oldest key
                                updateKey(vKey, memberId, username, selectedPosition, trackViewLog, true)
                            }
                        })
                    }
                }
            })
        }
        else {
            VolleyRestClient.performRestCall(context, RequestMethod.DELETE, post, null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (_binding == null) { return }

                    if (status == 1) {
                        val f = currentFragment
                        if (f is CitizensGridFrag) {
                            f.updateVKey(vKey, selectedPosition)
                        }
                    }
                }
            })
        }
    }

    fun updateViewLog(viewedMemberId: Int) {
        // Records a view only for other members and only when auth.log is on. The time is stored
        // in whole seconds, so 1,500,999 ms becomes 1,500.
        if (viewedMemberId != auth.memberId && auth.log) {
            BcDatabaseHelper(context, this).updateViewLog(ViewLogModel(auth.memberId, System.currentTimeMillis() / 1000, viewedMemberId))
        }
    }

    // CitizensFilterDialogFragment ICitizensFilterListener
    override fun updateFilter(citizensFilter: CitizensFilter) {
        // The returned filter replaces the current tab's stored one. Any tab other than registered
        // or stream stores into the checked-in slot. The page then reloads from the start with the
        // new filter.
        if (_binding == null) { return }

        if (binding.viewPager.currentItem == registeredIndex) {
            citizensRegisteredFilter = citizensFilter
        }
        else if (binding.viewPager.currentItem == streamIndex) {
            streamFilter = citizensFilter
        }
        else {
            citizensCheckedInFilter = citizensFilter
        }

        val f = currentFragment
        when (f) {
            is BVCitizensGridFrag -> {
                f.populateCitizensList(0)
            }
            is BVStreamFrag -> {
                f.populateNewsfeedList(0)
            }
        }
    }

    // CitizensFilterDialogFragment IFilterMultiDialogListener
    override fun getFilter(filterType: Int): ArrayList<FilterItem> {
        // These three delegate to the open filter dialog. With none open, they return an empty
        // list or empty string, and setFilter does nothing.
        return if (filterDialog != null) { filterDialog!!.getFilter(filterType) } else { ArrayList() }
    }
    override fun getFilterString(filterType: Int): String {
        return if (filterDialog != null) { filterDialog!!.getFilterString(filterType) } else { "" }
    }
    override fun setFilter(filterType: Int, updatedFilter: String) {
        filterDialog?.setFilter(filterType, updatedFilter)
    }
    override fun invalidateMenu() {
        activity?.invalidateOptionsMenu()
    }

    override fun videoUploadComplete() {
        // Snackbar needs binding.root, so the message is shown only while the view exists.
        if (_binding != null) {
            Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.processing_bv_video), Snackbar.LENGTH_LONG).show()
        }
    }

    override fun displayVideoNotFound() {
        Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.video_not_found), false)
    }

    override fun resetBadgeCount() {
        // Clears the stored badge count and asks the host to redraw its navigation badges.
        auth.newBvBadge = 0
        iBiggerVegasFragContainer?.updateNavBadges()
    }

    override fun getIReactionListener(): ReactionView.IReactionListener {
        // The container itself receives reaction choices and forwards them to the stream page in
        // didSelectReaction.
        return this
    }

    override fun isBuzz(): Boolean {
        return false
    }

    override fun getParentLayout(): RelativeLayout {
        // Marks the reaction view as shown and returns the stream page's main layout. On any other
        // page, a new detached layout is returned so the caller always gets a view.
        reactionViewShown = true
        val f = currentFragment
        return if (f is BVStreamFrag) {
            f.mainLayout
        } else {
            RelativeLayout(context)
        }
    }

    override fun termsViewCreated() {

    }

    override fun getButtonLayout(index: Int): RelativeLayout {
        // Same fallback as getParentLayout, for the button layout at index.
        val f = currentFragment
        return if (f is BVStreamFrag) {
            f.getButtonLayout(index)
        } else {
            RelativeLayout(context)
        }
    }

    override fun getShowRegistered(): Boolean {
        // Values read from the setup response and exposed to child pages.
        return showRegistered
    }
    override fun getRegCount(): Int {
        return regCount
    }

    override fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int) {
        val f = currentFragment
        if (f is BVStreamFrag) {
            f.didSelectReaction(reactionModel, index, id)
        }
    }

    // Photo/Video Upload
    private fun displayUploadDialog() {
        // The item order fixes the positions handled below: 0 take photo, 1 pick photo, 2 record
        // video, 3 pick video.
        val items = Array(4) { "" }
        items[0] = Utilities.getLocalizedString(context, R.string.take_photo)
        items[1] = Utilities.getLocalizedString(context, R.string.photo_from_device)
        items[2] = Utilities.getLocalizedString(context, R.string.take_video)
        items[3] = Utilities.getLocalizedString(context, R.string.video_from_device)
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(context, R.string.upload))
        builder.setItems(items) { _: DialogInterface, position: Int ->
            when (position) {
                // Taking a photo needs CAMERA, and below API 29 also READ_EXTERNAL_STORAGE. The
                // condition reads as (storage missing and API below 29) or camera missing, because
                // && binds tighter than ||.
                0 -> {
                    // Take Photo
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < 29 ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // When the system advises showing a rationale, an explanation alert
                        // appears instead of a request.
                        if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < 29) || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            Utilities.displayPermissionAlert(context, Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc))
                        }
                        else {
                            // Saved so the permission callback calls takeMedia(true) once every
                            // requested permission is granted.
                            permissionAction = PermissionAction.NEW_PHOTO
                            if (Build.VERSION.SDK_INT < 29) {
                                requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                            }
                            else {
                                requestMultiplePermissions.launch(arrayOf(Manifest.permission.CAMERA))
                            }
                        }
                    }
                    else {
                        takeMedia(true)
                    }
                }
                // Picking a photo needs READ_EXTERNAL_STORAGE only below API 29; from 29 on, the
                // picker opens directly.
                1 -> {
                    // Select Image From Device
                    if (Build.VERSION.SDK_INT < 29) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            getMedia(true)
                        }
                        else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (activity != null) {
                                Utilities.displayPermissionAlert(context, Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc))
                            }
                        }
                        else {
                            permissionAction = PermissionAction.EXISTING_PHOTO
                            requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                        }
                    }
                    else {
                        getMedia(true)
                    }
                }
                // Recording video also needs RECORD_AUDIO, so up to three permissions are
                // requested below API 29 and two from 29 on.
                2 -> {
                    // Take Video
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < 29 ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < 29) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            Utilities.displayPermissionAlert(context, Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc))
                        }
                        else {
                            permissionAction = PermissionAction.NEW_VIDEO
                            if (Build.VERSION.SDK_INT < 29) {
                                requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                            }
                            else {
                                requestMultiplePermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                            }
                        }
                    }
                    else {
                        takeMedia(false)
                    }
                }
                // Picking a video follows the same rule as picking a photo: storage permission is
                // checked only below API 29.
                3 -> {
                    // Select Video From Device
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < 29) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < 29) {
                            Utilities.displayPermissionAlert(context, Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc))
                        }
                        else {
                            permissionAction = PermissionAction.EXISTING_VIDEO
                            requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                        }
                    }
                    else {
                        getMedia(false)
                    }
                }
            }
        }
            .show()
    }

    // RequestMultiplePermissions
    private val requestMultiplePermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        var granted = true
        // Registered as a property initializer, so the launcher exists before the fragment starts,
        // as the Activity Result API requires. The result counts as granted only if every
        // requested permission was granted, and an empty result map also counts as granted.
        permissions.entries.forEach {
            if (!it.value) { granted = false }
        }
        // Resumes the action saved in permissionAction before the request. One denial drops the
        // action silently.
        if (granted) {
            // Perform Appropriate Action
            if (permissionAction == PermissionAction.NEW_PHOTO) {
                takeMedia(true)
            }
            else if (permissionAction == PermissionAction.EXISTING_PHOTO) {
                getMedia(true)
            }
            else if (permissionAction == PermissionAction.NEW_VIDEO) {
                takeMedia(false)
            }
            else if (permissionAction == PermissionAction.EXISTING_VIDEO) {
                getMedia(false)
            }
        }
    }

    // From Library
    private fun getMedia(isPhoto: Boolean) {
        // Opens a library picker for images or videos, preferring ACTION_PICK. It falls back to
        // ACTION_GET_CONTENT when launching throws ActivityNotFoundException because no app
        // handles the pick intent. The result arrives in photoExistingLauncher or
        // videoExistingLauncher.
        var intent: Intent

        if (isPhoto) {
            // No camera file is involved in this path.
            mCurrentMediaPath = ""
            try {
                intent = Intent(Intent.ACTION_PICK, null)
                intent.type = "image/*"
                photoExistingLauncher.launch(intent)
            }
            catch (_:ActivityNotFoundException) {
                intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                intent.type = "image/*"
                photoExistingLauncher.launch(intent)
            }
        }
        else {
            mCurrentMediaPath = ""
            try {
                intent = Intent(Intent.ACTION_PICK, null)
                intent.type = "video/*"
                videoExistingLauncher.launch(intent)
            }
            catch (_:ActivityNotFoundException) {
                intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                intent.type = "video/*"
                videoExistingLauncher.launch(intent)
            }
        }
    }

    // Photo from ActivityResult Contracts
    private val photoExistingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result without a URI reaches displayConfirmationDialog as null, which shows the
            // error dialog.
            displayConfirmationDialog(result.data?.data, null)
        }
    }

    // Action takes pic or video
    private fun takeMedia(takePhoto: Boolean) {
        // For photos, a new file is created first and its content URI is passed as EXTRA_OUTPUT,
        // so the camera writes the full image there. photoNewLauncher then reads photoFile. If
        // file creation throws, nothing is launched.
        if (takePhoto) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (intent.resolveActivity(context.packageManager) != null) {
                // Create the File where the photo should go
                photoFile = null
                try {
                    photoFile = Utilities.createImageFile(context)
                    // The file: prefix is part of the stored value.
                    mCurrentMediaPath = "file:" + photoFile!!.absolutePath
                }
                catch (_: IOException) {
                    // Error occurred while creating the File
                    return
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(context, "com.velsavo.BiggerCity.provider", photoFile!!)
                    )
                    photoNewLauncher.launch(intent)
                }
            }
        }
        else {
            // For videos, the package of the default home app decides the path. When it contains
            // com.google.android, the camera starts without an output URI and the result's data
            // URI is used. Otherwise a file is created, and its path and URI are remembered and
            // passed as EXTRA_OUTPUT.
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            val info = context.packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
            googleDevice = info != null && info.activityInfo != null && info.activityInfo.packageName != null && info.activityInfo.packageName.contains("com.google.android")

            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // EXTRA_VIDEO_QUALITY 1 asks the camera for high quality.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            if (intent.resolveActivity(context.packageManager) != null) {
                if (googleDevice) {
                    videoNewLauncher.launch(intent)
                }
                else {
                    var videoFile: File? = null
                    try {
                        videoFile = Utilities.createVideoFile(context)
                    }
                    catch (ex: IOException) {
                        ex.printStackTrace()
                        return
                    }

                    if (videoFile == null) {
                        return  // Continue only if the File was successfully created.
                    }
                    else {
                        mCurrentMediaPath = "file:" + videoFile.absolutePath
                        // Remembered so videoNewLauncher can find the recording, since the result
                        // is not read for a URI on this path.
                        mCurrentMediaUri = FileProvider.getUriForFile(context, "com.velsavo.BiggerCity.provider", videoFile)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentMediaUri)

                        if (intent.resolveActivity(context.packageManager) != null) {
                            videoNewLauncher.launch(intent)
                        }
                    }
                }
            }
        }
    }

    // Photo from ActivityResult Contracts
    private val photoNewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The camera was given photoFile's URI, so the image is read back through the same
            // provider URI.
            if (photoFile != null) {
                displayConfirmationDialog(FileProvider.getUriForFile(context, "com.velsavo.BiggerCity.provider", photoFile!!), null)
            }
            else {
                displayErrorDialog()
            }
        }
    }

    // From Library
    private val videoExistingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Resolves a file path for the picked URI and opens the VideoTranscode description
            // dialog, marked with biggerVegasMedia. Completion and errors come back through the
            // VideoTranscodeListener methods of this class.
            if (activity != null && result.data?.data != null) {
                val uri = result.data!!.data!!
                val path = ImageFilePath.getPath(context, uri)
                VideoTranscode(requireActivity(), path, uri, false, this as VideoTranscodeListener).apply {
                    biggerVegasMedia = true
                    displayDescDialog(layoutInflater)
                }
            }
        }
    }

    // From Camera
    private val videoNewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (activity != null) {
                var transcodeVideoDescDialog: VideoTranscode? = null
                // On the Google path, the URI returned in the result is used, and nothing happens
                // if it is absent. Other devices use the path and URI remembered in takeMedia.
                if (googleDevice && result.data?.data != null) {
                    val uri = result.data!!.data!!
                    transcodeVideoDescDialog = VideoTranscode(requireActivity(), uri.path, uri, true, this as VideoTranscodeListener)
                }
                else if (!googleDevice) {
                    transcodeVideoDescDialog = VideoTranscode(requireActivity(), mCurrentMediaPath, mCurrentMediaUri!!, true, this as VideoTranscodeListener)
                }

                if (transcodeVideoDescDialog != null) {
                    transcodeVideoDescDialog.biggerVegasMedia = true
                    transcodeVideoDescDialog.displayDescDialog(layoutInflater)
                }
            }
        }
    }

    // Cropper Stuff
    private val cropImage = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            // Use the returned uri
            val uriContent = result.uriContent
            // Uses the cropped URI and bitmap only when both are present. Otherwise the original
            // image is shown again. An unsuccessful result returns to the image stored before the
            // cropper was launched.
            val uriFilePath = result.getUriFilePath(context)
            val bitmap = result.getBitmap(context)
            if (bitmap != null && uriContent != null) {
                displayConfirmationDialog(uriContent, bitmap)
            }
            else  {
                displayConfirmationDialog(result.originalUri, result.originalBitmap)
            }
        }
        else {
            // An error occurred.
            displayConfirmationDialog(confirmationUri, confirmationBitmap)
        }
    }

    /**
     * Shows the picked, captured or cropped image for approval. editedBitmap takes precedence over
     * uri. If it is null, the bitmap is decoded from uri, and any decoding failure shows the error
     * dialog.
     */
    private fun displayConfirmationDialog(uri: Uri?, editedBitmap: Bitmap?) {
        // If Null, means both failed, so display error
        if (uri == null && editedBitmap == null) {
            // Neither source is available, so there is nothing to show or upload.
            displayErrorDialog()
            return
        }

        // Else scale and display photo
        var fileImage = editedBitmap
        if (fileImage == null && uri != null) {
            try {
                // ImageDecoder exists from API 28; older versions use the deprecated MediaStore
                // helper.
                fileImage = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    @Suppress("DEPRECATION")
                    MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                }
                else {
                    val src = ImageDecoder.createSource(context.contentResolver, uri)
                    ImageDecoder.decodeBitmap(src)
                }
            }
            catch (e: FileNotFoundException) {
                displayErrorDialog()
                return
            }
            catch (e: NullPointerException) {
                displayErrorDialog()
                return
            }
            catch (e: Exception) {
                displayErrorDialog()
                return
            }
        }

        try {
            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            val imageView = ImageView(context)
            if (fileImage != null) {
                val scaledBitmap: Bitmap
                // Scaling applies only to the preview. The longer side, with square images treated
                // as portrait, is fitted to 75% of the screen's matching dimension, capped at 1200
                // pixels. For a 4000x3000 photo on a 1080-pixel-wide screen, 810 is under 1200, so
                // the scale is 810/4000 = 0.2025 and the preview is 810x607. A 3000x4000 photo on
                // a 2400-pixel-tall screen gives 1800, which is capped to 1200, so the scale is
                // 0.3 and the preview is 900x1200.
                val newImageWidth = Resources.getSystem().displayMetrics.widthPixels
                val newImageHeight = Resources.getSystem().displayMetrics.heightPixels
                val scale: Float
                val scaledWidth: Int
                val scaledHeight: Int
                scale = if (fileImage.width > fileImage.height) {
                    if (newImageWidth * 0.75 < 1200) (newImageWidth * 0.75f) / fileImage.width else 1200f / fileImage.width
                }
                else {
                    if (newImageHeight * 0.75 < 1200) (newImageHeight * 0.75f) / fileImage.height else 1200f / fileImage.height
                }
                scaledWidth = (fileImage.width * scale).toInt()
                scaledHeight = (fileImage.height * scale).toInt()
                // Creates the reduced copy for the dialog. The unscaled fileImage is what later
                // gets uploaded.
                scaledBitmap = Bitmap.createScaledBitmap(fileImage, scaledWidth, scaledHeight, false)
                imageView.setImageBitmap(scaledBitmap)
            }
            else {
                imageView.setImageBitmap(fileImage)
            }
            // Yes uploads the unscaled bitmap, recycling the crop stash unless it is the very
            // image being uploaded. No recycles both bitmaps. Edit keeps the current image and URI
            // and launches the cropper, whose result reopens this dialog.
            builder.setTitle(Utilities.getLocalizedString(context, R.string.and_confirm_upload_photo))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.and_yes)) { _: DialogInterface?, _: Int ->
                    if (confirmationBitmap !== fileImage) confirmationBitmap?.recycle()
                    confirmationBitmap = null
                    confirmationUri = null
                    displayDescDialog(fileImage, 0)
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.and_no)) { _: DialogInterface?, _: Int ->
                    confirmationBitmap?.recycle()
                    confirmationBitmap = null
                    confirmationUri = null
                    fileImage?.recycle()
                }
                .setNeutralButton(Utilities.getLocalizedString(context, R.string.edit)) { _: DialogInterface?, _: Int ->
                    confirmationBitmap = fileImage
                    // These values let cropImage come back to this same image if cropping does not
                    // succeed.
                    confirmationUri = uri
                    cropImage.launch(
                        CropImageContractOptions(
                            uri,
                            CropImageOptions(
                                guidelines = CropImageView.Guidelines.ON,
                                initialCropWindowPaddingRatio = 0f,
                                activityTitle = Utilities.getLocalizedString(context, R.string.edit),
                                outputCompressFormat = Bitmap.CompressFormat.JPEG,
                                allowFlipping = true,
                                cropMenuCropButtonTitle = Utilities.getLocalizedString(context, R.string.save))
                        )
                    )
                }
                .setView(imageView)
            val dialog = builder.create()
            // Touches outside do not dismiss the dialog, so the user must choose one of the three
            // buttons.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
        catch (e: Exception) {
            // If the dialog cannot be built or shown, the flow skips confirmation and goes
            // straight to the description.
            displayDescDialog(fileImage, 0)
        }
    }

    /**
     * Asks for an optional description, then uploads. Save and Skip both start uploadPhoto with
     * the same bitmap, and Skip sends an empty description. The crop stash is released on entry
     * because it is no longer needed.
     */
    private fun displayDescDialog(fileImage: Bitmap?, photoPerms: Int) {
        confirmationBitmap?.recycle()
        confirmationBitmap = null
        confirmationUri = null

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(context, R.string.add_description))

        val inflater = layoutInflater
        val linearLayout = inflater.inflate(R.layout.dialog_video_desc, null) as LinearLayout
        val et = linearLayout.findViewById<EditText>(R.id.etDesc)!!
        // Focus starts in the description field.
        et.requestFocus()

        builder.setView(linearLayout)
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.save)) { dialogInterface: DialogInterface?, _: Int ->
                uploadPhotoScope.launch { uploadPhoto(fileImage, photoPerms, et.text.toString()) }
                // The upload coroutine still holds fileImage, so only the crop stash is recycled
                // here.
                confirmationBitmap?.recycle()
                confirmationBitmap = null
                confirmationUri = null
                dialogInterface?.dismiss()
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.skip)) { dialogInterface: DialogInterface?, _: Int ->
                uploadPhotoScope.launch { uploadPhoto(fileImage, photoPerms, "") }
                confirmationBitmap?.recycle()
                confirmationBitmap = null
                confirmationUri = null
                dialogInterface?.dismiss()
            }
        val dialog = builder.create()
        // Outside touches cannot dismiss it, so an upload always starts through Save or Skip.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun displayErrorDialog() {
        val errorBuilder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        // Plain error alert whose OK button only closes it.
        errorBuilder.setMessage(Utilities.getLocalizedString(context, R.string.and_error_uploading_photo))
            .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->  }
        val errorDialog = errorBuilder.create()
        errorDialog.setCanceledOnTouchOutside(false)
        errorDialog.show()
        // The message view exists only after show, so it is looked up afterwards to center the
        // text.
        val messageText = errorDialog.findViewById<TextView>(android.R.id.message)!!
        messageText.gravity = Gravity.CENTER
    }

    private suspend fun uploadPhoto(fileImage: Bitmap?, photoPerms: Int, photoDesc: String) {
        // JPEG compression at quality 100 runs on Dispatchers.Default. The loading dialog and the
        // request then start back on the main thread, which views require. A null bitmap yields an
        // empty byte array.
        withContext(Dispatchers.Default) {
            // Compress the photo off the main thread, then upload from the main thread
            val stream = ByteArrayOutputStream()
            fileImage?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val imageData = ImageData().also { it.scaledImageArray = stream.toByteArray() }
            withContext(Dispatchers.Main) {
                displayLoadingDialog()
                postPhoto(imageData, photoPerms, photoDesc)
            }
        }
    }

    /**
     * Builds a centered spinner in a dialog that cannot be cancelled by back or by outside touch.
     * Its only button cancels the running upload request.
     */
    private fun displayLoadingDialog() {
        // Layout
        val relativeLayout = RelativeLayout(context)
        val progressBar = ProgressBar(context)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        progressBar.layoutParams = params
        relativeLayout.addView(progressBar)

        // AlertDialog.Builder
        val alertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        alertDialog.setView(relativeLayout)
            .setCancelable(false)
            .setTitle(Utilities.getLocalizedString(context, R.string.uploading))
            .setNegativeButton(R.string.cancel) { _: DialogInterface?, _: Int ->
                uploadRequest?.cancel()
            }

        // AlertDialog
        uploadDialog = alertDialog.create()
        uploadDialog?.setCanceledOnTouchOutside(false)

        // Display
        uploadDialog?.show()
    }

    /**
     * Sends the description, photoPerms as securityId, and the image bytes to biggervegas/photos.
     */
    private fun postPhoto(imageData: ImageData, photoPerms: Int, photoDesc: String) {
        val params = JSONObject()
        params.put("description", photoDesc)
        params.put("securityId", photoPerms)

        VolleyCache.enableSkip(-1)
        uploadRequest = VolleyRestClient.performMultipartRequest(context, "biggervegas/photos", params, imageData, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                // On success, the camera's temporary file is deleted if it exists and the current
                // page reloads. Any other status only dismisses the loading dialog.
                if (status == 1) {
                    if (photoFile != null && photoFile!!.exists()) {
                        photoFile!!.delete()
                    }
                    uploadDialog?.dismiss()
                    // refreshScreen checks _binding itself, so this is harmless after the view is
                    // gone.
                    refreshScreen()
                }
                else {
                    uploadDialog?.dismiss()
                }
            }
        })
    }

    /**
     * Tab switches from the setup response. false hides the tab.
     */
    inner class SetupTabsModel {
        var info:Boolean = false
        var register:Boolean = false
        var registered:Boolean = false
        var checkedIn:Boolean = false
        var schedule:Boolean = false
        var maps:Boolean = false
        var stream:Boolean = false
        var survey:Boolean = false
    }

    /**
     * URLs of the web-based tabs. The registered, checked-in and stream tabs are native pages and
     * have no URL here.
     */
    inner class SetupWebViewsModel {
        var info:String = ""
        var register:String = ""
        var schedule:String = ""
        var maps:String = ""
        var survey:String = ""
    }

    /**
     * Builds pages on demand from the positions assigned in setUpViewPager.
     */
    inner class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        override fun getItemCount(): Int {
            // One page per icon, so the count always matches the number of tabs given custom
            // views.
            return icons.size
        }

        override fun createFragment(position: Int): Fragment {
            // The branches are compared in order against the stored indices, and the first equal
            // one wins. Hidden tabs hold -1, which no position matches.
            return when (position) {
                infoIndex -> {
                    TermsPoliciesFrag().apply {
                        url = setupWebViewsModel.info
                        biggerVegas = true
                    }
                }
                registerIndex -> {
                    TermsPoliciesFrag().apply {
                        url = setupWebViewsModel.register
                        biggerVegas = true
                    }
                }
                registeredIndex -> {
                    // This name is the same one getDisplayedFragName reports for the tab.
                    BVCitizensGridFrag.newInstance("bvRegistered")
                }
                checkedInIndex -> {
                    BVCitizensGridFrag.newInstance("bvCheckedIn")
                }
                streamIndex -> {
                    BVStreamFrag()
                }
                scheduleIndex -> {
                    TermsPoliciesFrag().apply {
                        url = setupWebViewsModel.schedule
                        biggerVegas = true
                    }
                }
                mapsIndex -> {
                    TermsPoliciesFrag().apply {
                        url = setupWebViewsModel.maps
                        biggerVegas = true
                    }
                }
                surveyIndex -> {
                    TermsPoliciesFrag().apply {
                        url = setupWebViewsModel.survey
                        biggerVegas = true
                    }
                }
                else -> {
                    // A position that matches no index falls back to the info page.
                    TermsPoliciesFrag().apply {
                        url = setupWebViewsModel.info
                        biggerVegas = true
                    }
                }
            }
        }
    }

    companion object {
        private val LOG_TAG = BiggerVegasFragContainer::class.java.simpleName
        private const val FRAG_TAG_CITIZENS_FITLER_DIALOG = "CitizensFilterDialogFragment"
        /**
         * Tag under which showFlirtsDialog adds SendFlirtFragment to the child fragment manager.
         */
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
        private const val INDEX_TAG = "index"
    }
}

/*
 * Shows a four-page settings screen in a ViewPager2 with icon-only tabs for account, email,
 * options and delete pages. It fetches the member's settings from the "user/settings" REST
 * endpoint into one shared SettingsModel and pushes that model into the first three pages through
 * initViews. Page switches and back presses ask the current page whether it has unsaved edits and
 * confirm before discarding them. The toolbar save item is enabled only while the current page
 * reports valid changes, and it triggers that page's save. The host activity must implement
 * ISettingsFragment, which receives the title and the final back-press handling.
 */
package com.velsavo.BiggerCity.settings

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentSettingsBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.KeyHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SettingsFragment() : BaseFragment(), ISettingsFragListener {
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws if read while _binding is null, that is before onCreateView or after onDestroyView,
     * so asynchronous paths check _binding first.
     */
    private val binding: FragmentSettingsBinding
        get() = _binding!!

    private var iSettingsFragment: ISettingsFragment? = null

    lateinit var auth: Authentication
    private var keyHelper: KeyHelper? = null

    /**
     * One-shot request: onResume jumps to the options page when this is set, then clears it.
     */
    var displayNotificationSettings = false

    lateinit var ctx: Context

    /**
     * The context is kept in ctx and is also cast to the host callback, so a host without
     * ISettingsFragment fails here at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        auth = Authentication(context)

        try {
            iSettingsFragment = context as ISettingsFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement SettingsFragment!")
        }

        keyHelper = KeyHelper.getInstance(context)
    }

    /**
     * Returns the context captured in onAttach rather than the nullable framework value, so calls
     * before onAttach hit an uninitialized lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    private var tabsPagerAdapter: TabsPagerAdapter? = null
    /**
     * The order here fixes tab order and the page count of four, because getItemCount returns
     * icons.size; indexes must stay in step with createFragment, updateTitle and the currentIndex
     * switches.
     */
    @DrawableRes
    val icons = intArrayOf(
        R.drawable.ic_tabs_account,
        R.drawable.ic_menu_email,
        R.drawable.ic_menu_gear,
        R.drawable.ic_fab_delete
    )

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateTitle()

                // currentIndex still points at the page being left, so this asks that page about
                // edits. Example: editing on page 1 and swiping to 2 checks the email page and
                // shows the dialog.
                val isChanged = isSettingsChanged
                // The position check stops a loop: when "no" moves the pager back, this callback
                // runs again with position equal to currentIndex and takes the else branch.
                if (isChanged && currentIndex != position) {
                    val alertDialogBuilder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                    alertDialogBuilder.setTitle(
                        Utilities.getLocalizedString(
                            context,
                            R.string.unsaved_changes
                        )
                    )
                        .setMessage(
                            Utilities.getLocalizedString(
                                context,
                                R.string.discard_changes
                            )
                        )
                        .setPositiveButton(
                            R.string.and_yes
                        ) { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                            // Accepting the move resets every page from settingsModel, which
                            // throws away the edits made on the page that was left.
                            currentIndex = position
                            updateFragSettings(settingsModel)
                        }
                        .setNegativeButton(
                            R.string.and_no
                        ) { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                            // Returns to the page with the edits; currentIndex was never changed,
                            // so the edits stay in place.
                            binding.viewPager.setCurrentItem(currentIndex)
                        }

                    val alertDialog = alertDialogBuilder.create()
                    // Only a touch outside is blocked, so the user answers through the buttons
                    // rather than by tapping past the dialog.
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                } else {
                    currentIndex = position
                }

                // Icons
                for (i in icons.indices) {
                    val tab = binding.tabLayout.getTabAt(i)
                    // Custom views are attached in onCreateView; tabs without one give null here,
                    // and the null-aware calls then skip tinting.
                    val relativeLayout = tab?.customView as RelativeLayout?
                    val icon = relativeLayout?.findViewById<ImageView>(R.id.ivIcon)
                    if (i == position) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            icon?.setColorFilter(
                                context.getColor(R.color.colorTabSelected),
                                PorterDuff.Mode.SRC_IN
                            )
                        } else {
                            icon?.setColorFilter(
                                context.resources.getColor(R.color.colorTabSelected),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            icon?.setColorFilter(
                                context.getColor(R.color.colorTabUnselected),
                                PorterDuff.Mode.SRC_IN
                            )
                        } else {
                            icon?.setColorFilter(
                                context.resources.getColor(R.color.colorTabUnselected),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                    }
                }
            }
        }
    /**
     * Index of the page whose edits count as current; it can lag behind viewPager.currentItem
     * while the discard dialog is open, and it drives the menu and isSettingsChanged.
     */
    var currentIndex: Int = 0

    /**
     * These fields are replaced by createFragment and by the restore in onCreate, so they always
     * name the instances the pager shows; the private setters keep swaps inside this class.
     */
    var settingsAccountFrag: SettingsAccountFrag = SettingsAccountFrag()
        private set
    var settingsEmailFrag: SettingsEmailFrag = SettingsEmailFrag()
        private set
    var settingsOptionsFrag: SettingsOptionsFrag = SettingsOptionsFrag()
        private set
    var settingsDeleteFrag: SettingsDeleteFrag = SettingsDeleteFrag()
        private set

    /**
     * Last loaded or saved values, shared by the pages; the same instance is kept and refilled in
     * place by the server response and copyModel.
     */
    var settingsModel: SettingsModel = SettingsModel()

    /**
     * Parses the server's lusr timestamp; getMemberSettings sets the time zone to UTC before each
     * parse.
     */
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // With no activity there is nothing to host the pager, so no view is returned.
        if (activity == null) return null

        // Paired with unregisterOnPageChangeCallback in onDestroyView, so the callback never
        // outlives the binding it reads.
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        tabsPagerAdapter = TabsPagerAdapter(this)
        binding.viewPager.adapter = tabsPagerAdapter
        // With four pages, a limit of three on each side keeps every page created once laid out,
        // so updateFragSettings can reach all of them.
        binding.viewPager.offscreenPageLimit = 3


        // The empty configure block leaves the tabs without text; attach() must run before the
        // loop below, because getTabAt returns null until the mediator has created the tabs.
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { _: TabLayout.Tab, _: Int -> }.attach()

        // The pager starts on position 0, so tab 0 starts with the selected tint and the others
        // unselected; badges are hidden on every tab.
        for (i in icons.indices) {
            val relativeLayout =
                LayoutInflater.from(context).inflate(R.layout.tab_enote, container, false) as RelativeLayout?
            val icon = relativeLayout?.findViewById<ImageView>(R.id.ivIcon)
            icon?.setImageResource(icons[i])
            val badge = relativeLayout?.findViewById<ImageView>(R.id.ivBadge)
            badge?.visibility = View.GONE
            if (i == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    icon?.setColorFilter(
                        context.getColor(R.color.colorTabSelected),
                        PorterDuff.Mode.SRC_IN
                    )
                } else {
                    icon?.setColorFilter(
                        context.resources.getColor(R.color.colorTabSelected),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    icon?.setColorFilter(
                        context.getColor(R.color.colorTabUnselected),
                        PorterDuff.Mode.SRC_IN
                    )
                } else {
                    icon?.setColorFilter(
                        context.resources.getColor(R.color.colorTabUnselected),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }

            binding.tabLayout.getTabAt(i)?.customView = relativeLayout
        }

        // Must follow the binding setup, because updateTitle reads binding.viewPager.
        updateTitle()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregister before clearing _binding, since the binding getter throws once it is null.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load is asynchronous; the progress bar stays visible and the pager hidden until a
        // successful response arrives.
        getMemberSettings()
    }

    override fun onResume() {
        super.onResume()
        // Switching to the options page here goes through onPageSelected, so unsaved edits on the
        // current page still prompt.
        if (displayNotificationSettings) displayOptions()
        displayNotificationSettings = false
        updateTitle()
    }

    fun onBackStackChanged() {
        updateTitle()
    }

    /**
     * Pads the root's bottom by MainActivity's window inset, resetting the padding only when the
     * value differs, so content clears the navigation bar; then picks the title from the pager's
     * visible item.
     */
    fun updateTitle() {
        // Navigation bar
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity
            val insets = mainActivity.windowInsets
            if (insets != null) {
                if (_binding == null || _binding!!.root.paddingBottom != insets.bottom) {
                    if (_binding != null) {
                        _binding!!.root.setPadding(
                            0,
                            0,
                            0,
                            insets.bottom
                        )
                    }
                }
            }

            (activity as MainActivity).
            updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
        }

        // The generic settings title remains only if the current item falls outside 0..3.
        var title = Utilities.getLocalizedString(context, R.string.settings)
        when (binding.viewPager.currentItem) {
            0 -> title = Utilities.getLocalizedString(context, R.string.credentials)
            1 -> title = Utilities.getLocalizedString(context, R.string.email)
            2 -> title = Utilities.getLocalizedString(context, R.string.options)
            3 -> title = Utilities.getLocalizedString(context, R.string.cancel_account)
        }
        iSettingsFragment?.setTitle(title)
    }

    /**
     * Back leaves at once unless the current page has edits; the dialog then decides whether the
     * host handles the back press.
     */
    fun onBackPressed() {
        if (isSettingsChanged) displayDiscardAlert()
        else iSettingsFragment?.handleBackPressed()
    }

    /**
     * Refetches from the server, which refills settingsModel and reinitialises the pages.
     */
    fun refreshScreen() {
        getMemberSettings()
    }


    /**
     * FragmentStateAdapter tags its pages "f" plus the item id, and the default item id is the
     * position, so f0 to f3 match pages 0 to 3.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pages restored by the pager after recreation replace the field instances, so direct
        // calls reach the fragments actually shown.
        (childFragmentManager.findFragmentByTag("f0") as? SettingsAccountFrag)?.let { settingsAccountFrag = it }
        (childFragmentManager.findFragmentByTag("f1") as? SettingsEmailFrag)?.let { settingsEmailFrag = it }
        (childFragmentManager.findFragmentByTag("f2") as? SettingsOptionsFrag)?.let { settingsOptionsFrag = it }
        (childFragmentManager.findFragmentByTag("f3") as? SettingsDeleteFrag)?.let { settingsDeleteFrag = it }
        // Needed for onCreateOptionsMenu and the save item to take part in the toolbar menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes items placed by the activity or other fragments, so only the save
        // item shows.
        menu.clear()
        inflater.inflate(R.menu.menu_save, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Page 3 has no case, so save stays disabled there; on pages 0 and 1 the input must also
     * validate. A disabled item's icon is drawn at alpha 64 of 255 to look dimmed.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val saveItem = menu.findItem(R.id.menuSave)
        if (saveItem != null) {
            var isVisible = false
            when (currentIndex) {
                0 -> isVisible = (settingsAccountFrag.settingsChanged()
                        && settingsAccountFrag.isAccountSettingsValid())

                1 -> isVisible = (settingsEmailFrag
                    .settingsChanged() && settingsEmailFrag.isEmailValid())

                2 -> isVisible = settingsOptionsFrag.settingsChanged()
            }
            if (isVisible) {
                saveItem.isEnabled = true
            } else {
                saveItem.isEnabled = false
            }
            val wrapDraw = saveItem.icon
            if (wrapDraw != null) {
                wrapDraw.alpha = if (saveItem.isEnabled) 255 else 64
            }
        }
    }

    /**
     * The email page runs verifyEmail instead of a direct save, and page 3 does nothing; the
     * superclass result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSave) {
            when (currentIndex) {
                0 -> settingsAccountFrag.saveSettings()

                1 -> settingsEmailFrag.verifyEmail()

                2 -> settingsOptionsFrag.saveSettings()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Uses the plain stored password when one is present; otherwise it decrypts the stored
     * encrypted one, with keyHelper.decrypt on API 23+ and rsaDecrypt before that. A failed
     * decrypt is only printed, and the model keeps its previous password.
     */
    private fun getMemberSettings() {
        // Copy previous password
        if (auth.password.isNotEmpty()) settingsModel.password = auth.password
        else if (keyHelper != null) {
            try {
                settingsModel.password =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        keyHelper!!.decrypt(context, auth.encryptedPassword)
                    } else {
                        keyHelper!!.rsaDecrypt(auth.encryptedPassword)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            "user/settings",
            null,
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

                    // Only status 1 is handled; any other status leaves the progress bar showing
                    // and the pages unfilled.
                    if (status == 1) {
                        // Every field falls back when missing: the username to the one stored in
                        // Authentication, email and lusr to empty, stealthView and appearOffline
                        // to false, the push and newsletter flags to true, and eventPromos to "0".
                        val username = try {
                            jsonObject.getString("username")
                        } catch (e: JSONException) {
                            auth.username
                        }

                        val lusr = try {
                            jsonObject.getString("lusr")
                        } catch (e: JSONException) {
                            ""
                        }

                        // A missing lusr is empty, which makes parse throw ParseException, so
                        // lastUserChanged becomes Date(0), the epoch.
                        formatter.timeZone = TimeZone.getTimeZone("UTC")
                        val lastUserChanged: Date = try {
                            formatter.parse(lusr)!!
                        } catch (e: ParseException) {
                            Date(0)
                        }

                        val email = try {
                            jsonObject.getString("email")
                        } catch (e: JSONException) {
                            ""
                        }

                        val stealth = try {
                            jsonObject.getBoolean("stealthView")
                        } catch (e: JSONException) {
                            false
                        }

                        val appearOffline = try {
                            jsonObject.getBoolean("appearOffline")
                        } catch (e: JSONException) {
                            false
                        }

                        val pushENotes = try {
                            jsonObject.getBoolean("pushEnotes")
                        } catch (e: JSONException) {
                            true
                        }

                        val pushFlirts = try {
                            jsonObject.getBoolean("pushFlirts")
                        } catch (e: JSONException) {
                            true
                        }

                        val pushViewers = try {
                            jsonObject.getBoolean("pushViewers")
                        } catch (e: JSONException) {
                            true
                        }

                        val pushNtf = try {
                            jsonObject.getBoolean("pushNtf")
                        } catch (e: JSONException) {
                            true
                        }

                        val newsletter = try {
                            jsonObject.getBoolean("newsletter")
                        } catch (e: JSONException) {
                            true
                        }

                        val eventPromos = try {
                            jsonObject.getString("eventPromos")
                        } catch (e: JSONException) {
                            "0"
                        }

                        settingsModel.username = username
                        settingsModel.lusr = lusr
                        settingsModel.lastUserChanged = lastUserChanged
                        settingsModel.email = email
                        settingsModel.stealthView = stealth
                        settingsModel.appearOffline = appearOffline
                        settingsModel.pushEnotes = pushENotes
                        settingsModel.pushFlirts = pushFlirts
                        settingsModel.pushViewers = pushViewers
                        settingsModel.pushNtf = pushNtf
                        settingsModel.newsletter = newsletter
                        settingsModel.eventPromos = eventPromos

                        // The model is filled even if the view was destroyed while the request
                        // ran; only the UI steps are skipped.
                        if (_binding == null) return
                        updateFragSettings(settingsModel)
                        binding.progressBar.visibility = View.GONE
                        binding.viewPager.visibility = View.VISIBLE
                        // Rebuilds the menu so onPrepareOptionsMenu reevaluates the save item
                        // against the freshly loaded pages.
                        activity?.invalidateOptionsMenu()
                    }
                }
            }
        )
    }

    /**
     * Only a MainActivity host can show the upgrade dialog; other hosts ignore the request.
     */
    override fun displayUpgradeAlert() {
        if (activity is MainActivity) {
            (activity as MainActivity)
                .showUpgradeDialog()
        }
    }

    /**
     * Asks only the page at currentIndex; the delete page and any other index count as unchanged.
     */
    val isSettingsChanged: Boolean
        get() {
            when (currentIndex) {
                0 -> return settingsAccountFrag.settingsChanged()

                1 -> return settingsEmailFrag.settingsChanged()

                2 -> return settingsOptionsFrag.settingsChanged()
            }
            return false
        }

    /**
     * "Yes" hands the back press to the host and drops the edits; "no" only closes the dialog and
     * keeps the user on the page.
     */
    private fun displayDiscardAlert() {
        val alertDialogBuilder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        alertDialogBuilder
            .setTitle(Utilities.getLocalizedString(context, R.string.unsaved_changes))
            .setMessage(Utilities.getLocalizedString(context, R.string.discard_changes))
            .setPositiveButton(R.string.and_yes) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                iSettingsFragment?.handleBackPressed()
            }
            .setNegativeButton(R.string.and_no) { dialog: DialogInterface, which: Int -> dialog.dismiss() }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Copies into the existing model so every holder of the reference sees the saved values, then
     * reinitialises the pages. The snackbar is skipped when the view no longer exists.
     */
    override fun settingsSaved(settingsModel: SettingsModel) {
        this.settingsModel.copyModel(settingsModel)
        updateFragSettings(settingsModel)

        // Display success alert
        if (_binding != null)
            Snackbar.make(
                binding.root,
                Utilities.getLocalizedString(context, R.string.settings_saved), Snackbar.LENGTH_SHORT
            ).show()
    }

    /**
     * Only the first three pages take the model; the delete page is never initialised from it. The
     * calls reach whatever instances the fields hold at that moment.
     */
    fun updateFragSettings(settingsModel: SettingsModel) {
        settingsAccountFrag.initViews(settingsModel)
        settingsEmailFrag.initViews(settingsModel)
        settingsOptionsFrag.initViews(settingsModel)
    }

    inner class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            return icons.size
        }

        /**
         * This creates a new instance and stores it in the matching field, so the parent's direct
         * calls reach the fragments actually shown. Any position outside 0..3 gets the account page.
         */
        override fun createFragment(position: Int): Fragment {
            var fragment: Fragment = settingsAccountFrag
            when (position) {
                0 -> { settingsAccountFrag = SettingsAccountFrag(); fragment = settingsAccountFrag }
                1 -> { settingsEmailFrag = SettingsEmailFrag(); fragment = settingsEmailFrag }
                2 -> { settingsOptionsFrag = SettingsOptionsFrag(); fragment = settingsOptionsFrag }
                3 -> { settingsDeleteFrag = SettingsDeleteFrag(); fragment = settingsDeleteFrag }
            }
            return fragment
        }
    }


    /**
     * False whenever there is no view, so displayOptions will then try to switch pages and find no
     * pager.
     */
    override fun isOptionsSelected(): Boolean =
        _binding != null && binding.viewPager.currentItem == 2

    fun displayOptions() {
        if (!isOptionsSelected()) {
            // Jumps without animation; this still fires onPageSelected, so unsaved edits on the
            // current page bring up the discard dialog.
            _binding?.viewPager?.setCurrentItem(2, false)
        }
    }

    companion object {
        private val LOG_TAG: String = "SettingsFragment"
        private const val FRAG_TAG_UPGRADE_DIALOG = "UpgradeDialogFragment"
    }
}

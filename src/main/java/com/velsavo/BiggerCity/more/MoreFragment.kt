/*
 * Builds a menu screen with a profile header (cover photo, username, avatar, profile-percentage
 * bar) and a list of rows that open other screens. On attach it saves the context, creates an
 * Authentication reader and requires the parent fragment to implement IMoreFragment, which
 * receives most navigation requests. onCreateView inflates the binding and sends every row's click
 * to onClick. updateViews reads auth state to show rows and fill labels, and calls updateToolbar
 * and updateCoverPhotoHeight to fit the cover photo and the host activity's toolbar. Async image
 * callbacks and layout listeners use the nullable _binding because they may run after
 * onDestroyView.
 */
package com.velsavo.BiggerCity.more

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.nfc.FormatException
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AlignmentSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupMenu
import com.android.volley.VolleyError
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.animation.ProgressBarAnimation
import com.velsavo.BiggerCity.databinding.FragmentMoreBinding
import com.velsavo.BiggerCity.login.LogOut
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.NumberFormat
import java.util.Date
import java.util.Locale

class MoreFragment : BaseFragment(), View.OnClickListener
{
    // Set in onCreateView and cleared in onDestroyView. Code that can run outside that window uses
    // _binding?. instead of binding.
    private var _binding: FragmentMoreBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    private val binding
        get() = _binding!!

    // Set in onAttach and returned by the getContext override, so the context calls in this class
    // read it; using it before onAttach throws because it is lateinit.
    lateinit var ctx: Context
    // Parent fragment cast to IMoreFragment in onAttach; it receives the navigation requests from
    // onClick, the popup menu and the help dialog.
    private var iMoreFragment: IMoreFragment? = null
    // Created in onAttach; every check here of login token, coins, photos, member level and
    // profile percentage reads from it.
    lateinit var auth: Authentication
    // When the contact help alert was last shown; starting at the epoch makes the first contact
    // tap show the alert.
    var lastKbNotice: Date = Date(0)
    // True when auth.jwt is empty; recomputed in onBackStackChanged and updateViews, and read by
    // updateToolbar and the share subject.
    var anonymousViewing = false
    var displayGroupChat = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        ctx = context
        auth = Authentication(context)

        // Checking the cast here makes a wrong parent fail as soon as the fragment attaches, with
        // a message naming the parent, instead of at the first navigation call.
        iMoreFragment = try
        {
            parentFragment as IMoreFragment
        } catch (e: ClassCastException)
        {
            throw ClassCastException("$parentFragment must implement IMoreFragment!")
        }
    }

    // Returns the context saved in onAttach with a non-null type, so callers need no null checks;
    // calling it before onAttach throws.
    override fun getContext(): Context
    {
        return ctx
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Runs the header update again now that the view exists; onCreateView already ran it once
        // before returning the view.
        updateToolbar(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        _binding = FragmentMoreBinding.inflate(inflater, container, false)
        val rootView: View = binding.root

        // The username and the avatar both open the user popup when logged in and the login screen
        // otherwise; see onClick.
        binding.tvUsername.isClickable = true
        binding.tvUsername.setOnClickListener(this)

        binding.ivProfilePhoto.isClickable = true
        binding.ivProfilePhoto.setOnClickListener(this)

        // All rows share this fragment as their listener; onClick tells them apart by view id.
        binding.layoutEvents.setOnClickListener(this)
        binding.layoutUpgrade.setOnClickListener(this)
        binding.layoutWallet.setOnClickListener(this)
        binding.layoutCalls.setOnClickListener(this)
        binding.layoutSettings.setOnClickListener(this)
        binding.layoutHelp.setOnClickListener(this)
        binding.layoutContact.setOnClickListener(this)
        binding.layoutTerms.setOnClickListener(this)
        binding.layoutTellFriend.setOnClickListener(this)
        binding.layoutFeedback.setOnClickListener(this)
        binding.layoutAbout.setOnClickListener(this)
        binding.layoutPolls.setOnClickListener(this)

        // Sets a first cover height from the activity root width before layout: a 1080 px root
        // gives 1080 × 0.5625 = 607.5, truncated to 607 px. updateCoverPhotoHeight later resizes
        // it from this fragment's own view width.
        if(activity is MainActivity)
        {
            val h = (activity as MainActivity).binding.root.width * 0.5625f
            val lpCoverPhoto = _binding?.ivCoverPhoto?.layoutParams
            lpCoverPhoto?.height = h.toInt()
            _binding?.ivCoverPhoto?.setLayoutParams(lpCoverPhoto)
        }

        updateToolbar(true)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume()
    {
        super.onResume()

        // On every resume the scroll view is made visible if anything left it hidden.
        if(_binding?.svMore?.visibility != View.VISIBLE)
        {
            _binding?.svMore?.visibility = View.VISIBLE
        }
    }

    override fun onStart()
    {
        super.onStart()

        // Registers the one-shot layout listeners again each time the fragment starts, so heights
        // follow the current cover photo and insets.
        updateCoverPhotoHeight()
    }

    // Adds two global layout listeners that size views once layout values exist: the cover photo
    // height and the status-bar spacer height. Each listener removes itself after its first call,
    // so each call here adds a fresh pair. onStart and updateViews both call it.
    fun updateCoverPhotoHeight()
    {
        _binding?.ivCoverPhoto?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener
        {
            override fun onGlobalLayout()
            {
                // With a cover photo, the height follows the view width, e.g. 720 px wide gives
                // 405 px. Without one, the height becomes toolbar height plus the top inset plus
                // 16 dp.
                if(auth.coverPhoto.length > 0)
                {
                    // view is null once the view is destroyed, and the let then skips the resize.
                    val w = view?.width
                    w?.let {
                        val h = it * 0.5625f
                        val lpCoverPhoto = _binding?.ivCoverPhoto?.layoutParams
                        lpCoverPhoto?.height = h.toInt()
                        _binding?.ivCoverPhoto?.setLayoutParams(lpCoverPhoto)
                    }
                }
                else
                {
                    if (activity is MainActivity)
                    {
                        val lpCoverPhoto = _binding?.ivCoverPhoto?.layoutParams
                        // A null windowInsets counts as a top inset of 0.
                        lpCoverPhoto?.height = (activity as MainActivity).binding.toolbar.height + ((activity as MainActivity).windowInsets?.top ?: 0) + Utilities.dpToPx(16)
                        _binding?.ivCoverPhoto?.setLayoutParams(lpCoverPhoto)
                    }
                }
                // Removed after the first layout pass, so the height is set once per registration
                // rather than on every later pass.
                _binding?.ivCoverPhoto?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        // Sets the spacer height to the top window inset; without insets from the activity the
        // spacer keeps its inflated height.
        _binding?.layoutStatusBar?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener
        {
            override fun onGlobalLayout()
            {
                if (activity is MainActivity)
                {
                    (activity as MainActivity).windowInsets?.let {

                        val lpStatusBar = _binding?.layoutStatusBar?.layoutParams
                        lpStatusBar?.height = it.top
                        _binding?.layoutStatusBar?.setLayoutParams(lpStatusBar)
                    }
                }
                _binding?.layoutStatusBar?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    // Passes INVISIBLE with the bg_navbar drawable to the activity's toolbar update and hides the
    // cover photo. onClick and the edit-profile menu item call it just before most requests to
    // open another screen.
    private fun displayDefaultToolbar()
    {
        if (activity is MainActivity)
        {
            (activity as MainActivity).updateToolbarVisibility(View.INVISIBLE, R.drawable.bg_navbar)
        }
        _binding?.ivCoverPhoto?.setVisibility(View.INVISIBLE)
    }

    // Passes VISIBLE with no drawable; used whenever the cover photo is missing, fails to load or
    // is not wanted.
    fun displayTransparentToolbar()
    {
        if (activity is MainActivity)
        {
            (activity as MainActivity).updateToolbarVisibility(View.VISIBLE, null)
        }
    }

    // Sets the title to a single space, then picks the header look. If fromResume is false, the
    // user is anonymous or there is no cover photo, it shows the transparent toolbar and hides the
    // cover. Otherwise it loads the cover photo. Only a successful load shows the photo and sets
    // the bg_nav_profile toolbar background; an error falls back to the transparent state.
    fun updateToolbar(fromResume: Boolean)
    {
        iMoreFragment?.setTitle(" ")
        if(!fromResume)
        {
            displayTransparentToolbar()
            _binding?.ivCoverPhoto?.setVisibility(View.INVISIBLE)
        }
        else
        {
            if(!anonymousViewing && Authentication(context).coverPhoto.isNotEmpty())
            {
                val imageLoader = BiggerCitySingleton.getInstance(context).imageLoader
                // The URL is the media base for the cover path followed by the stored cover file
                // name.
                imageLoader.get(VolleyRestClient.mediaUrl("pub/cover/") + auth.coverPhoto, object : ImageLoader.ImageListener
                {
                    override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean)
                    {
                        // A response without a bitmap changes nothing; the binding check skips
                        // callbacks that arrive after the view is destroyed.
                        val imageBitmap = response.bitmap
                        imageBitmap?.let {
                            _binding?.ivCoverPhoto?.let { coverPhoto ->
                                coverPhoto.setImageBitmap(imageBitmap)
                                coverPhoto.setVisibility(View.VISIBLE)
                                if (activity is MainActivity) {
                                    (activity as MainActivity).updateToolbarVisibility(View.VISIBLE, R.drawable.bg_nav_profile)
                                }
                            }
                        }
                    }
                    override fun onErrorResponse(error: VolleyError)
                    {
                        displayTransparentToolbar()
                        _binding?.ivCoverPhoto?.setVisibility(View.INVISIBLE)
                    }
                })
            }
            else
            {
                displayTransparentToolbar()
                _binding?.ivCoverPhoto?.setVisibility(View.INVISIBLE)
            }
        }
    }

    override fun onPause()
    {
        super.onPause()
    }

    fun onBackStackChanged()
    {
        // Sets the anonymous flag from the token, then refreshes every view through updateViews.
        anonymousViewing = auth.jwt.isEmpty() //User anonymous viewing?

        updateViews()
    }

    // Rebuilds the screen from auth. It returns early when no view exists. Otherwise it refreshes
    // header sizing and the toolbar, sets labels and row visibility, and then updates the profile
    // progress and the avatar. The calls, wallet and feedback rows appear only for logged-in
    // users. The event-module and contact rows are always hidden here.
    fun updateViews()
    {
        if(_binding == null) return

        anonymousViewing = auth.jwt.isEmpty()

        updateCoverPhotoHeight()
        updateToolbar(true)

        // Member level 255 or 20 gets the premium-active label; any other level, or anonymous
        // viewing, gets the upgrade prompt.
        if(!anonymousViewing && (auth.memberLevel == 255 || auth.memberLevel == 20))
        {
            binding.tvUpgrade.text = Utilities.getLocalizedString(context, R.string.and_nav_premium_active)
        }
        else
        {
            binding.tvUpgrade.text = Utilities.getLocalizedString(context, R.string.and_nav_upgrade_to_premium)
        }

        binding.layoutEventModule.visibility = View.GONE
        binding.viewSeparatorEventModule.visibility = View.GONE

        binding.layoutContact.visibility = View.GONE
        binding.viewSeparatorContact.visibility = View.GONE

        if(anonymousViewing)
        {
            binding.layoutCalls.visibility = View.GONE
            binding.viewSeparatorCalls.visibility = View.GONE

            binding.layoutWallet.visibility = View.GONE
            binding.viewSeparatorWallet.visibility = View.GONE

            binding.layoutFeedback.visibility = View.GONE
            binding.viewSeparatorFeedback.visibility = View.GONE
        }
        else
        {
            binding.layoutCalls.visibility = View.VISIBLE
            binding.viewSeparatorCalls.visibility = View.VISIBLE

            binding.layoutWallet.visibility = View.VISIBLE
            binding.viewSeparatorWallet.visibility = View.VISIBLE

            binding.layoutFeedback.visibility = View.VISIBLE
            binding.viewSeparatorFeedback.visibility = View.VISIBLE

            // Formats coins with the device locale's grouping, e.g. 12345 becomes "12,345" in an
            // English locale. If formatting throws the caught exception, the plain number string
            // is used.
            val coins = auth.coins
            var coinsString: String
            try
            {
                coinsString = NumberFormat.getNumberInstance(Locale.getDefault()).format(coins)
            }
            catch (e: FormatException)
            {
                coinsString = auth.coins.toString()
            }

            // Puts the formatted amount into the localized coins_mask text.
            val text = String.format(Utilities.getLocalizedString(context, R.string.coins_mask), coinsString)
            binding.tvWallet.text = text
        }

        // Logged-in users see their username; anonymous users see the login label, and tapping it
        // opens login through onClick.
        if(auth.jwt.isNotEmpty())
        {
            binding.tvUsername.text = auth.username
        }
        else
        {
            binding.tvUsername.text = Utilities.getLocalizedString(context, R.string.login)
        }

        animateProgress()

        // The placeholder is set first, so an older image does not stay on screen while the
        // thumbnail loads; a failed load sets the placeholder again.
        if(auth.indexPhoto.isNotEmpty())
        {
            val imageLoader = BiggerCitySingleton.getInstance(context).imageLoader
            binding.ivProfilePhoto.setImageResource(R.drawable.no_photo_52)
            imageLoader.get(Utilities.getIndexThumb(auth.indexPhoto), object : ImageLoader.ImageListener
            {
                override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean)
                {
                    val imageBitmap = response.bitmap
                    imageBitmap?.let {
                        _binding?.ivProfilePhoto?.setImageBitmap(it)
                    }
                }
                override fun onErrorResponse(error: VolleyError)
                {
                    _binding?.ivProfilePhoto?.setImageResource(R.drawable.no_photo_52)
                }
            })
        }
        else
        {
            binding.ivProfilePhoto.setImageResource(R.drawable.no_photo_52)
        }
    }

    // Shows auth.ppc on the progress bar and in one of two chips. The bar color is primary above
    // 50 and secondary at 50 or below. The chip choice uses 50 and above for chipPpc50, so at
    // exactly 50 chipPpc50 shows while the bar uses the secondary color.
    private fun animateProgress()
    {
        if(_binding == null)
        {
            return
        }

        val accentColor: Int = if(auth.ppc > 50)
        {
            R.color.colorPrimary
        }
        else
        {
            R.color.colorSecondary
        }

        // The one-argument Context.getColor exists from API 23; older versions use the Resources
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            binding.pbProfile.progressTintList = ColorStateList.valueOf(context.getColor(accentColor))
            binding.pbProfile.progressBackgroundTintList = ColorStateList.valueOf(context.getColor(accentColor))
        }
        else
        {
            binding.pbProfile.progressTintList = ColorStateList.valueOf(context.resources.getColor(accentColor))
            binding.pbProfile.progressBackgroundTintList = ColorStateList.valueOf(context.resources.getColor(accentColor))
        }

        // At 100 percent, or without a token, both chips are hidden and the bar is set directly
        // without animation.
        if(auth.ppc == 100 || auth.jwt.isEmpty())
        {
            binding.chipPpc.visibility = View.GONE
            binding.chipPpc50.visibility = View.GONE
            binding.pbProfile.progress = auth.ppc
        }
        else
        {
            // For example, ppc 73 shows "73%" in chipPpc50 and ppc 30 shows "30%" in chipPpc.
            val text = auth.ppc.toString() + "%"

            if(auth.ppc >= 50)
            {
                binding.chipPpc50.visibility = View.VISIBLE
                binding.chipPpc.visibility = View.GONE
                binding.chipPpc50.text = text
            }
            else
            {
                binding.chipPpc50.visibility = View.GONE
                binding.chipPpc.visibility = View.VISIBLE
                binding.chipPpc.text = text
            }

            // Animates from 0 to the value over 750 ms only when the global refresh flag is set.
            // Every call clears the flag below, so later refreshes set the value directly until
            // something sets the flag again.
            if(Globals.REFRESH_MORE)
            {
                val anim = ProgressBarAnimation(binding.pbProfile, 0f, auth.ppc.toFloat())
                anim.duration = 750
                binding.pbProfile.startAnimation(anim)
            }
            else
            {
                binding.pbProfile.progress = auth.ppc
            }
        }
        Globals.REFRESH_MORE = false
    }

    // Asks for confirmation. On confirm inside MainActivity, it syncs stats through
    // NotificationHelper when auth.log is set, and otherwise calls onStatsSync directly; that path
    // casts the activity to NotificationHelper.INotificationHelper. Outside MainActivity it logs
    // out at once through LogOut. Cancel does nothing.
    private fun logoutCitizen()
    {
        val alertDialogBuilder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        alertDialogBuilder.setTitle(R.string.logout)
        alertDialogBuilder.setMessage(R.string.confirm_logout)
        val text = Utilities.getLocalizedString(context, R.string.logout)
        alertDialogBuilder.setPositiveButton(text) { dialog, _ ->
            if(activity is MainActivity)
            {
                if(auth.log)
                {
                    NotificationHelper.syncStats(activity as MainActivity, activity as NotificationHelper.INotificationHelper, false)
                }
                else
                {
                    (activity as MainActivity).onStatsSync()
                }
            }
            else
            {
                LogOut(context).performLogOut()
            }
        }
        alertDialogBuilder.setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { dialog, which ->
        }
        alertDialogBuilder.show()
    }

    // Display user menu
    private fun displayUserPopup(viewClicked: View?)
    {
        // Anchors the menu to the given view with centered gravity; onClick passes viewDummyIndex
        // or viewDummyUsername as the anchor.
        val popupMenu = PopupMenu(context, viewClicked, Gravity.CENTER)
        popupMenu.menuInflater.inflate(R.menu.menu_more_index, popupMenu.menu)

        // Titles are centered only when the menu has exactly three items, taken in order as edit,
        // view and logout; otherwise they keep their inflated titles.
        if (popupMenu.menu.size() == 3)
        {
            val editProfileMenuItem = popupMenu.menu.getItem(0)
            val viewProfileMenuItem = popupMenu.menu.getItem(1)
            val logoutMenuItem = popupMenu.menu.getItem(2)

            val editProfileTitle = editProfileMenuItem.title
            val viewProfileTitle = viewProfileMenuItem.title
            val logoutTitle = logoutMenuItem.title

            // Format title
            val centeredEditProfileTitle: Spannable = SpannableString(editProfileTitle)
            val centeredViewProfileTitle: Spannable = SpannableString(viewProfileTitle)
            val centeredLogoutTitle: Spannable = SpannableString(logoutTitle)

            // Each span covers the whole title, from 0 to its length.
            centeredEditProfileTitle.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, centeredEditProfileTitle.length, 0)
            centeredViewProfileTitle.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, centeredViewProfileTitle.length, 0)
            centeredLogoutTitle.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, centeredLogoutTitle.length, 0)

            // Apply new title
            editProfileMenuItem.title = centeredEditProfileTitle
            viewProfileMenuItem.title = centeredViewProfileTitle
            logoutMenuItem.title = centeredLogoutTitle
        }

        // Returns true for every item, so each click counts as handled, even for ids not matched
        // here.
        popupMenu.setOnMenuItemClickListener { item ->
            when(item.itemId)
            {
                R.id.menuEditProfile ->
                {
                    displayDefaultToolbar()
                    iMoreFragment?.openEditProfile(true, false)
                }

                R.id.menuViewProfile ->
                {
                    if(activity is MainActivity)
                    {
                        (activity as MainActivity).viewProfile(auth.memberId)
                    }
                }
                R.id.menuLogout ->
                {
                    logoutCitizen()
                }
            }
            true
        }
        popupMenu.show()
    }

    // Dispatches by view id. The avatar, the username and the calls, wallet, events, polls,
    // event-module, upgrade and settings rows need a token: with one they navigate, without one
    // they open login. The help, share, feedback, about, contact and terms rows act without
    // checking the token.
    override fun onClick(v: View)
    {
        if(v.id == R.id.ivProfilePhoto || v.id == R.id.tvUsername)
        {
            if(auth.jwt.isNotEmpty())
            {
                if(v.id == R.id.ivProfilePhoto)
                {
                    // The let skips the popup when the binding or the anchor view is gone.
                    _binding?.viewDummyIndex?.let { displayUserPopup(binding.viewDummyIndex) }
                }
                if(v.id == R.id.tvUsername)
                {
                    _binding?.viewDummyUsername?.let { displayUserPopup(binding.viewDummyUsername) }
                }
            }
            else
            {
                iMoreFragment?.openLogin()
            }
        }
        else if (v.id == R.id.layoutCalls)
        {
            if(auth.jwt.isNotEmpty())
            {
                displayDefaultToolbar()
                iMoreFragment?.openCallHistory()
            }
            else
            {
                iMoreFragment?.openLogin()
            }
        }
        else if (v.id == R.id.layoutWallet)
        {
            if(auth.jwt.isNotEmpty())
            {
                displayDefaultToolbar()
                iMoreFragment?.openWallet()
            }
            else
            {
                iMoreFragment?.openLogin()
            }
        }
        else if (v.id == R.id.layoutEvents)
        {
            if(auth.jwt.isNotEmpty())
            {
                displayDefaultToolbar()
                iMoreFragment?.openEvents()
            }
            else
            {
                iMoreFragment?.openLogin()
            }
        }
        else if (v.id == R.id.layoutPolls)
        {
            if(auth.jwt.isNotEmpty())
            {
                displayDefaultToolbar()
                iMoreFragment?.openPolls()
            }
            else
            {
                iMoreFragment?.openLogin()
            }
        }
        else if (v.id == R.id.layoutEventModule)
        {
            if(auth.jwt.isNotEmpty())
            {
                displayDefaultToolbar()
                iMoreFragment?.openEventModule(false)
            }
            else
            {
                iMoreFragment?.openLogin()
            }
        }
        else if (v.id == R.id.layoutUpgrade)
        {
            if(auth.jwt.isNotEmpty())
            {
                displayDefaultToolbar()
                iMoreFragment?.openUpgradeFragment()
            }
            else
            {
                iMoreFragment?.openLogin()
            }
        }
        else if (v.id == R.id.layoutSettings)
        {
            if(auth.jwt.isNotEmpty())
            {
                displayDefaultToolbar()
                iMoreFragment?.openSettings(false)
            }
            else
            {
                iMoreFragment?.openLogin()
            }
        }
        else if (v.id == R.id.layoutHelp)
        {
            displayDefaultToolbar()
            iMoreFragment?.openHelp("https://www.biggercity.com/app/help")
        }
        else if (v.id == R.id.layoutTellFriend)
        {
            // Builds a plain-text share intent and wraps it in a chooser. The subject is generic
            // for anonymous users and includes the username otherwise. FLAG_ACTIVITY_NEW_DOCUMENT
            // asks the platform to open the target as its own document task.
            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            sendIntent.setType("text/plain")
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            val subject: String
            if(anonymousViewing)
            {
                subject = Utilities.getLocalizedString(context, R.string.check_out_this_app)
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            else
            {
                subject = String.format(Utilities.getLocalizedString(context, R.string.check_out_this_app_and_find_me_mask), auth.username)
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, "www.biggercityapp.com")
            val text = Utilities.getLocalizedString(context, R.string.tell_a_friend)
            val chooser = Intent.createChooser(sendIntent, text)
            getContext().startActivity(chooser)
        }
        else if (v.id == R.id.layoutFeedback)
        {
            iMoreFragment?.requestAppFeedback()
        }
        else if (v.id == R.id.layoutAbout)
        {
            displayDefaultToolbar()
            iMoreFragment?.openAbout()
        }
        else if (v.id == R.id.layoutContact)
        {
            // The help alert appears at most once per 300000 ms (five minutes); within that window
            // the contact screen opens directly. For example, a tap two minutes after the alert
            // goes straight to contact.
            val now = Date()
            if((now.time - lastKbNotice.time) > 300000L)
            {
                displayHelpAlert()
                lastKbNotice = Date()
            }
            else
            {
                displayDefaultToolbar()
                iMoreFragment?.openContact(false)
            }
        }
        else if (v.id == R.id.layoutTerms)
        {
            displayDefaultToolbar()
            iMoreFragment?.openTerms()
        }
    }

    // Yes opens the help page and No opens the contact screen; both go through IMoreFragment.
    private fun displayHelpAlert()
    {
        MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.help))
            .setMessage(Utilities.getLocalizedString(context, R.string.confirm_contact_us))
            .setPositiveButton(R.string.and_yes) { dialogInterface, i ->
                iMoreFragment?.openHelp("https://www.biggercity.com/app/help")
            }
            .setNegativeButton(R.string.and_no) { dialogInterface, i ->
                iMoreFragment?.openContact(false)
            }
            .show()
    }

    fun scrollToTop()
    {
        // Does nothing when the view is gone, because _binding is then null.
        _binding?.svMore?.smoothScrollTo(0, 0)
    }

    companion object
    {
        private const val LOG_TAG = "MoreFragment"
    }
}

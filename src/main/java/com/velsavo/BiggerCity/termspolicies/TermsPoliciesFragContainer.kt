/*
 * Hosts three swipeable terms pages in a ViewPager2, each a TermsPoliciesFrag that
 * TermsPagerAdapter gives a URL, with tab titles whose positions 1 and 2 swap depending on
 * auth.displayTerms. When displayTerms is set, accept and decline buttons are shown. Accept marks
 * the visible position as accepted and moves to the next unaccepted one, and once all three flags
 * are set it posts the agreement through VolleyRestClient. Decline offers to log out. Toolbar menu
 * items drive the visible page's WebView history, and page changes refresh both the menu and the
 * accept button.
 */
package com.velsavo.BiggerCity.termspolicies

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentTermsBinding
import com.velsavo.BiggerCity.login.LogOut
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.lang.reflect.Field
import org.json.JSONArray
import org.json.JSONObject

class TermsPoliciesFragContainer : BaseFragment(), TermsPoliciesFrag.ITermsFragListener, View.OnClickListener, MenuProvider {
    /**
     * Set in onAttach from the host context, which must implement ITermsPoliciesFragContainer;
     * used only to set the title.
     */
    private var iTermsPoliciesFragContainer: ITermsPoliciesFragContainer? = null
    private var _binding: FragmentTermsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so every path that reaches it,
     * including currentFragment, needs a live view.
     */
    private val binding get() = _binding!!

    /**
     * Read by createFragment and termsViewCreated; only the values "tos", "community" and
     * "privacy" select a page or take subSection.
     */
    var tab = ""
    /**
     * Appended to the matching page's address only when tab names that page and this is non-empty.
     */
    var subSection = ""
    lateinit var ctx: Context
    /**
     * Returns the context captured in onAttach; calling it earlier throws because ctx is lateinit.
     */
    override fun getContext(): Context = ctx
    /**
     * When non-null, it replaces the community address in the adapter and makes termsViewCreated
     * jump to that page if no tab was given.
     */
    var guidelinesUrl: String? = null
    lateinit var auth: Authentication
    /**
     * True while the agreement request is in flight; it blocks a second request and disables the
     * accept button.
     */
    var acceptingTerms = false
    var anonymousViewing = false
    /**
     * Acceptance flags are keyed by pager position (0 sets termsAccepted, 1 privacyAccepted, 2
     * guidelinesAccepted), both in onClick and in updateAcceptButton.
     */
    var termsAccepted = false
    var privacyAccepted = false
    var guidelinesAccepted = false
    var termsPagerAdapter: TermsPagerAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        try {
            // A host that does not implement the interface fails the cast, and the exception is
            // rethrown with a clearer message.
            iTermsPoliciesFragContainer = context as ITermsPoliciesFragContainer?
        } catch (e: ClassCastException) {
            throw ClassCastException(
                    context.toString() + " must implement TermsPoliciesFragContainer!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): RelativeLayout {
        _binding = FragmentTermsBinding.inflate(inflater, container, false)

        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        binding.btnDecline.setOnClickListener(this)
        binding.btnAccept.setOnClickListener(this)
        termsPagerAdapter = TermsPagerAdapter(this)
        binding.viewPager.adapter = termsPagerAdapter
        // A limit of 2 with three pages keeps every page alive, so a WebView's history survives
        // swiping away and back.
        binding.viewPager.offscreenPageLimit = 2
        // With displayTerms, position 1 is guidelines and 2 is privacy; otherwise the two swap.
        // createFragment and termsViewCreated follow the same mapping.
        if (auth.displayTerms) {
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab: TabLayout.Tab, position: Int ->
                tab.text = when (position) {
                    0 -> Utilities.getLocalizedString(context, R.string.terms_of_service)
                    1 -> Utilities.getLocalizedString(context, R.string.guidelines)
                    2 -> Utilities.getLocalizedString(context, R.string.privacy)
                    else -> ""
                }
            }.attach()
        } else {
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab: TabLayout.Tab, position: Int ->
                tab.text = when (position) {
                    0 -> Utilities.getLocalizedString(context, R.string.terms_of_service)
                    1 -> Utilities.getLocalizedString(context, R.string.privacy)
                    2 -> Utilities.getLocalizedString(context, R.string.guidelines)
                    else -> ""
                }
            }.attach()
        }
        // Selecting or reselecting a tab is forwarded to the visible TermsPoliciesFrag;
        // currentFragment returns a plain Fragment when none is found, so the type check skips it.
        binding.tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val currentFragment = currentFragment
                if (currentFragment is TermsPoliciesFrag)
                    currentFragment.tabSelected()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                val currentFragment = currentFragment
                if (currentFragment is TermsPoliciesFrag)
                    currentFragment.tabReselected()
            }

        })

        //This is the way to change the sensitivity of the page swipe
        val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        recyclerViewField.isAccessible = true
        // Both field lookups use private member names of ViewPager2 and RecyclerView;
        // getDeclaredField throws NoSuchFieldException if either name is absent.
        val recyclerView = recyclerViewField[binding.viewPager] as RecyclerView

        val touchSlopField: Field = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true
        val touchSlop = touchSlopField[recyclerView] as Int
        // Multiplying the slop by five makes a drag travel five times further before the pager
        // starts paging, so small scrolls inside a WebView are less likely to change pages.
        touchSlopField[recyclerView] = touchSlop * 5

        // The accept and decline bar appears only while the user still has to agree to terms.
        if (auth.displayTerms)
            binding.rlButtons.visibility = View.VISIBLE
        else
            binding.rlButtons.visibility = View.GONE

        return binding.root
    }

    /**
     * The menu provider is tied to viewLifecycleOwner with RESUMED, so the menu is added only
     * while this fragment is resumed and is removed when its view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity)?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the view be collected; updateAcceptButton and the accept click
        // check _binding for null because of this.
        _binding = null
    }

    private fun updateToolbar() {
        if (activity is MainActivity) {
            // Padding is reset only when the activity's bottom inset differs from the current
            // bottom padding, so repeated calls do not trigger extra layouts.
            if ((activity as MainActivity).windowInsets != null && (_binding == null || _binding!!.root == null || _binding!!.root.paddingBottom != (activity as MainActivity).windowInsets!!.bottom))
                _binding?.root?.setPadding(0, 0, 0, (activity as MainActivity).windowInsets!!.bottom)             //otherwise the bottom section will be cut off
            (activity as MainActivity).updateToolbarVisibility(0, R.drawable.bg_navbar)
        }

        iTermsPoliciesFragContainer?.setTitle(
            Utilities.getLocalizedString(
                context,
                R.string.terms_policies
            )
        )
    }

    override fun onResume() {
        super.onResume()

        updateToolbar()
    }

    /**
     * Marks viewing as anonymous when auth.jwt is empty, then reapplies the toolbar state and
     * title.
     */
    fun onBackStackChanged() {
        anonymousViewing = auth.jwt.isEmpty()

        updateToolbar()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first drops items that other providers added, so only this fragment's menu
        // shows.
        menu.clear()
        menuInflater.inflate(R.menu.menu_web_view_terms, menu)
    }

    /**
     * Returns true only when the visible page's WebView had history and stepped back, so the
     * caller can treat the back press as handled.
     */
    fun webViewDidGoBack(): Boolean {
        val fragment: Fragment? = currentFragment
        if (fragment is TermsPoliciesFrag) {
            fragment.getTermsWebView()?.let { webView ->
                if (webView.canGoBack()) {
                    webView.goBack()
                    return true
                }
            }
        }

        return false
    }

    /**
     * Each of the three items is reported as handled even when the visible page has no WebView;
     * other items and non-terms pages return false.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val fragment: Fragment? = currentFragment
        if (fragment is TermsPoliciesFrag) {
            val webView: WebView? = fragment.getTermsWebView()
            when (menuItem.itemId) {
                R.id.menuBack -> {
                    webView?.goBack()
                    return true
                }
                R.id.menuForward -> {
                    webView?.goForward()
                    return true
                }
                R.id.menuRefresh -> {
                    webView?.reload()
                    return true
                }
            }
        }

        return false
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
        val fragment: Fragment? = currentFragment
        var webView: WebView? = null
        if (fragment is TermsPoliciesFrag)
            webView = fragment.getTermsWebView()

        // Items are found by index, so the inflated menu must list back first and forward second;
        // the icon is dimmed to alpha 64 of 255 when its item is disabled.
        if (menu.size() >= 2) {
            val backItem = menu.getItem(0)
            backItem?.isEnabled = webView != null && webView.canGoBack()
            backItem?.icon?.alpha = if (backItem.isEnabled) 255 else 64

            val forwardItem = menu.getItem(1)
            forwardItem?.isEnabled = webView != null && webView.canGoForward()
            forwardItem?.icon?.alpha = if (forwardItem.isEnabled) 255 else 64
        }
    }

    /**
     * FragmentStateAdapter tags each page "f" plus its item id, and the default item id equals the
     * position, so position 1 is found as "f1".
     */
    val currentFragment: Fragment
        get() {
            val termsPagerAdapter = termsPagerAdapter
            if (termsPagerAdapter != null) {
                val itemId = termsPagerAdapter.getItemId(binding.viewPager.currentItem)
                // A new blank Fragment stands in when the page is not created yet, so callers'
                // is-checks fail instead of getting null.
                return childFragmentManager.findFragmentByTag("f$itemId") ?: Fragment()
            } else
                return Fragment()
        }

    override fun invalidateMenu() {
        activity?.invalidateOptionsMenu()
    }

    /**
     * Called back by a page once its view exists; it moves the pager to the page named by tab,
     * then tells the visible page it was selected.
     */
    override fun termsViewCreated() {
        if (tab.isNotEmpty()) {
            if (tab == "tos" && binding.viewPager.currentItem != 0)
                binding.viewPager.currentItem = 0
            else if (tab == "community" && binding.viewPager.currentItem != (if (auth.displayTerms) 1 else 2))
                // For "community", the target is 1 with displayTerms and 2 without; for "privacy"
                // the reverse, matching the tab mapping in onCreateView.
                binding.viewPager.currentItem = if (auth.displayTerms) 1 else 2
            else if (tab == "privacy" && binding.viewPager.currentItem != (if (auth.displayTerms) 2 else 1))
                binding.viewPager.currentItem = if (auth.displayTerms) 2 else 1

            val currentFragment = currentFragment
            if (currentFragment is TermsPoliciesFrag)
                currentFragment.tabSelected()
        } else if (guidelinesUrl != null) {
            // With no tab, a guidelinesUrl opens the guidelines page, which sits at 1 or 2
            // depending on displayTerms.
            if (auth.displayTerms)
                binding.viewPager.currentItem = 1
            else
                binding.viewPager.currentItem = 2

            val currentFragment = currentFragment
            if (currentFragment is TermsPoliciesFrag)
                currentFragment.tabSelected()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Declining cannot be dismissed by an outside tap; confirming clears displayTerms and
            // logs the user out.
            R.id.btnDecline -> {
                val alertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                            .setTitle(
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.terms_policies
                                )
                            )
                            .setMessage(
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.terms_desc
                                )
                            )
                            .setPositiveButton(Utilities.getLocalizedString(context, R.string.logout)) { _: DialogInterface?, _: Int ->
                                auth.displayTerms = false

                                val logOut = LogOut(context)
                                logOut.performLogOut()
                            }
                            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _: DialogInterface?, _: Int -> }
                            .create()
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
            }
            R.id.btnAccept -> {
                // A click delivered after onDestroyView is ignored.
                if (_binding == null)
                    return

                // Each position marks its own flag, then jumps to the first unaccepted page in a
                // fixed cycle. For example, accepting at 0 with privacyAccepted already set moves
                // to 2; acceptTerms runs only when the other two flags are also set.
                when (binding.viewPager.currentItem) {
                    0 -> {
                        termsAccepted = true
                        if (!privacyAccepted)
                            binding.viewPager.currentItem = 1
                        else if (!guidelinesAccepted)
                            binding.viewPager.currentItem = 2
                        else
                            acceptTerms()
                    }
                    1 -> {
                        privacyAccepted = true
                        if (!guidelinesAccepted)
                            binding.viewPager.currentItem = 2
                        else if (!termsAccepted)
                            binding.viewPager.currentItem = 0
                        else
                            acceptTerms()
                    }
                    2 -> {
                        guidelinesAccepted = true
                        if (!termsAccepted)
                            binding.viewPager.currentItem = 0
                        else if (!privacyAccepted)
                            binding.viewPager.currentItem = 1
                        else
                            acceptTerms()
                    }
                }

                // Runs after acceptTerms, so when the request has just started, the button is
                // already disabled.
                updateAcceptButton()
            }
        }
    }

    private fun acceptTerms() {
        // Repeated taps during the request return here, so only one POST runs at a time.
        if (acceptingTerms)
            return
        acceptingTerms = true
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "user/terms/agree", null, false, true, object: VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                // Status 1 counts as success: terms are cleared and the activity's back handling
                // closes this screen. Any other status re-enables the button so the user can try
                // again.
                if (status == 1) {
                    auth.displayTerms = false

                    if (context is MainActivity)
                        (context as MainActivity).onBackPressed()
                } else {
                    acceptingTerms = false
                    updateAcceptButton()
                }
            }
        })
    }

    fun updateAcceptButton() {
        if (_binding == null)
            return

        // Disabling is done before the early return so the button stays off for the whole request.
        binding.btnAccept.isEnabled = !acceptingTerms

        // The check icon shows when accepting the visible position would complete all three flags.
        // For example, at position 2 with termsAccepted and privacyAccepted set, it shows the
        // check; with one of them missing, it shows the forward arrow.
        if (acceptingTerms)
            return
        else if ((binding.viewPager.currentItem == 0 && !termsAccepted && guidelinesAccepted && privacyAccepted) ||
            (binding.viewPager.currentItem == 2 && termsAccepted && !guidelinesAccepted && privacyAccepted) ||
            (binding.viewPager.currentItem == 1 && termsAccepted && guidelinesAccepted && !privacyAccepted) ||
            (termsAccepted && guidelinesAccepted && privacyAccepted)) {
            binding.btnAccept.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_check), null)
        } else {
            binding.btnAccept.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_arrow_forward), null)
        }
    }

    /**
     * On every page change, the menu is rebuilt so back and forward reflect the new page's
     * WebView, the page is told it was selected, and the accept icon is recomputed for the new
     * position.
     */
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            invalidateMenu()

            val fragment = currentFragment
            if (fragment is TermsPoliciesFrag)
                fragment.tabSelected()

            updateAcceptButton()
        }
    }

    inner class TermsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            // The count is fixed at three whether or not terms must be accepted; only the order of
            // positions 1 and 2 changes.
            return 3
        }

        /**
         * Called by the adapter when a position is first shown or is restored, so the URL reflects
         * tab, subSection, guidelinesUrl and displayTerms at that moment.
         */
        override fun createFragment(position: Int): Fragment {
            val fragment = TermsPoliciesFrag()

            val url: String = when (position) {
                0 -> {
                    // subSection is appended only to the page that tab names; the other pages get
                    // their plain address.
                    if (tab == "tos" && subSection.isNotEmpty())
                        "https://www.site.example/app/terms/tos$subSection"
                    else
                        "https://www.site.example/app/terms/tos"
                }
                1 -> {
                    if (auth.displayTerms) {
                        // guidelinesUrl takes precedence over tab and subSection for the community
                        // page.
                        if (guidelinesUrl != null)
                            guidelinesUrl!!
                        else if (tab == "community" && subSection.isNotEmpty())
                            "https://www.site.example/app/terms/community$subSection"
                        else
                            "https://www.site.example/app/terms/community"
                    } else {
                        if (tab == "privacy" && subSection.isNotEmpty())
                            "https://www.site.example/app/terms/privacy$subSection"
                        else
                            "https://www.site.example/app/terms/privacy"
                    }
                }
                2 -> {
                    if (auth.displayTerms) {
                        if (tab == "privacy" && subSection.isNotEmpty())
                         "https://www.site.example/app/terms/privacy$subSection"
                        else
                            "https://www.site.example/app/terms/privacy"
                    } else {
                        if (guidelinesUrl != null)
                            guidelinesUrl!!
                        else if (tab == "community" && subSection.isNotEmpty())
                            "https://www.site.example/app/terms/community$subSection"
                        else
                            "https://www.site.example/app/terms/community"
                    }
                }
                else -> ""
            }

            // The page loads this address itself; the else branch yields "" only for positions
            // outside 0 to 2, which getItemCount never produces.
            fragment.url = url

            return fragment
        }
    }

    companion object {
        private const val LOG_TAG = "TermsPoliciesFragContainer"
    }
}

/*
 * Shows a web help page inside a WebView that is built in code and added to the binding's
 * layoutWebView container, with refresh, back and forward items in the toolbar menu. onAttach
 * stores the context, an Authentication instance and the host as IHelpFragment before any view
 * exists. onCreateView creates the view, attaches the shared WebViewClient and loads url. Each
 * resource load invalidates the options menu, so onPrepareMenu re-checks whether back and forward
 * are possible. onResume and onBackStackChanged push the title to the host through
 * IHelpFragment.setTitle.
 */
package com.velsavo.BiggerCity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import com.velsavo.BiggerCity.databinding.FragmentHelpBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.LollipopFixedWebView
import com.velsavo.BiggerCity.utils.Utilities

class HelpFragment : BaseFragment(), MenuProvider {

    /**
     * Non-null only from onCreateView until onDestroyView; the binding getter below depends on
     * this.
     */
    private var _binding: FragmentHelpBinding? = null

    /**
     * Set in onAttach and returned by the getContext override, so calling getContext before
     * attachment throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    lateinit var auth: Authentication

    /**
     * Only one of these two fields is ever set. The version check means API 21 and above use
     * lollipopFixedWebView, and only API 20 and below use webHelp.
     */
    private var webHelp: WebView? = null
    private var lollipopFixedWebView: LollipopFixedWebView? = null

    /**
     * Read at view creation and by refreshScreen, so a new value shows only on the next load.
     */
    var url = "https://www.help-portal.example/app/help"

    var anonymousViewing = false

    private var iHelpFragment: IHelpFragment? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        try {
            // The host activity must implement IHelpFragment; a failed cast is rethrown with a
            // message naming the context.
            iHelpFragment = context as IHelpFragment
        } catch (castException: ClassCastException) {
            /** The activity does not implement the listener.  */
            throw ClassCastException("$context must implement HelpFragment!")
        }
    }

    override fun getContext(): Context {
        return ctx
    }

    /**
     * Reloads url into whichever view exists; does nothing before onCreateView or after
     * onDestroyView, when both fields are null.
     */
    fun refreshScreen() {
        // Equivalent to SDK_INT >= 21, because LOLLIPOP is 21 and LOLLIPOP_MR1 is 22.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (lollipopFixedWebView != null) {
                lollipopFixedWebView!!.loadUrl(url)
            }
        } else {
            if (webHelp != null) {
                webHelp!!.loadUrl(url)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHelpBinding.inflate(inflater, container, false)
        val view = binding.root

        //Layout parameters
        val rlRootLayoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Each created web view fills the container and is centred within it.
        rlRootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        var webSettings: WebSettings? = null

        //Web
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            /** Webview patched for lollipop */
            lollipopFixedWebView = LollipopFixedWebView(context)
            lollipopFixedWebView!!.layoutParams = rlRootLayoutParams
            binding.layoutWebView.addView(lollipopFixedWebView)
            webSettings = lollipopFixedWebView!!.settings
            webSettings?.javaScriptEnabled = true
            webSettings?.domStorageEnabled = true
            webSettings?.loadWithOverviewMode = true
            webSettings?.useWideViewPort = true
            // The client is attached before loadUrl so that the first load already triggers menu
            // invalidation.
            lollipopFixedWebView!!.webViewClient = client
            lollipopFixedWebView!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            lollipopFixedWebView!!.scrollBarSize = 4
            lollipopFixedWebView!!.loadUrl(url)
        } else {
            /** Standard webview */
            webHelp = WebView(context)
            webHelp!!.layoutParams = rlRootLayoutParams
            binding.layoutWebView.addView(webHelp)
            webSettings = webHelp!!.settings
            webSettings?.javaScriptEnabled = true
            webSettings?.domStorageEnabled = true
            webSettings?.loadWithOverviewMode = true
            webSettings?.useWideViewPort = true
            webHelp!!.webViewClient = client
            webHelp!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            webHelp!!.scrollBarSize = 4
            webHelp!!.loadUrl(url)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null) {
            // Tying the provider to viewLifecycleOwner with RESUMED shows the menu only while
            // resumed and removes it when the view is destroyed.
            requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }
    }

    override fun onDestroyView() {
        // Order matters: views are detached first, then destroyed through the webView getter while
        // the fields are still set, and only then are the references cleared.
        _binding?.layoutWebView?.removeAllViews()
        webView?.destroy()
        webHelp = null
        lollipopFixedWebView = null
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()
    }

    /*** Toolbar  */
    private fun updateToolbar() {
        if (activity is MainActivity) {
            val activity: MainActivity = (activity as MainActivity)

            // Padding is reapplied only when it differs from the inset. For example, an inset
            // bottom of 48 with padding 0 sets 48, and the next resume skips it. With a null
            // _binding, the safe call skips it as well.
            if (activity.windowInsets != null && (_binding == null || binding.root.paddingBottom != activity.windowInsets!!.bottom)){
                _binding?.root?.setPadding(0,0,0,activity.windowInsets!!.bottom);
            }

            //Show toolbar
            activity.updateToolbarVisibility( View.VISIBLE, R.drawable.bg_navbar)
        }
        // An empty title falls back to the localized help string.
        if (title.isEmpty()) {
            if (iHelpFragment != null) {
                iHelpFragment!!.setTitle(Utilities.getLocalizedString(context, R.string.help))
            }
        } else {
            if (iHelpFragment != null) {
                iHelpFragment!!.setTitle(title)
            }
        }
    }

    /*** Web load callback  */
    var client: WebViewClient = object : WebViewClient() {
        override fun onLoadResource(view: WebView, url: String) {
            // Invalidating makes onPrepareMenu recompute the enabled state of back and forward
            // after every loaded resource.
            activity?.invalidateOptionsMenu()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false
        }
    }

    /**
     * Returns true only when a back step was taken inside the page history; false means nothing
     * was consumed.
     */
    fun webViewDidGoBack(): Boolean {
        val appWebView = webView
        if (appWebView?.canGoBack() == true) {
            appWebView.goBack()
            return true
        }
        return false
    }

    val webView: WebView?
        get() = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            lollipopFixedWebView
        } else webHelp


    fun onBackStackChanged() {
        // anonymousViewing becomes true when the stored jwt is empty.
        anonymousViewing = auth.jwt.isEmpty()
        updateToolbar()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clear menu
        menu.clear()
        // Inflate new items
        menuInflater.inflate(R.menu.menu_web_view_terms, menu)
    }

    /**
     * Unknown item ids return false so other menu providers can handle them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId

        if (id == R.id.menuRefresh) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (lollipopFixedWebView != null) {
                    lollipopFixedWebView!!.reload()
                }
            } else {
                if (webHelp != null) {
                    webHelp!!.reload()
                }
            }
        }
        else if (id == R.id.menuBack) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (lollipopFixedWebView != null) {
                    lollipopFixedWebView!!.goBack()
                }
            } else {
                if (webHelp != null) {
                    webHelp!!.goBack()
                }
            }
        }
        else if (id == R.id.menuForward) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (lollipopFixedWebView != null) {
                    lollipopFixedWebView!!.goForward()
                }
            } else {
                if (webHelp != null) {
                    webHelp!!.goForward()
                }
            }
        } else {
            return false
        }

        return true
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)

        // Assumes items 0 and 1 are back and forward; menus with fewer than two items are left
        // untouched.
        if(menu.size() >= 2) {
            val menuBack = menu.getItem(0)

            menuBack.isEnabled = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                lollipopFixedWebView != null && lollipopFixedWebView!!.canGoBack()
            } else {
                webHelp != null && webHelp!!.canGoBack()
            }
            // Disabled icons get alpha 64 of 255, about a quarter opacity; enabled icons are fully
            // opaque.
            menuBack.icon?.alpha = if(menuBack.isEnabled) 255 else 64

            val menuForward = menu.getItem(1)
            menuForward.isEnabled = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                lollipopFixedWebView != null && lollipopFixedWebView!!.canGoForward()
            } else {
                webHelp != null && webHelp!!.canGoForward()
            }
            menuForward.icon?.alpha = if(menuForward.isEnabled) 255 else 64
        }
    }

    /**
     * Throws NullPointerException if used outside the view lifecycle.
     */
    private val binding get() = _binding!!

    /**
     * Empty means updateToolbar uses the localized default instead.
     */
    var title = ""

    companion object {
        private const val LOG_TAG = "HelpFragment"
    }
}

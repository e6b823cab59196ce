/*
 * Shows an event's web page in an embedded web view and gives the toolbar menu back, forward,
 * reload, open-in-browser, copy-link and e-mail share actions for the page currently shown.
 * onCreateView builds the web view in code and loads the url field, so the caller must set url
 * first; onDestroyView tears the web view down. Every place that needs a web view repeats the same
 * API-level test to pick LollipopFixedWebView or a plain WebView, so only one of the two fields is
 * ever non-null. The shared client refreshes the menu on each resource load, which makes
 * onPrepareOptionsMenu re-check whether back and forward are possible.
 */
package com.velsavo.BiggerCity.events

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentEventsWebsiteBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.LollipopFixedWebView
import com.velsavo.BiggerCity.utils.Utilities

class EventsWebsiteFragment : BaseFragment() {

    private var _binding: FragmentEventsWebsiteBinding? = null
    /**
     * Non-null view of _binding that throws if read before onCreateView or after onDestroyView, so
     * callbacks that can run outside that window check _binding instead.
     */
    private val binding get() = _binding!!

    private var webView: WebView? = null
    private var lollipopFixedWebView: LollipopFixedWebView? = null
    var anonymousViewing: Boolean = false
    lateinit var auth : Authentication
    /**
     * Set in onAttach and returned by getContext, so getContext throws if it is called before the
     * fragment is attached, because this lateinit is still unset.
     */
    lateinit var ctx: Context
    /**
     * Read by onCreateView for the first load and again by refreshScreen; changing it after the
     * view exists has no effect until refreshScreen runs.
     */
    var url  = ""
    var eventName = ""
    // ---------------------------------------------------------------------------------------------
    override fun onAttach(context: Context) {
        super.onAttach(context)

        ctx = context

        auth = Authentication(context)
    }
    // ---------------------------------------------------------------------------------------------
    override fun getContext(): Context {
        // Returns the stored attach context as non-null, so the web view constructors, clipboard
        // lookup and string lookups below need no null check.
        return ctx
    }
    // ---------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }
    // ---------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEventsWebsiteBinding.inflate(inflater, container, false)

        val root: View = binding.root

        // Makes the web view fill the RelativeLayout container, centred in it.
        val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT)

        // API 21 matches the first test and 22 or later matches the second, so every level from 21
        // up takes this branch and only older devices get a plain WebView; the menu handlers and
        // refreshScreen repeat this test and must stay identical to it.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {

            lollipopFixedWebView = LollipopFixedWebView(context)
            lollipopFixedWebView!!.layoutParams = rlp
            binding.layoutWebView.addView(lollipopFixedWebView)
            lollipopFixedWebView!!.settings.javaScriptEnabled = true
            lollipopFixedWebView!!.settings.loadWithOverviewMode = true
            lollipopFixedWebView!!.settings.useWideViewPort = true
            lollipopFixedWebView!!.settings.builtInZoomControls = true
            lollipopFixedWebView!!.webChromeClient = WebChromeClient()

            // Turns on the DOM storage and database APIs for pages that keep data in the browser.
            lollipopFixedWebView!!.settings.domStorageEnabled = true
            lollipopFixedWebView!!.settings.databaseEnabled = true

            // The shared client keeps link navigation inside this view and refreshes the menu as
            // resources load.
            lollipopFixedWebView!!.webViewClient = client
            lollipopFixedWebView!!.loadUrl(url)
        } else {

            webView = WebView(context)
            webView!!.layoutParams = rlp
            binding.layoutWebView.addView(webView)
            webView!!.settings.javaScriptEnabled = true
            webView!!.settings.loadWithOverviewMode = true
            webView!!.settings.useWideViewPort = true
            webView!!.settings.builtInZoomControls = true
            webView!!.webChromeClient = WebChromeClient()

            webView!!.settings.domStorageEnabled = true
            webView!!.settings.databaseEnabled = true

            webView!!.webViewClient = client
            webView!!.loadUrl(url)
        }

        return root
    }
    // ---------------------------------------------------------------------------------------------
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity){
            // Pad the bottom of the layout by the window insets
            val insets = (activity as MainActivity).windowInsets
            if( insets != null) {

                // _binding may already be null here, so the safe calls skip the padding instead of
                // throwing; left, top and right padding are zeroed, and padding is only reset when
                // the bottom inset has changed.
                _binding.let {
                    if (it?.root?.paddingBottom != insets.bottom) {
                        it?.root?.setPadding(0, 0, 0, insets.bottom)
                    }
                }
            }

            (activity as MainActivity).updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
        }
    }
    // ---------------------------------------------------------------------------------------------
    override fun onDestroyView() {
        super.onDestroyView()
        // Each web view is destroyed and its reference dropped, so menu actions that arrive later
        // find null and do nothing.
        lollipopFixedWebView?.destroy()
        lollipopFixedWebView = null
        webView?.destroy()
        webView = null
        _binding = null
    }
    // ---------------------------------------------------------------------------------------------
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // onPrepareOptionsMenu addresses the back and forward items by index, so they must stay
        // first and second in this menu.
        inflater.inflate(R.menu.menu_web_view, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    // ---------------------------------------------------------------------------------------------
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.menuBack -> {
                if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
                    lollipopFixedWebView?.goBack()
                } else {
                    webView?.goBack()
                }
            }
            R.id.menuForward -> {
                if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
                    lollipopFixedWebView?.goForward()
                } else {
                    webView?.goForward()
                }
            }
            R.id.menuRefresh -> {
                if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
                    lollipopFixedWebView?.reload()
                } else {
                    webView?.reload()
                }
            }
            R.id.menuOpenBrowser -> {
                val intent = Intent(Intent.ACTION_VIEW)
                if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
                    // Uses the page currently shown, which may differ from url after link
                    // navigation; with no loaded page, the empty URI fails the check below and no
                    // browser is started.
                    intent.data = Uri.parse(lollipopFixedWebView?.url ?: "")
                } else {
                    intent.data = Uri.parse(webView?.url ?: "")
                }
                if (!intent.data?.toString().isNullOrEmpty()) startActivity(intent)
            }
            R.id.menuCopyLink -> {
                // Gets a handle to the clipboard service.
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

// Creates a new text clip to put on the clipboard
                val url = if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) lollipopFixedWebView?.url ?: "" else webView?.url ?: ""
                val clip = ClipData.newPlainText("label", url)
                clipboard.setPrimaryClip(clip)
                // The link is copied even after the view is gone, but the confirmation needs
                // binding.root, so it is shown only while _binding is set.
                if (_binding != null) {
                    Snackbar
                        .make(
                            binding.root,
                            Utilities.getLocalizedString(context, R.string.copied_to_clipboard),
                            Snackbar.LENGTH_SHORT
                        )
                        .show()
                }
            }
            R.id.menuShareEmail -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND

                    putExtra(Intent.EXTRA_SUBJECT, Utilities.getLocalizedString(context, R.string.check_out_this_web))

                    val url = if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) lollipopFixedWebView?.url ?: "" else webView?.url ?: ""
                    putExtra(Intent.EXTRA_TEXT, url)

                    // The message/rfc822 type limits the chooser to apps that handle e-mail.
                    type = "message/rfc822"
                }
                val shareIntent = Intent.createChooser(sendIntent, Utilities.getLocalizedString(context, R.string.and_send_email_with))
                startActivity(shareIntent)
            }
        }
        // Every item, including the ones handled above, returns the superclass result.
        return super.onOptionsItemSelected(item)
    }
    // ---------------------------------------------------------------------------------------------
    var client: WebViewClient = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            return false
        }

        override fun onLoadResource(view: WebView, url: String) {
            // Invalidating on each resource load makes the system call onPrepareOptionsMenu again,
            // so the back and forward items follow the history as pages load.
            activity?.invalidateOptionsMenu()
            super.onLoadResource(view, url)
        }
    }
    // ---------------------------------------------------------------------------------------------
    override fun onPrepareOptionsMenu(menu: Menu) {
        // On the first page, canGoBack is false, so the back item is disabled and its icon is
        // drawn at alpha 64 of 255; once a link is followed, it turns enabled at full alpha 255.
        if (menu.size() > 0){
            menu.getItem(0).apply {
                isEnabled = if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
                    lollipopFixedWebView?.canGoBack() == true
                } else {
                    webView?.canGoBack() == true
                }
                icon?.alpha = if (isEnabled) 255 else 64
            }
        }
        if (menu.size() > 1) {
            menu.getItem(1).apply {
                isEnabled = if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
                    lollipopFixedWebView?.canGoForward() == true
                } else {
                    webView?.canGoForward() == true
                }
                icon?.alpha = if (isEnabled) 255 else 64
            }
        }
    }
    // ---------------------------------------------------------------------------------------------
    fun refreshScreen(){
        // Reloads the starting url, not the current page; the menu's refresh item reloads the
        // current page instead.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
            lollipopFixedWebView?.loadUrl(url)
        } else {
            webView?.loadUrl(url)
        }
    }
    // ---------------------------------------------------------------------------------------------
    companion object {
        private const val LOG_TAG = "EventsWebsiteFragment"
    }
}

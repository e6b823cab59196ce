/*
 * Hosts one web view inside a fragment, loads `url` into it when the parent's tab is selected, and
 * lets web pages upload an image from the camera or the gallery. On API 21 and above the view is a
 * LollipopFixedWebView whose chrome client answers page permission requests and file-chooser
 * requests; below that a plain WebView is used without those handlers. A file-chooser request
 * stores the page's callback in fileChooserCallback and shows a popup menu. From there the request
 * passes through the permission launchers and the activity-result launchers, and the paths that
 * finish it hand back a result or null and then clear the field. Link taps go out to other apps
 * through the shared WebViewClient, and the parent fragment is told when the view is created and
 * whenever a resource loads.
 */
package com.velsavo.BiggerCity.termspolicies

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.app.Activity.RESULT_OK
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Layout
import android.text.SpannableString
import android.text.style.AlignmentSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupMenu
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentTermsPoliciesBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.LollipopFixedWebView
import com.velsavo.BiggerCity.utils.Utilities

import java.io.File
import java.io.IOException

/**
 * The lifecycle order matters: onAttach sets ctx and the listener, onCreate registers the result
 * launchers, onCreateView builds the web view, and the parent later calls tabSelected to load the
 * page.
 */
class TermsPoliciesFrag : BaseFragment() {
    private var _binding: FragmentTermsPoliciesBinding? = null
        /**
         * Valid only between onCreateView and onDestroyView; reading it outside that window throws
         * a NullPointerException.
         */
        private    val binding get() = _binding!!

    lateinit var ctx: Context
    /**
     * Every `context` use in this class resolves to ctx, so calling any of them before onAttach
     * throws UninitializedPropertyAccessException.
     */
    override fun getContext(): Context = ctx

    /**
     * Page loaded by tabSelected and tabReselected, and also the reference origin for
     * isModuleOrigin; while it is empty, the parsed Uri has no host, so every origin check fails.
     */
    var url = ""
    /**
     * Only takes effect if set before onCreateView, which reads it once to turn on DOM storage,
     * database and, for "/app/maps" URLs, zoom controls.
     */
    var isEventModule = false
    /**
     * Only takes effect if set before onCreateView, and only on API 21 and above.
     */
    var useModuleInterface = false
    var iTermsFragListner: ITermsFragListener? = null
    var webView: WebView? = null
    var lollipopFixedWebView: LollipopFixedWebView? = null
    /**
     * Set to false just before the menu shows and to true on an item click; the dismiss listener
     * reads it to decide whether the upload was abandoned.
     */
    var popupMenuSelected = false

    private var photoNewLauncher: ActivityResultLauncher<Intent>? = null
    private var photoExistingLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Pending upload callback from the page; at most one is held, and each path that ends an
     * upload calls onReceiveValue once and then sets this to null.
     */
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * File the camera writes into; takePhoto sets it and the photoNewLauncher callback reads it
     * back.
     */
    var photoFile: File? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        try {
            // A null parentFragment leaves the listener null, while a parent that does not
            // implement the interface is rethrown with a readable message.
            iTermsFragListner = parentFragment as ITermsFragListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement TermsFragListener!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because activity-result launchers must be registered before the
        // fragment is started.
        photoExistingLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data

                // On success the picked content URI goes to the page as a one-element array.
                fileChooserCallback?.onReceiveValue(arrayOf(Uri.parse(data?.dataString)))

            } else {
                fileChooserCallback?.onReceiveValue(null)
            }
            // Cleared on both branches, so the next chooser request starts with no pending
            // callback.
            fileChooserCallback = null
        }
        photoNewLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                // Local copy so the mutable property can be smart-cast to non-null.
                val photoF = photoFile
                if (photoF != null) {
                    // Check that the camera is available
                    if (Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .resolveActivity(context.packageManager) != null
                    ) {
                        // The Uri of the new photo file
                        val photoUri = FileProvider.getUriForFile(
                            context,
                            "com.velsavo.BiggerCity.provider",
                            photoF
                        )

                        // The camera wrote the image to photoF through EXTRA_OUTPUT, so
                        // result.data is not read; the page receives the file's content URI.
                        fileChooserCallback?.onReceiveValue(arrayOf(photoUri))
                        fileChooserCallback = null
                    } else {
                        fileChooserCallback?.onReceiveValue(null)
                        fileChooserCallback = null
                    }
                }
            } else {
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = null
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        _binding = FragmentTermsPoliciesBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // The web view is built in code and sized to fill layoutTermsFrag.
        val childLp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        childLp.addRule(RelativeLayout.CENTER_IN_PARENT)

        // True for every API level from 21 upward.
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT >= 22) {
            lollipopFixedWebView = LollipopFixedWebView(context)
            lollipopFixedWebView?.layoutParams = childLp
            binding.layoutTermsFrag.addView(lollipopFixedWebView)
            // JavaScript is on for the page; overview mode plus a wide viewport make the page fit
            // the screen width.
            lollipopFixedWebView?.getSettings()?.setJavaScriptEnabled(true)
            lollipopFixedWebView?.getSettings()?.setLoadWithOverviewMode(true)
            lollipopFixedWebView?.getSettings()?.setUseWideViewPort(true)
            lollipopFixedWebView?.setWebChromeClient(object : WebChromeClient() {
                override fun onPermissionRequest(request: PermissionRequest) {
                    // Camera and microphone style requests are granted only when the requesting
                    // origin's scheme and host match those of `url`; any other origin is denied.
                    if (isModuleOrigin(request.origin)) {
                        request.grant(request.resources)
                    } else {
                        request.deny()
                    }
                }

                override fun onShowFileChooser(
                    vw: WebView, filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams
                ): Boolean {

                    // An earlier request still waiting is cancelled first, so that page is not
                    // left hanging.
                    if (fileChooserCallback != null) {
                        fileChooserCallback?.onReceiveValue(null)
                        fileChooserCallback = null
                    }

                    val menu =
                        PopupMenu(this@TermsPoliciesFrag.context, binding.centerView, Gravity.CENTER)
                    menu.menuInflater.inflate(R.menu.menu_webview_upload, menu.menu)
                    // Titles are centred with an AlignmentSpan only when the inflated menu has
                    // exactly two items; otherwise they stay as inflated.
                    if(menu.menu.size() == 2)
                    {
                        val tmpMenuItem0 = menu.menu.getItem(0)
                        val tmpMenuItem1 = menu.menu.getItem(1)
                        val mntBldr0 = SpannableString(tmpMenuItem0.title)
                        val mntBldr1 = SpannableString(tmpMenuItem1.title)
                        mntBldr0.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, mntBldr0.length, 0)
                        mntBldr1.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, mntBldr1.length, 0)
                        tmpMenuItem0.title = mntBldr0
                        tmpMenuItem1.title = mntBldr1
                    }
                    // The dismiss listener also fires after an item click, so the flag keeps a
                    // chosen item from cancelling the upload before the camera or gallery returns.
                    menu.setOnDismissListener { popupMenu ->
                        if (!popupMenuSelected) {
                            fileChooserCallback?.onReceiveValue(null)
                            fileChooserCallback = null
                        }
                    }
                    menu.setOnMenuItemClickListener { item ->
                        popupMenuSelected = true
                        when (item.itemId) {
                            R.id.menuTake -> {
                                // By operator precedence this reads (storage missing and below Q)
                                // or camera missing, so on Q and above only the camera permission
                                // matters.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED
                                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                    || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED
                                ) {
                                    // If a rationale should be shown, an alert explains the
                                    // permission and the upload is cancelled; otherwise only
                                    // CAMERA is requested and requestCameraPermissions handles the
                                    // answer.
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                        || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                                    ) {
                                        activity?.let { act ->
                                            Utilities.displayPermissionAlert(
                                                act, Utilities.getLocalizedString(
                                                    context, R.string.and_storage_perm_app_desc
                                                )
                                            )
                                        }
                                        fileChooserCallback?.onReceiveValue(null)
                                        fileChooserCallback = null
                                    } else {
                                        requestCameraPermissions.launch(arrayOf(Manifest.permission.CAMERA))
                                    }
                                } else {
                                    // Every permission needed is already held, so the camera opens
                                    // directly.
                                    takePhoto()
                                }
                            }

                            // On Q and above the picker opens with no storage permission check.
                            R.id.menuAlbum -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED
                                ) {
                                    choosePhoto()
                                } else {
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        activity?.let { act ->
                                            Utilities.displayPermissionAlert(
                                                act, Utilities.getLocalizedString(
                                                    context, R.string.and_storage_perm_app_desc
                                                )
                                            )
                                        }
                                    } else {
                                        // The answer arrives in requestGalleryPermissions, which
                                        // opens the gallery only if access was granted.
                                        requestGalleryPermissions.launch(
                                            arrayOf(
                                                Manifest.permission.READ_EXTERNAL_STORAGE
                                            )
                                        )
                                    }
                                }
                            } else {
                                choosePhoto()
                            }
                        }
                        // Returning true marks the click as consumed.
                        true
                    }
                    // Reset before each show because the flag is shared by every chooser request.
                    popupMenuSelected = false
                    menu.show()
                    // Stored after show(); the click and dismiss listeners only run on later UI
                    // events, so the callback is already in place when they fire.
                    fileChooserCallback = filePathCallback
                    // Returning true tells the WebView that the app will deliver the result
                    // through filePathCallback.
                    return true
                }
            })
            if (isEventModule) {
                // Example: with a url containing "/app/maps" zoom controls are on; for any other
                // url they are off.
                lollipopFixedWebView?.getSettings()?.setBuiltInZoomControls(url.contains("/app/maps"));
                lollipopFixedWebView?.getSettings()?.setAllowContentAccess(true);
                lollipopFixedWebView?.getSettings()?.setAllowFileAccess(true);
                lollipopFixedWebView?.getSettings()?.domStorageEnabled = true
                lollipopFixedWebView?.getSettings()?.databaseEnabled = true
            }
            if (useModuleInterface) {
                // Exposed to page scripts as window.AndroidFunction.
                lollipopFixedWebView?.addJavascriptInterface(
                    EventModuleWebAppInterface(
                        context
                    ), "AndroidFunction"
                )
            }
            lollipopFixedWebView?.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
            lollipopFixedWebView?.setScrollbarFadingEnabled(false)
            lollipopFixedWebView?.setWebViewClient(client)
            // Kept hidden until tabSelected makes it visible and loads the url.
            lollipopFixedWebView?.setVisibility(View.INVISIBLE)
        } else {
            webView = WebView(context)
            webView?.layoutParams = childLp
            binding.layoutTermsFrag.addView(webView)
            webView?.getSettings()?.setJavaScriptEnabled(true)
            webView?.getSettings()?.setLoadWithOverviewMode(true)
            webView?.getSettings()?.setUseWideViewPort(true)
            // A bare chrome client, so on these versions file inputs and permission requests get
            // the WebView defaults.
            webView?.setWebChromeClient(WebChromeClient())
            if (isEventModule) {
                webView?.getSettings()?.setBuiltInZoomControls(url.contains("/app/maps"));
                webView?.getSettings()?.domStorageEnabled = true
                webView?.getSettings()?.databaseEnabled = true
            }
            webView?.setWebViewClient(client)
            webView?.setVisibility(View.INVISIBLE)
        }

        return root
    }

    fun takePhoto() {
        // Reset first so a failed creation cannot leave the previous photo's file behind.
        photoFile = null
        try {
            photoFile = Utilities.createImageFile(context)
            val f = photoFile
            if (f != null) {
                val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // A null resolution means no app can take a picture, so the upload is cancelled.
                if (photoIntent.resolveActivity(context.packageManager) != null) {
                    val photoUri = FileProvider.getUriForFile(
                        context,
                        "com.velsavo.BiggerCity.provider",
                        f
                    )
                    photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    // The result arrives in the photoNewLauncher callback registered in onCreate.
                    photoNewLauncher?.launch(photoIntent)
                } else {
                    fileChooserCallback?.onReceiveValue(null)
                    fileChooserCallback = null
                }
            }
        } catch (ex: IOException) {
            // Error occurred while creating the File
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = null
        }
    }

    fun choosePhoto() {
        try {
            // ACTION_PICK for images inside a chooser is tried first; if no activity is found,
            // GET_CONTENT is used instead, and both report to photoExistingLauncher.
            val pickPhotoIntent = Intent(
                Intent.ACTION_PICK,
                null
            )
            pickPhotoIntent.type = "image/*"
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickPhotoIntent)
            photoExistingLauncher?.launch(chooserIntent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intent)
            photoExistingLauncher?.launch(chooserIntent)
        }
    }

    /**
     * Shared by both web view variants; a tapped link is handed to another app through ACTION_VIEW
     * rather than loaded in this view.
     */
    var client: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
                context.startActivity(intent)
                true
            } catch (e: IllegalStateException) {
                // Falls back to default handling, which lets the web view load the URL itself.
                super.shouldOverrideUrlLoading(view, url)
            } catch (e: ActivityNotFoundException) {
                // With no app to open the link, the link is dropped and the view stays on the
                // current page.
                true
            }
        }

        // Request-based variant for API 24 and above; a null request or URL, or an
        // IllegalStateException, falls through to the default handling.
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?
        ): Boolean {
            val uri = request?.url
            if (uri != null) {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        uri
                    )
                    context.startActivity(intent)
                    return true
                } catch (e: IllegalStateException) {
                } catch (e: ActivityNotFoundException) {
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onLoadResource(view: WebView, url: String) {
            // Runs for every resource, so the parent's menu is refreshed many times during one
            // page load.
            iTermsFragListner?.invalidateMenu()
        }
    }

    /**
     * Registered as a property initializer, so this happens while the fragment is constructed,
     * before it starts. The fold is true only if every requested permission came back granted, and
     * an empty result also counts as granted.
     */
    private val requestCameraPermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        var allGranted = true
        for (isGranted in permissions.values) {
            allGranted = allGranted && isGranted
        }
        if (allGranted) {
            takePhoto()
        } else {
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = null
        }
    }

    /**
     * Same all-granted fold as for the camera; only the granted case opens the gallery.
     */
    private val requestGalleryPermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        var allGranted = true
        for (isGranted in permissions.values) {
            allGranted = allGranted && isGranted
        }
        if (allGranted) {
            choosePhoto()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent is told only once the view exists, so its callback can safely call
        // getTermsWebView or tabSelected.
        iTermsFragListner?.termsViewCreated()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Returns whichever variant onCreateView built for this API level, or null before onCreateView
     * has run.
     */
    fun getTermsWebView(): WebView? {
        return if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT >= 22)
            lollipopFixedWebView else webView
    }

    /**
     * Only the scheme and host are compared, case-insensitively, while ports and paths are
     * ignored; a null origin or a url without a host gives false.
     */
    private fun isModuleOrigin(origin: Uri?): Boolean {
        val base = Uri.parse(url)
        val baseHost = base.host ?: return false
        return origin != null &&
                origin.scheme.equals(base.scheme, ignoreCase = true) &&
                baseHost.equals(origin.host, ignoreCase = true)
    }

    fun tabSelected() {
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT >= 22) {
            // Loads when the view shows a different URL or is still hidden: the first selection
            // finds it invisible and loads, and a later selection on the same, visible page does
            // nothing.
            if (lollipopFixedWebView?.url != null && !(lollipopFixedWebView?.url!!.contentEquals(url)) || lollipopFixedWebView?.visibility != View.VISIBLE) {
                lollipopFixedWebView?.visibility = View.VISIBLE
                // The !! assertion throws if the view has not been created yet.
                lollipopFixedWebView!!.loadUrl(url)
            }
        } else {
            if (webView?.url != null && !(webView?.url!!.contentEquals(url)) || webView?.visibility != View.VISIBLE) {
                webView?.visibility = View.VISIBLE
                webView!!.loadUrl(url)
            }
        }
    }

    fun tabReselected() {
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT >= 22) {
            // If the page has moved away from `url` it is reloaded; otherwise the view animates
            // its scrollY back to 0 over 400 ms.
            if (lollipopFixedWebView?.url != null && !(lollipopFixedWebView?.url!!.contentEquals(url)))
                lollipopFixedWebView!!.loadUrl(url) else {
                val animation: ObjectAnimator = ObjectAnimator.ofInt(
                    lollipopFixedWebView, "scrollY",
                    lollipopFixedWebView?.scrollY ?: 0, 0
                )
                animation.duration = 400L
                animation.start()
                lollipopFixedWebView?.scrollTo(0, 0)
            }
        } else {
            if (webView?.url != null && !(webView?.url!!.contentEquals(url)))
                webView!!.loadUrl(url) else {
                val animation: ObjectAnimator = ObjectAnimator.ofInt(
                    webView, "scrollY",
                    webView?.scrollY ?: 0, 0
                )
                animation.duration = 400L
                animation.start()
            }
        }
    }

    /**
     * Declared inner so it can reach the fragment's web view and isModuleOrigin.
     */
    inner class EventModuleWebAppInterface(context: Context) {
        var auth: Authentication

        @JavascriptInterface
        fun getSsoData() {
            // JavaScript interface methods are not called on the UI thread, so the web view work
            // is posted onto it; if the fragment has no activity, nothing runs.
            activity?.runOnUiThread {
                // The token is sent only while the page currently loaded shares the scheme and
                // host of `url`.
                val currentUrl = lollipopFixedWebView?.url ?: return@runOnUiThread
                if (!isModuleOrigin(Uri.parse(currentUrl))) return@runOnUiThread
                // The page receives an 'ssoData' CustomEvent whose detail.jwt holds the token,
                // placed inside a double-quoted script string; the evaluation result is ignored.
                lollipopFixedWebView?.evaluateJavascript(
                    "(function() { window.dispatchEvent(new CustomEvent(\'ssoData\', " +
                            "{ detail: { jwt: \"" + auth.jwt + "\" } })); })();"
                ) { s -> }
            }
        }

        init {
            // One Authentication is built per interface instance, from the context passed in.
            auth = Authentication(context)
        }
    }

    companion object {
        private val LOG_TAG = TermsPoliciesFrag::class.java.simpleName
    }

    /**
     * The parent fragment must implement this; onAttach enforces it with a ClassCastException.
     */
    interface ITermsFragListener {
        fun invalidateMenu()
        fun termsViewCreated()
    }
}

/*
 * Runs the sign-in screen: it checks the typed username and password, posts them to the
 * "account/login" endpoint, and on success copies the response fields onto the Authentication
 * object before handing control to the host through ILoginFragment.openBiggerCity. On resume, and
 * when the user backs out of the sign-up or recovery web view, it logs in again by itself with the
 * stored password, which is either kept plain or decrypted through KeyHelper. Sign-up and recovery
 * run in an embedded WebView, and the page calls back through a JavaScript bridge; a finished
 * registration fills in the form and calls login. The host must implement ILoginFragment, and the
 * MainActivity toolbar, billing, websocket and push hooks run only when the host is a
 * MainActivity. The view binding exists only between onCreateView and onDestroyView, so callbacks
 * that can arrive later check _binding first.
 */
package com.velsavo.BiggerCity.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.billing.QueryPurchaseCallback
import com.velsavo.BiggerCity.databinding.FragmentLoginBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.KeyHelper
import com.velsavo.BiggerCity.utils.Session
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ValidCredentials
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.util.Calendar

import me.leolin.shortcutbadger.ShortcutBadger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles clicks for the login button and the sign-up and recover links, and exposes login and
 * onBackPressed so the host and the JavaScript bridge can drive it.
 */
class LoginFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    private var _binding: FragmentLoginBinding? = null

    /**
     * Throws if used while _binding is null, so code that can run after the view is gone reads
     * _binding instead.
     */
    private val binding
        get() = _binding!!
    /**
     * Set in onAttach; every later use of ctx, including the JavaScript bridge, depends on the
     * fragment having been attached first.
     */
    private lateinit var ctx: Context
    /**
     * Holds the username, passwords, tokens and settings that this fragment both reads for
     * automatic login and writes after a successful one.
     */
    private lateinit var auth: Authentication
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * The attached context cast to ILoginFragment; a successful login ends by calling
     * openBiggerCity on it.
     */
    lateinit var iLoginFragment: ILoginFragment
    /**
     * Taken from KeyHelper.getInstance in onAttach; each decrypt and encrypt path checks it for
     * null and skips the key work when it is missing.
     */
    private var keyHelper: KeyHelper? = null

    /**
     * Reset in onCreate and set true by the registration bridge just before it logs in, so a
     * failed login right after sign-up logs a failed sign_up analytics event.
     */
    var newProfile = false
    /**
     * Passed unchanged to openBiggerCity on every successful login path; this class only reads it.
     */
    var viewingProfileMemberId = 0
    private var container: ViewGroup? = null
    /**
     * Filled from the "reactivated" field of a successful login response and passed on to
     * openBiggerCity.
     */
    var displayReactivated = false

    /**
     * Captures the context, creates Authentication and analytics, checks that the host implements
     * ILoginFragment, and turns the status bar black when the host is a MainActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        firebaseAnalytics = Firebase.analytics
        // A host without ILoginFragment fails here at once with a clearer message, not later at
        // the first openBiggerCity call.
        try {
            this.iLoginFragment = context as ILoginFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement LoginFragment!")
        }
        if (context is MainActivity) {
            val window = (context as Activity).window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Context.getColor(int) exists only from API 23 (M), so older devices go through the
            // deprecated Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.statusBarColor = (context as Activity).applicationContext.getColor(R.color.black)
            } else {
                @Suppress("DEPRECATION")
                window.statusBarColor = (context as Activity).applicationContext.resources.getColor(R.color.black)
            }
        }
        // Initialize the Key Helper
        keyHelper = KeyHelper.getInstance(context)
    }

    /**
     * Turns on the options menu so onCreateOptionsMenu can clear it, and resets newProfile for a
     * fresh fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        newProfile = false
        // An instance id shorter than 36 characters, for example an empty one, is replaced before
        // any login request sends it; displayLoginWebView runs the same check before putting it in
        // a URL.
        if (auth.instanceId.length < 36) {
            auth.setInstanceId()
        }
    }

    /**
     * Keeps the container and inflates the binding without attaching it; setUpViews must run after
     * inflation because it returns early while _binding is null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        this.container = container
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        val view = binding.root

        setUpViews()

        return view
    }

    /**
     * Clearing the menu leaves the login screen with no options items, whatever the activity added
     * earlier.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }

    /**
     * Dropping the binding here is what makes _binding null for the callbacks that check it after
     * the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Puts the form in its idle state: button shown, spinner hidden, username pre-filled. It is
     * also called after a failed login to undo the busy state set by login.
     */
    private fun setUpViews() {
        val activity = activity

        // Returns without doing anything when there is no view, for example when a login response
        // arrives after onDestroyView.
        if (_binding == null) {
            return
        }

        binding.btnLogin.setOnClickListener(this)
        binding.btnLogin.visibility = View.VISIBLE
        binding.progressBar.visibility = View.INVISIBLE

        binding.etUsername.setText(auth.username)
        // Sets the password field back to the default typeface.
        binding.etPassword.typeface = Typeface.DEFAULT

        binding.tvSignUp.setOnClickListener(this)
        binding.tvRecover.setOnClickListener(this)

        // Runs on every layout pass. The covered height is the root view height minus the bottom
        // of the visible window frame; for example a 2000 px root with the frame ending at 1200
        // gives 800. The spacer only ever grows to the largest height seen, so the form can scroll
        // above the keyboard.
        binding.layoutMain.viewTreeObserver.addOnGlobalLayoutListener {
            _binding?.let {
                val r = Rect()
                binding.layoutMain.getWindowVisibleDisplayFrame(r)
                val screenHeight = binding.layoutMain.rootView.height
                // Height of the area covered below the visible display frame
                val keyboardHeight = screenHeight - r.bottom
                // Growing only when the value is larger leaves the spacer at its biggest size
                // after the keyboard closes and avoids a relayout on every pass.
                if (keyboardHeight > binding.viewPadding.layoutParams.height) {
                    // If the new padding is larger, update the view and invalidate for redraw.
                    binding.viewPadding.layoutParams.height = keyboardHeight
                    binding.viewPadding.invalidate()
                }
            }
        }

        // The scroll view holding the form must be visible, because onBackPressed treats a hidden
        // svMain as meaning the web view is showing.
        binding.svMain.visibility = View.VISIBLE

        // Manage Edge to Edge Design
        if (activity is MainActivity) {
            // For edge-to-edge layouts the toolbar is pushed below the top inset and the register
            // panel is lifted above the bottom inset; with no insets stored, nothing is padded.
            activity.windowInsets?.let { windowInset ->
                _binding?.toolBar?.setPadding(0, windowInset.top, 0, 0)
                _binding?.layoutRegister?.setPadding(0, 0, 0, windowInset.bottom)
            }
        }
    }

    /**
     * Hides the host toolbar and moves the logo below it, then tries an automatic login when a
     * username and some stored password exist.
     */
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity?)?.updateToolbarVisibility(View.INVISIBLE, R.drawable.bg_nav_profile)
            _binding?.ivLogo?.let {
                // Padding by the host toolbar height keeps the logo clear of the invisible
                // toolbar, which still takes up space.
                it.setPadding(0, (activity as MainActivity).binding.toolbar.height, 0, 0)
            }
        }

        // Automatic login prefers the plain password, which is kept only for legacy accounts.
        // Otherwise it decrypts encryptedPassword: on API 23+ with decrypt, below that with
        // rsaDecrypt. Any exception is printed and no login is tried, so the form stays idle.
        binding.etUsername.setText(auth.username)
        if (auth.username.isNotEmpty()) {
            if (auth.encryptedPassword.isNotEmpty() || auth.password.isNotEmpty()) {
                if (auth.password.isNotEmpty()) {
                    login(auth.username, auth.password, true)
                } else if (keyHelper != null) {
                    try {
                        var passwordStr: String? = null
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            passwordStr = keyHelper?.decrypt(requireContext(), auth.encryptedPassword)
                        } else {
                            passwordStr = keyHelper?.rsaDecrypt(auth.encryptedPassword)
                        }
                        // A null or empty decrypted value means there is nothing to log in with,
                        // so the user must type the password.
                        if (passwordStr?.isNotEmpty() == true) {
                            login(auth.username, passwordStr, true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Returns true while the login form is showing or there is no view, so the caller handles back
     * normally. While the sign-up or recovery web view shows, it consumes the press and returns
     * false.
     */
    fun onBackPressed(): Boolean {
        // Returns false when the back press was handled by the register/recover web view
        _binding?.let {
            if (binding.svMain.visibility != View.VISIBLE) {
                // Steps back in the web view history only when there is history and the current
                // page lies outside the account base URL; on an account page, back closes the web
                // view.
                if (binding.lollipopFixedWebView.canGoBack() && binding.lollipopFixedWebView.url != null && !binding.lollipopFixedWebView.url.contains(VolleyRestClient.serverUrl("app/account/", "https://www.account-portal.example/app/account/"))) {
                    binding.lollipopFixedWebView.goBack()
                } else {
                    // Loading about:blank makes the web view URL differ from the sign-up or
                    // recovery URL, so the next displayLoginWebView call reloads the page and does
                    // not keep the old state.
                    binding.let {
                        it.layoutRegister.visibility = View.INVISIBLE
                        it.svMain.visibility = View.VISIBLE
                        it.lollipopFixedWebView.loadUrl("about:blank")
                    }
                    // Same automatic-login sequence as onResume: plain password first, then a
                    // decrypted encryptedPassword that must not be empty, with exceptions only
                    // printed.
                    if (auth.username.isNotEmpty()) {
                        if (auth.encryptedPassword.isNotEmpty() || auth.password.isNotEmpty()) {
                            if (auth.password.isNotEmpty()) {
                                login(auth.username, auth.password, true)
                            } else if (keyHelper != null) {
                                try {
                                    var passwordStr: String? = null
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        passwordStr = keyHelper?.decrypt(requireContext(), auth.encryptedPassword)
                                    } else {
                                        passwordStr = keyHelper?.rsaDecrypt(auth.encryptedPassword)
                                    }
                                    if (passwordStr?.isNotEmpty() == true) {
                                        login(auth.username, passwordStr, true)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * Login validates the form and then logs in; the two links open the web view in register or
     * recover mode.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLogin -> {
                // Trims leading and trailing characters at or below the space character and writes
                // the result back, so " bob " becomes "bob" for both validation and login.
                val trimmedUsername = binding.etUsername.text.toString().trim { it <= ' ' }
                binding.etUsername.setText(trimmedUsername)
                if (validateCredentials()) {
                    // The keyboard is hidden before the request, and any NullPointerException
                    // while doing so is ignored so the login still goes ahead.
                    val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    try {
                        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    } catch (ignore: NullPointerException) {
                    }

                    // Reads the fields again after trimming, so the username sent is the trimmed
                    // one.
                    login(username = binding.etUsername.text.toString(),
                        password = binding.etPassword.text.toString(),
                        showSplash = true)
                }
            }

            R.id.tvSignUp -> {
                displayLoginWebView(false)
            }

            R.id.tvRecover -> {
                displayLoginWebView(true)
            }
        }
    }

    // Validate Credentials
    /////////////////////////////////////////////////////////////////////////////////////////////////
    private fun validateCredentials(): Boolean {
        // Checks in order: both fields filled, username 3 to 16 characters with no "@", password 4
        // to 16 characters, and finally ValidCredentials.isValidUsername. The first failure shows
        // its message and returns false; for example "ab" fails the length rule and "bob@x" the
        // "@" rule. With no view it returns true.
        _binding?.let {
            if (binding.etUsername.text.toString().isEmpty() || binding.etPassword.text.toString().isEmpty()) {
                displayAlert(null, Utilities.getLocalizedString(ctx, R.string.and_login_err_enterusrpwd))
                return false
            } else if (binding.etUsername.text.toString().length < 3 || binding.etUsername.text.toString().length > 16
                || binding.etUsername.text.toString().contains("@")) {
                displayAlert(null, Utilities.getLocalizedString(ctx, R.string.login_err_invalidusr))
                return false
            } else if (binding.etPassword.text.toString().length < 4 || binding.etPassword.text.toString().length > 16) {
                displayAlert(null, Utilities.getLocalizedString(ctx, R.string.login_err_invalidpwd))
                return false
            } else if (!ValidCredentials.isValidUsername(binding.etUsername.text.toString())) {
                // This last rule uses Utilities.displayAlert, not this fragment's displayAlert, so
                // its dialog does not go through the finishing-activity check.
                Utilities.displayAlert(ctx, Utilities.getLocalizedString(ctx, R.string.val_rules_username), false)
                return false
            }
        }

        return true
    }

    /**
     * Sets up the web view with JavaScript, DOM storage and the "AndroidFunction" bridge, then
     * shows the register panel over the hidden form. The toolbar, title and URL are set only when
     * the host is a MainActivity.
     */
    private fun displayLoginWebView(isRecover: Boolean) {
        binding.lollipopFixedWebView.addJavascriptInterface(MyJavaScriptInterface(ctx), "AndroidFunction")
        binding.lollipopFixedWebView.settings.javaScriptEnabled = true
        binding.lollipopFixedWebView.settings.loadWithOverviewMode = true
        binding.lollipopFixedWebView.settings.useWideViewPort = true
        binding.lollipopFixedWebView.settings.domStorageEnabled = true
        // The loading spinner is hidden when a page finishes, unless the view has been destroyed
        // by then.
        binding.lollipopFixedWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                _binding?.let {
                    it.pbLoading.visibility = View.GONE
                }
            }
        }

        // Puts the fragment's own toolbar in place as the support action bar with an up button,
        // and sets updateToolbarOnReturn on the activity.
        if (ctx is MainActivity) {
            activity?.invalidateOptionsMenu()
            (ctx as MainActivity).updateToolbarOnReturn = true
            (ctx as MainActivity).setSupportActionBar(binding.toolBar)
            (ctx as MainActivity).supportActionBar?.setDisplayShowCustomEnabled(false)
            (ctx as MainActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (ctx as MainActivity).supportActionBar?.setHomeButtonEnabled(true)
            // tid is read before the instance id may be regenerated below; only the instance id is
            // refreshed.
            val tid = auth.tid

            if (auth.instanceId.length < 36) {
                auth.setInstanceId()
            }

            // Recovery sends only the instance id as "did", while registration also sends "tid";
            // for tid 42 the register URL ends in "register?tid=42&did=" followed by the instance
            // id.
            val url: String = if (isRecover) {
                VolleyRestClient.serverUrl("app/account/", "https://www.account-portal.example/app/account/") + "recover?did=" + auth.instanceId
            } else {
                VolleyRestClient.serverUrl("app/account/", "https://www.account-portal.example/app/account/") + "register?tid=" + tid + "&did=" + auth.instanceId
            }

            if (isRecover) {
                (ctx as MainActivity).supportActionBar?.setTitle(R.string.recover)
            } else {
                (ctx as MainActivity).supportActionBar?.setTitle(R.string.register)
            }

            // Loading only when the URL differs keeps the page and its state when the same mode is
            // opened again; onBackPressed blanks the page so a later open reloads it.
            if (binding.lollipopFixedWebView.url != url) {
                binding.lollipopFixedWebView.loadUrl(url)
            }
        }

        activity?.invalidateOptionsMenu()

        // Hiding svMain is the signal onBackPressed uses to know the web view is open.
        binding.layoutRegister.visibility = View.VISIBLE
        binding.svMain.visibility = View.INVISIBLE
    }

    /**
     * Shows the spinner, stores the username on auth before the request is sent, and posts
     * username, password, instance id and callCheck. The response handler then writes the account
     * state or restores the form.
     */
    fun login(username: String, password: String, showSplash: Boolean) {
        binding.btnLogin.visibility = View.INVISIBLE
        binding.progressBar.visibility = View.VISIBLE
        auth.username = username

        // Attempt login
        val params = JSONObject()
        // Each put sits in its own try, so a JSONException on one field is ignored and the other
        // fields are still sent.
        try {
            params.put("username", username)
        } catch (ignore: JSONException) {
        }
        try {
            params.put("password", password)
        } catch (ignore: JSONException) {
        }
        try {
            params.put("instanceId", auth.instanceId)
        } catch (ignore: JSONException) {
        }
        try {
            params.put("callCheck", true)
        } catch (ignore: JSONException) {
        }

        // The two boolean arguments go to VolleyRestClient unchanged; the response handler below
        // is the only place the login result is read.
        VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.POST,
            "account/login", params, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Only status 1 counts as success; any other status goes to the failure branch
                    // at the end.
                    if (status == 1) {
                        Session.lastLogin = Calendar.getInstance().getTimeInMillis()

                        // Each field is read in its own try with a fallback, so a missing or
                        // mistyped key never stops the rest. Most fallbacks are 0, "" or false,
                        // but memLevel falls back to 10, tid to memberId, and log, talk enabled,
                        // maf and sendRR to true.
                        displayReactivated = try {
                            jsonObject.getBoolean("reactivated")
                        } catch (ignore: JSONException) {
                            false
                        }

                        // A missing "tokens" object becomes an empty one, so jwt, xsrf and wsat
                        // fall back to "" and jwtExpSecs to 0.
                        var tokensObj: JSONObject
                        try {
                            tokensObj = jsonObject.getJSONObject("tokens")
                        } catch (ignore: JSONException) {
                            tokensObj = JSONObject()
                        }
                        var jwt = ""
                        try {
                            jwt = tokensObj.getString("jwt")
                        } catch (ignore: JSONException) {
                        }
                        var jwtExpSecs = 0
                        try {
                            jwtExpSecs = tokensObj.getInt("jwtExpSecs")
                        } catch (ignore: JSONException) {
                        }
                        var xsrf = ""
                        try {
                            xsrf = tokensObj.getString("xsrf")
                        } catch (ignore: JSONException) {
                        }
                        var wsat = ""
                        try {
                            wsat = tokensObj.getString("wsat")
                        } catch (ignore: JSONException) {
                        }
                        var memberId = 0
                        try {
                            memberId = jsonObject.getInt("memberId")
                        } catch (ignore: JSONException) {
                        }
                        FirebaseCrashlytics.getInstance().setCustomKey("memberId", memberId)
                        // With no "tid" in the response, tid equals memberId; for example memberId
                        // 42 gives tid 42.
                        var tid = memberId
                        try {
                            tid = jsonObject.getInt("tid")
                        } catch (ignore: JSONException) {
                        }
                        // The fallback of 10 is below 20, so a response without memLevel takes the
                        // purchase-query path further down.
                        var memLevel = 10
                        try {
                            memLevel = jsonObject.getInt("memLevel")
                        } catch (ignore: JSONException) {
                        }
                        var username: String? = ""
                        try {
                            username = jsonObject.getString("username")
                        } catch (ignore: JSONException) {
                        }
                        FirebaseCrashlytics.getInstance().setCustomKey("username", username!!)
                        val indexPhoto: String? = try {
                            jsonObject.getString("indexPhoto")
                        } catch (ignore: JSONException) {
                            ""
                        }
                        val coverPhoto: String? = try {
                            jsonObject.getString("coverPhoto")
                        } catch (ignore: JSONException) {
                            ""
                        }
                        var regAge = 0
                        try {
                            regAge = jsonObject.getInt("regAge")
                        } catch (ignore: JSONException) {
                        }
                        var camLock = false
                        try {
                            camLock = jsonObject.getBoolean("camLock")
                        } catch (ignore: JSONException) {
                        }

                        // All account identity and token fields are written to auth in one
                        // setCredentials call, after every one of them has been read.
                        auth.setCredentials(jwt, jwtExpSecs, xsrf, wsat, username, indexPhoto!!, coverPhoto!!,
                            memLevel, memberId, tid, regAge, camLock)

                        var pushObj: JSONObject? = null
                        try {
                            pushObj = jsonObject.getJSONObject("push")
                        } catch (ignore: JSONException) {
                            pushObj = JSONObject()
                        }
                        // A push flag is written only when its key is present; a missing key
                        // leaves the earlier auth value as it was, unlike geo below.
                        var pushEnotes: Boolean? = null
                        try {
                            pushEnotes = pushObj!!.getBoolean("pushEnotes")
                            auth.enoteNotificationEnabled = pushEnotes
                        } catch (ignore: JSONException) {
                        }
                        var pushFlirts: Boolean? = null
                        try {
                            pushFlirts = pushObj!!.getBoolean("pushFlirts")
                            auth.flirtNotificationEnabled = pushFlirts
                        } catch (ignore: JSONException) {
                        }
                        var pushViewers: Boolean? = null
                        try {
                            pushViewers = pushObj!!.getBoolean("pushViewers")
                            auth.visitBadgeEnabled = pushViewers
                        } catch (ignore: JSONException) {
                        }
                        var pushNtf: Boolean? = null
                        try {
                            pushNtf = pushObj!!.getBoolean("pushNtf")
                            auth.notificationBadgeEnabled = pushNtf
                        } catch (ignore: JSONException) {
                        }

                        // Set Default Geo
                        var geo = JSONObject()
                        try {
                            geo = jsonObject.getJSONObject("geo")
                        } catch (ignore: JSONException) {
                        }
                        var lat = 0.0
                        try {
                            lat = geo.getDouble("lat")
                        } catch (ignore: JSONException) {
                        }
                        auth.geoLat = lat
                        var lng = 0.0
                        try {
                            lng = geo.getDouble("lng")
                        } catch (ignore: JSONException) {
                        }
                        auth.geoLng = lng
                        val geoCity = try {
                            geo.getString("city")
                        } catch (ignore: JSONException) {
                            ""
                        }
                        auth.geoCity = geoCity
                        val geoStateProv = try {
                            geo.getString("stateProv")
                        } catch (ignore: JSONException) {
                            ""
                        }
                        auth.geoStateProv = geoStateProv
                        val geoCountryCode = try {
                            geo.getString("countryCode")
                        } catch (ignore: JSONException) {
                            ""
                        }
                        auth.geoCountryCode = geoCountryCode

                        // Set badge counts
                        var statsObj: JSONObject
                        try {
                            statsObj = jsonObject.getJSONObject("stats")
                        } catch (ignore: JSONException) {
                            statsObj = JSONObject()
                        }
                        var badgeInbox = 0
                        try {
                            badgeInbox = statsObj.getInt("inbox")
                        } catch (ignore: JSONException) {
                        }
                        var badgeFlirts = 0
                        try {
                            badgeFlirts = statsObj.getInt("flirts")
                        } catch (ignore: JSONException) {
                        }
                        var badgeNtf = 0
                        try {
                            badgeNtf = statsObj.getInt("ntf")
                        } catch (ignore: JSONException) {
                        }
                        var badgeVisits = 0
                        try {
                            badgeVisits = statsObj.getInt("visits")
                        } catch (ignore: JSONException) {
                        }
                        // Sets all four badge counts at once; auth.badgeCount is read again
                        // further down for the launcher icon.
                        auth.setBadgeCount(badgeInbox, badgeFlirts, badgeNtf, badgeVisits)

                        var emCount = 0
                        try {
                            emCount = statsObj.getInt("emCount")
                        } catch (ignore: JSONException) {
                        }
                        auth.emCount = emCount

                        var callLog = true
                        try {
                            callLog = statsObj.getBoolean("log")
                        } catch (ignore: JSONException) {
                        }
                        auth.log = callLog

                        // Get next call
                        var callObject: JSONObject? = null
                        try {
                            callObject = statsObj.getJSONObject("call")
                        } catch (ignore: JSONException) {
                            callObject = null
                        }
                        Globals.CALL_OBJECT = callObject

                        var talkObj: JSONObject
                        try {
                            talkObj = jsonObject.getJSONObject("talk")
                        } catch (ignore: JSONException) {
                            talkObj = JSONObject()
                        }
                        var talkEnabled = true
                        try {
                            talkEnabled = talkObj.getBoolean("enabled")
                        } catch (ignore: JSONException) {
                        }
                        auth.talkEnabled = talkEnabled
                        var talkSetupId = 0
                        try {
                            talkSetupId = talkObj.getInt("setupId")
                        } catch (ignore: JSONException) {
                        }
                        auth.talkSetupId = talkSetupId

                        var startupGrid = 0
                        try {
                            startupGrid = jsonObject.getInt("startupGrid")
                        } catch (ignore: JSONException) {
                        }
                        auth.startupGrid = startupGrid

                        var startupBuzz = 0
                        try {
                            startupBuzz = jsonObject.getInt("startupBuzz")
                        } catch (ignore: JSONException) {
                        }
                        auth.startupBuzz = startupBuzz

                        var effects = 0
                        try {
                            effects = jsonObject.getInt("effects")
                        } catch (ignore: JSONException) {
                        }
                        auth.effects = effects

                        var units = 0
                        try {
                            units = jsonObject.getInt("units")
                        } catch (ignore: JSONException) {
                        }
                        auth.units = units

                        // The "eventPromos" string is stored as auth.marketing, with "" when
                        // missing.
                        val eventPromos = try {
                            jsonObject.getString("eventPromos")
                        } catch (ignore: JSONException) {
                            ""
                        }
                        auth.marketing = eventPromos

                        // A missing "ads" value falls back to Globals.Ads.SCROLL_FOOTER, not 0.
                        val ads = try {
                            jsonObject.getInt("ads")
                        } catch (ignore: JSONException) {
                            Globals.Ads.SCROLL_FOOTER
                        }
                        auth.ads = ads

                        var sendRR = true
                        try {
                            sendRR = jsonObject.getBoolean("sendRR")
                        } catch (ignore: JSONException) {
                        }
                        auth.sendRR = sendRR

                        var ppc = 0
                        try {
                            ppc = jsonObject.getInt("ppc")
                        } catch (ignore: JSONException) {
                        }
                        auth.ppc = ppc

                        var ams = 0
                        try {
                            ams = jsonObject.getInt("ams")
                        } catch (ignore: JSONException) {
                        }
                        auth.ams = ams

                        var coins = 0
                        try {
                            coins = jsonObject.getInt("coins")
                        } catch (ignore: JSONException) {
                        }
                        auth.coins = coins

                        // Filters are stored as JSON text; a missing array is stored as "[]".
                        var filters: JSONArray? = null
                        try {
                            filters = jsonObject.getJSONArray("filters")
                        } catch (ignore: JSONException) {
                            filters = JSONArray()
                        }
                        val filtersStr = filters.toString()
                        auth.filters = filtersStr

                        // Encrypt the password with the key helper; if that fails,
                        // fall back to the legacy stored password.
                        if (keyHelper != null) {
                            // Stores the password protected by KeyHelper: encrypt on API 23+,
                            // generateAESKey below that. If that throws, the exception goes to
                            // Crashlytics, the account is marked legacy and encryptedPassword is
                            // cleared, so the plain password is kept below.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    auth.encryptedPassword = keyHelper!!.encrypt(context!!, password)
                                } else {
                                    auth.encryptedPassword = keyHelper!!.generateAESKey(context!!, password)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                FirebaseCrashlytics.getInstance().recordException(e)
                                auth.legacyPassword = true
                                auth.encryptedPassword = ""
                            }
                        }
                        // Keep the plain password only for legacy accounts
                        if (auth.legacyPassword) {
                            // Keeping the plain password only for legacy accounts matches
                            // onResume, which uses a non-empty plain password before trying to
                            // decrypt.
                            auth.password = password
                        } else {
                            auth.password = ""
                        }

                        // A missing eventModule is written as 0 and does not keep the earlier
                        // value.
                        try {
                            val eventModule = jsonObject.getInt("eventModule")
                            auth.eventModule = eventModule
                        } catch (ignore: JSONException) {
                            auth.eventModule = 0
                        }

                        val fpm = try {
                            jsonObject.getBoolean("fpm")
                        } catch (ignore: JSONException) {
                            false
                        }
                        auth.fpm = fpm

                        val mbm = try {
                            jsonObject.getBoolean("mbm")
                        } catch (ignore: JSONException) {
                            false
                        }
                        auth.displayMessageBlast = mbm

                        // Unlike the other flags here, a missing "maf" turns message audio on.
                        val maf = try {
                            jsonObject.getBoolean("maf")
                        } catch (ignore: JSONException) {
                            true
                        }
                        auth.displayMessageAudio = maf

                        val goals = try {
                            jsonObject.getBoolean("goals")
                        } catch (ignore: JSONException) {
                            false
                        }
                        auth.goals = goals

                        val msgCache = try {
                            jsonObject.getBoolean("msgCache")
                        } catch (ignore: JSONException) {
                            false
                        }
                        auth.msgCache = msgCache

                        val rtca = try {
                            jsonObject.getBoolean("rtca")
                        } catch (ignore: JSONException) {
                            false
                        }
                        auth.displayTerms = rtca

                        // Topics that come back null are skipped; a missing "fcmTopics" array
                        // leaves auth.fcmTopics as it was.
                        try {
                            val topics = jsonObject.getJSONArray("fcmTopics")
                            val topicsArray: java.util.ArrayList<String> = java.util.ArrayList<String>()
                            for (x in 0 until topics.length()) {
                                val topic = topics.getString(x)
                                if (topic != null) {
                                    topicsArray.add(topic)
                                }
                            }
                            auth.fcmTopics = topicsArray.toTypedArray()
                        } catch (ignore: JSONException) {
                        }

                        // Connect the websocket and register for push topics
                        if (activity is MainActivity) {
                            (activity as MainActivity?)?.wsRetries = 0
                            (activity as MainActivity?)?.wsConnect()
                            // The websocket retry count is reset before connecting; the terms job
                            // is scheduled only when the response set rtca, and then the FCM token
                            // and topic subscriptions are requested.
                            if (auth.displayTerms) {
                                (activity as MainActivity?)?.scheduleTermsJob()
                            }
                            (activity as MainActivity?)?.getFcmToken()
                            (activity as MainActivity?)?.subscribeToTopics()
                        }

                        // Get ShortcutBadger to display correct count on icon
                        val badgeCount = auth.badgeCount
                        // The launcher badge is set from the application context with the total
                        // count that setBadgeCount just stored.
                        val appContext = ctx.getApplicationContext()
                        ShortcutBadger.applyCount(appContext, badgeCount)

                        // Query purchases first for member levels below 20
                        if (auth.memberLevel < 20) {
                            // Accounts below level 20 on a MainActivity run a silent purchase
                            // query first and open the app in its callback, whatever status it
                            // reports. Level 20 or higher, or another host, opens at once; for
                            // example memLevel 10 waits for the query.
                            if (activity is MainActivity) {
                                (activity as MainActivity).billingClientLifecycle.silentError = true
                                (activity as MainActivity).billingClientLifecycle.queryPurchases(object: QueryPurchaseCallback() {
                                    override fun callback(status: Int) {
                                        iLoginFragment.openBiggerCity(newProfile, displayReactivated, viewingProfileMemberId)
                                    }
                                })
                            } else {
                                iLoginFragment.openBiggerCity(newProfile, displayReactivated, viewingProfileMemberId)
                            }
                        } else {
                            iLoginFragment.openBiggerCity(newProfile, displayReactivated, viewingProfileMemberId)
                        }

                        (activity as MainActivity).billingClientLifecycle.queryInAppPurchases(null)
                    } else {
                        // mark the registration as unsuccessful
                        if (newProfile) {
                            // After a sign-up-triggered login fails, a sign_up event is logged
                            // with success false and the username passed to login.
                            val bundle = Bundle()
                            bundle.putBoolean("success", false)
                            bundle.putString("character", username)
                            firebaseAnalytics.logEvent("sign_up", bundle)
                        }

                        // On failure the topic subscriptions are dropped, lastLogin goes back to
                        // 0, and setUpViews brings back the login button hidden at the start of
                        // login.
                        if (activity is MainActivity) {
                            (activity as MainActivity?)?.unsubscribeToTopics()
                        }
                        Session.lastLogin = 0
                        setUpViews()
                    }
                }
            })
    }

    /**
     * Shows a modal error dialog unless the activity is gone or finishing; a null header becomes
     * the localized error title, and touching outside does not close it.
     */
    fun displayAlert(header: String?, message: String?) {
        val activity = activity
        if (activity == null || activity.isFinishing) return
        MaterialAlertDialogBuilder(activity, R.style.BcpiDialog)
            .setTitle(header ?: Utilities.getLocalizedString(activity, R.string.error))
            .setMessage(message)
            .setPositiveButton(Utilities.getLocalizedString(activity, R.string.ok)) { di: DialogInterface, which: Int ->
                di.dismiss()
            }
            .create().apply {
                setCanceledOnTouchOutside(false)
                show()
            }

    }

    /**
     * The web page calls these methods through the "AndroidFunction" name. WebView runs such calls
     * off the main thread, so every UI change is posted with runOnUiThread, and only when ctx is a
     * MainActivity.
     */
    inner class MyJavaScriptInterface(context: Context) {
        /**
         * A separate Authentication built from the context given to the bridge; regUserData writes
         * the registered username through it.
         */
        var auth: Authentication
        private var regUsername: String = ""
        private var regPassword: String = ""

        init {
            auth = Authentication(context)
        }

        /**
         * Lets the page close itself; onBackPressed on the UI thread either steps back in history
         * or hides the web view and tries the automatic login.
         */
        @JavascriptInterface
        fun closeWebView() {
            if (ctx is MainActivity) {
                (ctx as MainActivity).runOnUiThread {
                    onBackPressed()
                }
            }
        }

        /**
         * Takes the registration result as JSON. Text that fails to parse leaves an empty object,
         * so neither field is read. The username goes to auth as soon as it is read, and the login
         * runs only when both username and password are non-empty.
         */
        @JavascriptInterface
        fun regUserData(jsonString: String?) {
            if (jsonString != null) {
                var jsonObj = JSONObject()
                try {
                    jsonObj = JSONObject(jsonString)
                } catch (ignore: JSONException) {
                }
                try {
                    // regUsername and regPassword keep their values across calls, so a later call
                    // that sends only a password would be paired with the earlier username.
                    regUsername = jsonObj.getString("username")
                    auth.username = regUsername
                } catch (ignore: JSONException) {
                }
                try {
                    regPassword = jsonObj.getString("password")
                } catch (ignore: JSONException) {
                }

                if (regUsername.isNotEmpty() && regPassword.isNotEmpty()) {
                    if (ctx is MainActivity) {
                        (ctx as MainActivity).runOnUiThread {
                            newProfile = true
                            // With no view, for example after onDestroyView, the fields are not
                            // filled and no login is tried, but newProfile has already been set.
                            view?.let {
                                binding.etUsername.setText(regUsername)
                                binding.etPassword.setText(regPassword)
                                login(regUsername, regPassword, true)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * LOG_TAG holds the string "LoginFragment" and is private to this class.
     */
    companion object {
        private val LOG_TAG = "LoginFragment"
    }
}

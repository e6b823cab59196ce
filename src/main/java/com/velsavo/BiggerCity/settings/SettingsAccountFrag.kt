/*
 * Shows the account's username, password and password-verify fields, checks them as the user
 * types, and posts any changes to the server. The parent fragment supplies the current values
 * through initViews; the fragment keeps its own copy as the baseline, fills the fields and then
 * attaches text watchers. Each watcher sets a status icon to valid, invalid or info and
 * invalidates the options menu, so the host can ask settingsChanged and isAccountSettingsValid
 * again. saveSettings sends only the fields that differ. On success it updates the stored
 * authentication data, the username lock date and the tokens, then hands the updated model back to
 * the parent through settingsSaved. The usernameLocked flag is shared by updateUsernameViews, the
 * username watcher and onClick, so all three agree on whether the name may be edited.
 */
package com.velsavo.BiggerCity.settings

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentSettingsAccountBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.KeyHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ValidCredentials
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Must be hosted as a child fragment whose parent implements ISettingsFragListener; onAttach
 * enforces this.
 */
class SettingsAccountFrag: BaseFragment(), View.OnClickListener {

    companion object {
        private const val LOG_TAG = "SettingsAccountFrag"
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Methods called from outside or from
     * network callbacks check it before touching views.
     */
    private var _binding: FragmentSettingsAccountBinding? = null
    /**
     * Throws NullPointerException when read while no view exists, so it is only safe inside the
     * view's lifetime.
     */
    private val binding get() = _binding!!

    /**
     * Set in onAttach and returned by the getContext override. That override lets the many
     * context!! calls below work without a nullable lookup.
     */
    lateinit var ctx: Context
    var iSettingsFragListener: ISettingsFragListener? = null

    /**
     * Baseline of the last loaded or saved values. settingsChanged and saveSettings compare the
     * edit fields against it to decide what differs.
     */
    private val settingsModel = SettingsModel()
    /**
     * True while the server-given lastUserChanged time is still in the future. While it is true
     * the username field stays disabled and its icon shows info instead of a validity mark.
     */
    private var usernameLocked = false



    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        try {
            // The cast runs at attach time so a wrong parent fails immediately rather than at save
            // time; the caught exception is rethrown with a clearer message.
            iSettingsFragListener = parentFragment as ISettingsFragListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement SettingsFragListener!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSettingsAccountBinding.inflate(inflater, container, false)
        val view = binding.root

        // Only the three status icons get click handling. The fields themselves are filled and
        // watched later, in initViews, once the parent has data.
        binding.ivUsernameValid.setOnClickListener(this)
        binding.ivPasswordValid.setOnClickListener(this)
        binding.ivVerifyValid.setOnClickListener(this)



        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be released while the fragment
        // instance itself survives.
        _binding = null
    }

    /**
     * Never returns null, unlike the base getContext. Reading ctx before onAttach throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Locks the name when now is before lastUserChanged. For example, if lastUserChanged is one
     * hour ahead, Date() is before it and the field is disabled with an info icon. When unlocked,
     * only the field is re-enabled and the icon is left as the watcher last set it.
     */
    fun updateUsernameViews(settingsModel: SettingsModel) {
        usernameLocked = Date().before(settingsModel.lastUserChanged)
        if (usernameLocked) {
            binding.etUsername.isEnabled = false
            binding.ivUsernameValid.visibility = View.VISIBLE
            binding.ivUsernameValid.isClickable = true
            binding.ivUsernameValid.setImageResource(R.drawable.ic_list_val_info)
            binding.ivUsernameValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite1), PorterDuff.Mode.SRC_IN)
        } else {
            binding.etUsername.isEnabled = true
        }
    }

    /**
     * Safe to call before the view exists: it does nothing then. Otherwise it copies the model
     * into the baseline, fills the fields and adds the watchers.
     */
    fun initViews(settingsModel: SettingsModel) {
        if (_binding == null) {
            return
        }
        this.settingsModel.copyModel(settingsModel)

        // The fields are filled before any watcher is added, so these initial setText calls do not
        // run the validation branches and no icon is shown yet.
        binding.etUsername.setText(settingsModel.username)
        binding.etPassword.setText(settingsModel.password)
        binding.etVerify.setText(settingsModel.password)

        // This and the watchers below read the settingsModel parameter, not the fragment's own
        // copy, as their baseline.
        updateUsernameViews(settingsModel)

        binding.etUsername.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // While locked, any edit keeps the field disabled and the info icon in place. The
                // icon's clickability is left as updateUsernameViews set it.
                if (usernameLocked) {
                    binding.etUsername.isEnabled = false
                    binding.ivUsernameValid.visibility = View.VISIBLE
                    binding.ivUsernameValid.setImageResource(R.drawable.ic_list_val_info)
                    binding.ivUsernameValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite1), PorterDuff.Mode.SRC_IN)
                } else {
                    if (ValidCredentials.isValidUsername(s.toString())) {
                        binding.etUsername.isEnabled = true
                        // A valid name equal to the stored one hides the icon, because nothing has
                        // changed. Only a valid new name gets the green mark.
                        if (!settingsModel.username.contentEquals(s.toString())) {
                            binding.ivUsernameValid.visibility = View.VISIBLE
                            binding.ivUsernameValid.isClickable = false
                            binding.ivUsernameValid.setImageResource(R.drawable.ic_list_val_yes)
                            binding.ivUsernameValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite0), PorterDuff.Mode.SRC_IN)
                        } else {
                            binding.ivUsernameValid.visibility = View.INVISIBLE
                            binding.ivUsernameValid.isClickable = false
                        }
                    } else {
                        // An invalid name leaves the icon clickable, so tapping it shows the
                        // username rules in onClick.
                        binding.etUsername.isEnabled = true
                        binding.ivUsernameValid.visibility = View.VISIBLE
                        binding.ivUsernameValid.isClickable = true
                        binding.ivUsernameValid.setImageResource(R.drawable.ic_list_val_no)
                        binding.ivUsernameValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite3), PorterDuff.Mode.SRC_IN)
                    }
                }

                // Lets the host rebuild its menu, for example a save action that depends on
                // settingsChanged and isAccountSettingsValid.
                activity?.invalidateOptionsMenu()
            }
        })

        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Password validity also depends on the current username text and the model's
                // email, so the same password can pass or fail depending on those values.
                if (ValidCredentials.isValidPassword(s.toString(), binding.etUsername.text.toString(), settingsModel.email)) {
                    if (!settingsModel.password.contentEquals(s.toString())) {
                        binding.ivPasswordValid.visibility = View.VISIBLE
                        binding.ivPasswordValid.isClickable = false
                        binding.ivPasswordValid.setImageResource(R.drawable.ic_list_val_yes)
                        binding.ivPasswordValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite0), PorterDuff.Mode.SRC_IN)
                    } else {
                        binding.ivPasswordValid.visibility = View.INVISIBLE
                        binding.ivPasswordValid.isClickable = false
                    }
                } else {
                    binding.ivPasswordValid.visibility = View.VISIBLE
                    binding.ivPasswordValid.isClickable = true
                    binding.ivPasswordValid.setImageResource(R.drawable.ic_list_val_no)
                    binding.ivPasswordValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite3), PorterDuff.Mode.SRC_IN)
                }

                // The verify icon is recomputed here too, because changing the password can make
                // an unchanged verify field match or mismatch. Example: stored "abc", password
                // field "abc", verify "abc" gives no icon. Password "abcd" with verify "abc" gives
                // a red, clickable icon.
                if (settingsModel.password.contentEquals(s.toString())) {
                    // Both fields still equal the stored password, which means no change at all,
                    // so the icon is hidden.
                    if (settingsModel.password.contentEquals(binding.etVerify.text.toString())) {
                        binding.ivVerifyValid.visibility = View.INVISIBLE
                        binding.ivVerifyValid.isClickable = false
                    } else if (s.toString().contentEquals(binding.etVerify.text.toString())) {
                        binding.ivVerifyValid.visibility = View.VISIBLE
                        binding.ivVerifyValid.isClickable = false
                        binding.ivVerifyValid.setImageResource(R.drawable.ic_list_val_yes)
                        binding.ivVerifyValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite0), PorterDuff.Mode.SRC_IN)
                    } else {
                        binding.ivVerifyValid.visibility = View.VISIBLE
                        binding.ivVerifyValid.isClickable = true
                        binding.ivVerifyValid.setImageResource(R.drawable.ic_list_val_no)
                        binding.ivVerifyValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite3), PorterDuff.Mode.SRC_IN)
                    }
                } else {
                    // The password differs from the stored one, so the verify icon is always
                    // shown: green if verify matches, otherwise red.
                    if (s.toString().contentEquals(binding.etVerify.text.toString())) {
                        binding.ivVerifyValid.visibility = View.VISIBLE
                        binding.ivVerifyValid.isClickable = false
                        binding.ivVerifyValid.setImageResource(R.drawable.ic_list_val_yes)
                        binding.ivVerifyValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite0), PorterDuff.Mode.SRC_IN)
                    } else {
                        binding.ivVerifyValid.visibility = View.VISIBLE
                        binding.ivVerifyValid.isClickable = true
                        binding.ivVerifyValid.setImageResource(R.drawable.ic_list_val_no)
                        binding.ivVerifyValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite3), PorterDuff.Mode.SRC_IN)
                    }
                }

                activity?.invalidateOptionsMenu()
            }
        })

        // Mirrors the verify part of the password watcher, with the roles swapped: s is the verify
        // text and etPassword supplies the other side. Both watchers must stay in step or the icon
        // will depend on which field was edited last.
        binding.etVerify.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (settingsModel.password.contentEquals(binding.etPassword.text.toString())) {
                    if (settingsModel.password.contentEquals(binding.etVerify.text.toString())) {
                        binding.ivVerifyValid.visibility = View.INVISIBLE
                        binding.ivVerifyValid.isClickable = false
                    } else if (binding.etPassword.text.toString().contentEquals(s.toString())) {
                        binding.ivVerifyValid.visibility = View.VISIBLE
                        binding.ivVerifyValid.isClickable = false
                        binding.ivVerifyValid.setImageResource(R.drawable.ic_list_val_yes)
                        binding.ivVerifyValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite0), PorterDuff.Mode.SRC_IN)
                    } else {
                        binding.ivVerifyValid.visibility = View.VISIBLE
                        binding.ivVerifyValid.isClickable = true
                        binding.ivVerifyValid.setImageResource(R.drawable.ic_list_val_no)
                        binding.ivVerifyValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite3), PorterDuff.Mode.SRC_IN)
                    }
                } else {
                    if (binding.etPassword.text.toString().contentEquals(s.toString())) {
                        binding.ivVerifyValid.visibility = View.VISIBLE
                        binding.ivVerifyValid.isClickable = false
                        binding.ivVerifyValid.setImageResource(R.drawable.ic_list_val_yes)
                        binding.ivVerifyValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite0), PorterDuff.Mode.SRC_IN)
                    } else {
                        binding.ivVerifyValid.visibility = View.VISIBLE
                        binding.ivVerifyValid.isClickable = true
                        binding.ivVerifyValid.setImageResource(R.drawable.ic_list_val_no)
                        binding.ivVerifyValid.setColorFilter(ContextCompat.getColor(context!!, R.color.colorHiLite3), PorterDuff.Mode.SRC_IN)
                    }
                }

                activity?.invalidateOptionsMenu()
            }
        })
    }

    /**
     * Each icon tap shows a Snackbar with the matching rule text.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivUsernameValid -> {
                if (usernameLocked) {
                    // The locked message takes precedence, so a locked name always explains the
                    // lock instead of the naming rules.
                    Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.val_rules_username_locked), Snackbar.LENGTH_LONG).show()
                } else {
                    Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.val_rules_username), Snackbar.LENGTH_LONG).show()
                }
            }

            R.id.ivPasswordValid -> {
                Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.val_rules_password), Snackbar.LENGTH_LONG).show()
            }

            R.id.ivVerifyValid -> {
                // The verify rule is shown only while the icon is visible and the texts of
                // tvPassword and tvVerify differ.
                if (binding.ivVerifyValid.visibility == View.VISIBLE &&
                        !binding.tvPassword.text.toString().contentEquals(binding
                                .tvVerify.text.toString())) {
                    Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.val_rules_verify), Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Returns false when no view exists, so a host may call it at any time. A verify field that
     * differs from the stored password counts as a change even when the password field does not.
     */
    fun settingsChanged(): Boolean {
        if (_binding != null) {
            return !settingsModel.username.contentEquals(binding.etUsername.text) ||
                      !settingsModel.password.contentEquals(binding.etPassword.text) ||
                      !settingsModel.password.contentEquals(binding.etVerify.text)
        }
        return false
    }

    fun isAccountSettingsValid(): Boolean {
        // Reads binding directly, so calling it without a view throws. saveSettings reaches it
        // only after settingsChanged has returned true, which needs a view.
        return ValidCredentials.isValidUsername(binding.etUsername.text.toString()) &&
                ValidCredentials.isValidPassword(binding.etPassword.text.toString(), binding.etUsername.text.toString(), settingsModel.email) &&
                binding.etPassword.text.toString().contentEquals(binding.etVerify.text.toString())
    }

    fun saveSettings() {
        // Nothing is sent unless something differs and all three checks pass, so a failed
        // validation fails quietly here. The icons are what tell the user.
        if (!settingsChanged() || !isAccountSettingsValid()) {
            return
        }

        val settingsObj = JSONObject()
        // The request always carries the stored (current) password under "password". The new
        // values are added only for fields that differ from the baseline.
        settingsObj.put("password", settingsModel.password)

        if (!settingsModel.username.contentEquals(binding.etUsername.text)) {
            settingsObj.put("newUsername", binding.etUsername.text.toString())
        }
        if (!settingsModel.password.contentEquals(binding.etPassword.text)) {
            settingsObj.put("newPassword", binding.etPassword.text.toString())
        }

        // POST to "user/settings/login"; the result arrives asynchronously in the handler below.
        VolleyRestClient.performRestCall(
                context, VolleyRestClient.RequestMethod.POST, "user/settings/login",
                settingsObj, false, true,
                object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    // The base handler runs first. This override acts only when status is 1, and
                    // any other status leaves all local state unchanged.
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (status == 1) {

                        // Used below as the store for the password, username and tokens.
                        val authentication = Authentication(context)

                        // The stored password, and its encrypted copy, are replaced when the
                        // request carried a new password. From API 23 (M) the new password goes through
                        // keyHelper.encrypt, and below that through generateAESKey. If either
                        // throws, the account is flagged legacy and the encrypted copy is emptied.
                        // The legacy flag then decides whether the plain password is kept in
                        // authentication.password or cleared. If KeyHelper.getInstance returns
                        // null, no encryption runs and the existing legacy flag decides.
                        if (settingsObj.has("newPassword")) {
                            // The baseline password becomes the new one, so later comparisons
                            // treat it as unchanged.
                            settingsModel.password = settingsObj.getString("newPassword")

                            val keyHelper = KeyHelper.getInstance(context)
                            if (keyHelper != null) {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        authentication.encryptedPassword = keyHelper.encrypt(context, settingsModel.password)
                                    } else {
                                        authentication.encryptedPassword = keyHelper.generateAESKey(context, settingsModel.password)
                                    }
                                } catch (e: Exception) {
                                    // The failure is printed and reported to Crashlytics before
                                    // the legacy fallback below is applied.
                                    e.printStackTrace()
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    authentication.legacyPassword = true
                                    authentication.encryptedPassword = ""
                                }
                            }

                            if (authentication.legacyPassword) {
                                authentication.password = settingsModel.password
                            } else {
                                authentication.password = ""
                            }
                        }

                        // A response without "username" falls back to the stored authentication
                        // username. The comparison below then decides whether anything changes.
                        var username = ""
                        try {
                            username = jsonObject.getString("username")
                        } catch (e: JSONException) {
                            username = authentication.username
                        }

                        // The refresh flag and the stored names change only when the returned name
                        // differs from the stored one.
                        if (!settingsModel.username.contentEquals(username)) {
                            Globals.REFRESH_MORE = true
                            settingsModel.username = username
                            authentication.username = username
                        }

                        // Missing "lusr" leaves it empty. Parsing an empty string then throws
                        // ParseException, so the lock date keeps its previous value.
                        var lusr = ""
                        try {
                            lusr = jsonObject.getString("lusr")
                        } catch (e: JSONException) {}
                        settingsModel.lusr = lusr

                        // The lock time is read as a UTC timestamp in the form year-month-day 'T'
                        // hour:minute:second, without a zone suffix.
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                        try {
                            settingsModel.lastUserChanged = simpleDateFormat.parse(settingsModel.lusr)
                        } catch (e: ParseException) {
                            settingsModel.lastUserChanged = settingsModel.lastUserChanged
                        }

                        // The response may arrive after the view is gone; updateUsernameViews
                        // would then throw through binding.
                        if (_binding != null) {
                            updateUsernameViews(settingsModel)
                        }

                        try {
                            // If "tokens" is absent, every stored token is kept. If it is present,
                            // each missing key is stored as empty, or as 0 for jwtExpSecs,
                            // replacing the old value.
                            val tokens = jsonObject.getJSONObject("tokens")

                            var jwt = ""
                            try {
                                jwt = tokens.getString("jwt")
                            } catch (e: JSONException) {}
                            authentication.jwt = jwt

                            var jwtExpSecs = 0
                            try {
                                jwtExpSecs = tokens.getInt("jwtExpSecs")
                            } catch (e: JSONException) {}
                            authentication.jwtExpSecs = jwtExpSecs

                            var xsrf = ""
                            try {
                                xsrf = tokens.getString("xsrf")
                            } catch (e: JSONException) {}
                            authentication.xsrf = xsrf

                            var wsat = ""
                            try {
                                wsat = tokens.getString("wsat")
                            } catch (e: JSONException) {}
                            authentication.wsat = wsat

                        } catch (e: JSONException) { }

                        // The parent receives the updated model with its new password, username
                        // and lock time. It is not called when status is not 1.
                        iSettingsFragListener?.settingsSaved(settingsModel)

                    }

                    }
                })

    }
}

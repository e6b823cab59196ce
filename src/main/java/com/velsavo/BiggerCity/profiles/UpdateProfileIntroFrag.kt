/*
 * Lets the user edit a profile's headline and description inside a parent fragment, working on a
 * local copy of those fields taken from the shared view model. Text watchers write each edit into
 * the local copy and refresh the options menu. The Save item is enabled only when the copy differs
 * from the view model's profile and, when required, the trimmed description is long enough. Saving
 * posts the trimmed fields; on status 1 it stores the returned tokens, copies the local intro back
 * into the view model and notifies the parent. Back navigation asks before discarding unsaved
 * changes.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileIntroBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UpdateProfileIntroFrag : BaseFragment(), MenuProvider {

    companion object {
        private val LOG_TAG: String = UpdateProfileIntroFrag::class.java.simpleName
    }

    private var _binding: FragmentUpdateProfileIntroBinding? = null
    private val binding get() = _binding!!
    lateinit var ctx: Context
    /**
     * Scoped to the parent fragment, so the parent sees the same instance; its profile is the
     * saved baseline that every change check compares against.
     */
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Working copy that the text watchers edit; it is only written back to the view model after a
     * successful save.
     */
    var profile = UpdateProfileModel()
    var iUpdateProfileIntroFrag: IUpdateProfileIntroFrag? = null



    /**
     * Set in onAttach from profile.require: values 1 and 3 turn it on, so for example 2 or 0
     * leaves the description minimum off.
     */
    var require30CharMin = false
    private val REQUIRED_MIN_CHAR = 30



    lateinit var auth: Authentication


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context

        auth = Authentication(ctx)
        // Runs before the view exists, so the local copy already holds the saved intro when the
        // fields are filled in.
        profile.copyIntro(updateProfileViewModel.profile)

        require30CharMin = (profile.require == 1 || profile.require == 3)

        // This makes sure that the parent fragment has implemented
        // the callback interface. If not, it throws an exception.
        iUpdateProfileIntroFrag = try {
            parentFragment as IUpdateProfileIntroFrag
        } catch (e: ClassCastException) {
            throw ClassCastException((parentFragment.toString() + " must implement UpdateProfileIntroFrag!"))
        }
    }
    /**
     * Returns the context stored in onAttach as non-null; calling it before onAttach throws
     * because ctx is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        _binding = FragmentUpdateProfileIntroBinding.inflate(inflater, container, false)
        val root: View = binding.root

        //region Headline
        binding.etHeadline.setText(updateProfileViewModel.profile.details.headline)
        // The field text is set before this watcher is added, so filling it from the view model
        // does not count as an edit.
        binding.etHeadline.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                profile.details.headline = s.toString()
                // Invalidating the menu makes onPrepareMenu run again, so the Save state follows
                // every keystroke.
                requireActivity().invalidateOptionsMenu()
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        //endregion

        //region Description
        binding.etDesc.setText(updateProfileViewModel.profile.details.desc)
        // The limit depends on the saved description: one of 1200 characters gets a 4000 limit,
        // while 800 or exactly 1000 gets 1000. The counter maximum always matches the filter.
        if (updateProfileViewModel.profile.details.desc.length > 1000 ) {

            binding.etDesc.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4000))
            binding.layoutDesc.counterMaxLength = 4000
        }
        else {
            binding.etDesc.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1000))
            binding.layoutDesc.counterMaxLength = 1000
        }




        binding.etDesc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                profile.details.desc = s.toString()
                requireActivity().invalidateOptionsMenu()
                // The border is only updated here, so it first appears after the first edit to the
                // description, not when the view opens.
                if (require30CharMin)
                    updateDescTextBorder()
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        //endregion

        //region Tips
        binding.cardIntroTipGreen.isClickable = true
        binding.cardIntroTipRed.isClickable = true
        val frag = this
        // Both tip cards open the same page, and only when the host activity is MainActivity; any
        // other host ignores the tap.
        binding.cardIntroTipGreen.setOnClickListener {
            if (frag.activity is MainActivity) {
                (frag.activity as MainActivity).viewWebsite("https://www.datingsite.example/app/terms/community#profile_text")
            }
        }

        binding.cardIntroTipRed.setOnClickListener {
            if (frag.activity is MainActivity) {
                (frag.activity as MainActivity).viewWebsite("https://www.datingsite.example/app/terms/community#profile_text")
            }
        }

        binding.tvIntroTip.setPaintFlags(binding.tvIntroTip.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        //endregion

        return root
    }

    private fun updateDescTextBorder() {

        // Guards against text events that arrive after onDestroyView has cleared the binding.
        if ( _binding == null)
            return

        // Uses the trimmed length: 35 characters with 10 leading spaces counts as 25, which is
        // below 30, so the required background is shown.
        if (require30CharMin && profile.details.desc.trim().length < REQUIRED_MIN_CHAR ) {
            binding.etDesc.setBackground(ContextCompat.getDrawable(context, R.drawable.background_required_text))
        }
        else
            binding.etDesc.setBackground(null)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The provider is tied to the view lifecycle and is active only while RESUMED, so the Save
        // menu goes away with the view.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding getter throws after this, so view access past this point needs the null
        // check used in updateDescTextBorder.
        _binding = null
    }

    /**
     * Called by the host on back; unsaved edits open a confirmation, otherwise the parent handles
     * the back step directly.
     */
    fun onBackPressed() {

        hideKeyboard()

        if ( profile.introHasChanged(updateProfileViewModel.profile) )
            displayDiscardAlert()
        else
            iUpdateProfileIntroFrag?.handleBackPressed()
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus the token is null, and the hide request then has no window to act
        // on.
        var view = activity?.getCurrentFocus()

        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun displayDiscardAlert() {

        // Yes leaves through the parent's back handler and drops the local edits. No only closes
        // the dialog. Taps outside do not close it.
        val builderDisc = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        val frag = this;
        builderDisc.setTitle(
                Utilities.getLocalizedString(context, R.string.unsaved_changes)
            )
            .setMessage(Utilities.getLocalizedString(context, R.string.discard_changes))
            .setPositiveButton(
                R.string.and_yes
            ) { dialog, id ->
                dialog.dismiss()

                frag.iUpdateProfileIntroFrag?.handleBackPressed()
            }
            .setNegativeButton(R.string.and_no) { dialog, id -> dialog.dismiss() }
        val alert = builderDisc.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }



    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        // Clearing first removes items added by other providers, so only the save menu shows while
        // this fragment is resumed.
        menu.clear()
        menuInflater.inflate(R.menu.menu_save, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)

        val menuSave = menu.findItem(R.id.menuSave)

        if (menuSave != null) {

            // For example, with the minimum on, a changed description whose trimmed length is 29
            // keeps Save disabled.
            menuSave.isEnabled = profile.introHasChanged(updateProfileViewModel.profile) &&
                    (!require30CharMin || profile.details.desc.trim().length >= REQUIRED_MIN_CHAR)


            val drawable = menuSave.icon
            if (drawable != null) {
                // A disabled icon is drawn at 64 of 255 alpha so it looks dimmed.
                drawable.alpha = if (menuSave.isEnabled) 255 else 64
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.getItemId()) {

            R.id.menuSave -> {
                // With no changes, no request is sent; the user sees the saved message and the
                // screen is left as if saving succeeded.
                if (profile.introHasChanged(updateProfileViewModel.profile))
                    saveIntro()
                else {
                    Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.profile_saved), Snackbar.LENGTH_SHORT).show()
                    iUpdateProfileIntroFrag?.handleBackPressed()
                }

                return true
            }
        }
        return false
    }

    private fun saveIntro() {

        // Sends trimmed values, but the local copy keeps the untrimmed text that is later copied
        // to the view model.
        val j = JSONObject()
        try {

            j.put("headline", profile.details.headline.trim())
            j.put("description", profile.details.desc.trim())


            VolleyCache.enableSkip(-1)
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST,
                "user/profile/edit/intro" , j, false, true, object : VolleyResponseHandler() {
                    override fun onResponse(
                        statusCode: Int,
                        responseJson: JSONObject,
                        responseJsonArray: JSONArray,
                        headersJson: JSONObject
                    ) {

                        // The base handler runs first, before this handler checks the status.
                        super.onResponse(
                            statusCode,
                            responseJson,
                            responseJsonArray,
                            headersJson
                        )
                        // Only status 1 counts as success; any other status leaves the edits in
                        // place and the screen open.
                        if (statusCode == 1) {

                            // Each field is read in its own try, so a missing key leaves that
                            // stored value unchanged while the others are still applied.
                            try {
                                auth.ppc = responseJson.getInt("ppc")
                            } catch (e: JSONException) {
                            }

                            var jTokens: JSONObject

                            try {
                                jTokens = responseJson.getJSONObject("tokens")
                            } catch (e: JSONException) {
                                // A missing tokens object becomes empty, so every token read below
                                // fails quietly and the current values are kept.
                                jTokens = JSONObject()
                            }
                            try {
                                auth.jwt = jTokens.getString("jwt")
                            } catch (e: JSONException) {
                            }
                            try {
                                auth.jwtExpSecs = jTokens.getInt("jwtExpSecs")
                            } catch (e: JSONException) {
                            }
                            try {
                                auth.xsrf = jTokens.getString("xsrf")
                            } catch (e: JSONException) {
                            }
                            try {
                                auth.wsat = jTokens.getString("wsat")
                            } catch (e: JSONException) {
                            }

                            // After this the local copy equals the baseline, so introHasChanged is
                            // false and a later back press needs no confirmation.
                            updateProfileViewModel.profile.copyIntro(profile)
                            iUpdateProfileIntroFrag?.introSaved()
                        }
                    }
                })
        } finally {
        }
    }


}

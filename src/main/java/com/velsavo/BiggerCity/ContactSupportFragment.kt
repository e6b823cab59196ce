/*
 * Shows a support contact form where the user picks one of four subjects, writes a message and,
 * when signed in, gets their stored email filled in from the server. The text watchers and the
 * subject dropdown call invalidateOptionsMenu, so onPrepareOptionsMenu re-checks the form each
 * time and enables the send item only when a subject is chosen, the email passes
 * ValidCredentials.isValidEmail, the trimmed message is non-empty and no send is in flight.
 * Tapping send builds a JSON body from the form and posts it. The sendingMessage flag keeps the
 * item disabled until a failing status clears it, while success shows a snackbar and asks the host
 * to go back. The attached context must implement IContactSupportFragment, which also receives the
 * screen title.
 */
package com.velsavo.BiggerCity

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.databinding.FragmentContactSupportBinding
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ValidCredentials
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContactSupportFragment : BaseFragment(), View.OnClickListener {
    /**
     * Assigned in onAttach and returned by the getContext override, so any use of context before
     * attach throws for an uninitialized lateinit property.
     */
    lateinit var ctx: Context
    lateinit var auth: Authentication

    private var _binding: FragmentContactSupportBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in onAttach from whether auth.jwt is empty; when true, the From line gets no username
     * and bindEmail makes no server call.
     */
    var anonymousViewing: Boolean = false
    private var subjectList = ArrayList<FilterItem>()
    /**
     * -1 means no subject chosen, which keeps send disabled. The adapter also highlights this row,
     * and sendMessage indexes subjectList with it, so it must be 0..3 by then, which the menu
     * enabling guarantees.
     */
    private var subjectIndex: Int = -1
    /**
     * True from the moment a send starts until a non-1 status comes back; it blocks the send item
     * so a second tap cannot post twice.
     */
    private var sendingMessage: Boolean = false
    var adapter: ArrayAdapter<String>? = null
    /**
     * Must be set before onCreateView runs; when true the form opens with the fourth subject (id
     * "3") already chosen.
     */
    var feedback = false
    /**
     * Email loaded from the server; while the email field equals it, the email watcher hides the
     * validity icon instead of judging it.
     */
    var origEmail = "";

    private var iContactSupportFragment: IContactSupportFragment? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        anonymousViewing = auth.jwt.isEmpty()

        // A host that does not implement the interface fails at attach time with a
        // ClassCastException rather than later, when setTitle or handleBackPressed would be
        // needed.
        iContactSupportFragment = try {
            context as IContactSupportFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ContactSupportFragment!")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentContactSupportBinding.inflate(inflater, container, false)
        val root = binding.root

        binding.etMessage.hint = Utilities.getLocalizedString(context, R.string.how_can_we_help)

        binding.ivMessageValid.setOnClickListener(this)
        binding.ivEmailValid.setOnClickListener(this)

        // Row count and labels come from the subjectList field, not from the adapter's own items,
        // and the row at subjectIndex gets the highlight colour while the others get the list
        // background.
        adapter = object : ArrayAdapter<String>(
            context, android.R.layout.simple_spinner_dropdown_item
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view: View = super.getView(position, convertView, parent)
                val tv = view.findViewById<View>(android.R.id.text1) as TextView
                if(position < subjectList.size) tv.text = subjectList[position].title
                // Context.getColor(int) exists from API 23 (M); older devices go through the
                // Resources overload instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (position == subjectIndex) {
                        view.setBackgroundColor(context.getColor(R.color.colorControlHighlight));
                    } else {
                        view.setBackgroundColor(context.getColor(R.color.listBackground));
                    }
                } else {
                    if (position == subjectIndex) {
                        view.setBackgroundColor(context.resources.getColor(R.color.colorControlHighlight))
                    } else {
                        view.setBackgroundColor(context.resources.getColor(R.color.listBackground))
                    }
                }
                return view
            }

            override fun getCount(): Int {
                return subjectList.size
            }
        }

        // The adapter reads this property on every call, so it sees this new list even though the
        // list is assigned after the adapter was built.
        subjectList = ArrayList<FilterItem>()

        subjectList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.CS0)))
        subjectList.add(FilterItem("1", Utilities.getLocalizedString(context, R.string.CS1)))
        subjectList.add(FilterItem("2", Utilities.getLocalizedString(context, R.string.CS2)))
        subjectList.add(FilterItem("3", Utilities.getLocalizedString(context, R.string.CS3)))

        // The titles are also added to the adapter itself, which keeps its own item list in step
        // with subjectList.
        for (subjectItem in subjectList)
        {
            if (adapter != null) adapter?.add(subjectItem.title)
        }
        binding.spCategory.setAdapter(adapter)
        binding.spCategory.setDropDownBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    context,
                    R.color.listBackground
                )
            )
        )
        // Only the position is kept; the menu is re-evaluated so the send item can become enabled
        // once a subject exists.
        binding.spCategory.setOnItemClickListener { adapterView, view, position, id ->
            subjectIndex = position
            requireActivity().invalidateOptionsMenu()
        }

        if(feedback)
        {
            // The false argument sets the text without running the dropdown filter, so the list
            // does not pop up or narrow to one entry.
            binding.spCategory.setText(subjectList[3].title, false);
            subjectIndex = 3
        }

        // Anonymous viewers get an empty string in the from_mask slot rather than a username.
        binding.tvFrom.text = String.format(
            Utilities.getLocalizedString(context, R.string.from_mask),
            if (anonymousViewing) "" else auth.username
        )

        setTextChangeListeners()
        // The fetched email reaches the field asynchronously. Because origEmail is assigned before
        // setText, the email watcher sees the two match and hides the icon for the untouched
        // value.
        bindEmail()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Callbacks that arrive after this check _binding for null, because the binding getter
        // would throw here.
        _binding = null
    }

    /**
     * Returns the non-null context captured at attach, unlike Fragment's nullable getContext, and
     * it keeps returning it after detach.
     */
    override fun getContext(): Context {
        return ctx
    }

    companion object {
        private val LOG_TAG = ContactSupportFragment::class.java.simpleName
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()
    }

    private fun updateToolbar() {
        if (activity is MainActivity) {
            val insets = (activity as MainActivity).windowInsets
            insets?.let {
                // Bottom padding follows the activity's window insets and is only reset when it
                // differs, which avoids a relayout on every resume.
                if(_binding?.root == null || (_binding?.root?.paddingBottom != insets.bottom))
                {
                    _binding?.root?.setPadding(0, 0, 0, it.bottom)
                }
            }
            (activity as MainActivity).updateToolbarVisibility(0, R.drawable.bg_navbar)
        }
        iContactSupportFragment?.setTitle(Utilities.getLocalizedString(context, R.string.contact_support))
    }

    /**
     * Re-applies the inset padding, toolbar and title exactly as onResume does.
     */
    fun onBackStackChanged() {
        updateToolbar()
    }

    private fun setTextChangeListeners() {
        binding.etMessage.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.ivMessageValid.visibility = View.VISIBLE
                // The icon shows whether the trimmed text is empty. The icon is clickable only in
                // the empty state, where a tap shows the message rules.
                if (s.trim().length > 0) {
                    binding.ivMessageValid.isClickable = false
                    binding.ivMessageValid.setImageResource(R.drawable.ic_list_val_yes)
                    binding.ivMessageValid.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHiLite0
                        ), PorterDuff.Mode.SRC_IN
                    )
                } else if (s.trim().length == 0) {
                    binding.ivMessageValid.isClickable = true
                    binding.ivMessageValid.setImageResource(R.drawable.ic_list_val_no)
                    binding.ivMessageValid.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHiLite3
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
                // Refreshing the menu after each keystroke keeps the send item's enabled state in
                // step with the message text.
                if (activity != null) {
                    requireActivity().invalidateOptionsMenu()
                }
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (origEmail.contentEquals(s))
                {
                    binding.ivEmailValid.isClickable = false
                    binding.ivEmailValid.visibility = View.INVISIBLE
                }
                else if (ValidCredentials.isValidEmail(s.toString())) {
                    binding.ivEmailValid.isClickable = false
                    binding.ivEmailValid.visibility = View.VISIBLE
                    binding.ivEmailValid.setImageResource(R.drawable.ic_list_val_yes)
                    binding.ivEmailValid.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHiLite0
                        ), PorterDuff.Mode.SRC_IN
                    )
                } else {
                    binding.ivEmailValid.isClickable = true
                    binding.ivEmailValid.visibility = View.VISIBLE
                    binding.ivEmailValid.setImageResource(R.drawable.ic_list_val_no)
                    binding.ivEmailValid.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHiLite3
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
                if (activity != null) {
                    requireActivity().invalidateOptionsMenu()
                }
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_contact, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The send item is taken to be item 0 of menu_contact; if the menu is empty, getItem
        // throws and the catch leaves the menu untouched.
        try {
            val menuItem = menu.getItem(0)
            if (_binding != null)
            {
                menuItem.isEnabled = subjectIndex >= 0
                        && ValidCredentials.isValidEmail(binding.etEmail.getText().toString())
                        && binding.etMessage.getText().trim().length > 0
                        && subjectIndex >= 0
                        && !sendingMessage
                // 255 is fully opaque; 64 dims a disabled icon to about a quarter of full opacity.
                if (menuItem.icon != null) menuItem.icon?.alpha =
                    if (menuItem.isEnabled) 255 else 64
            }
        } catch (ignore: IndexOutOfBoundsException) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Always falls through to the superclass result, even when the send item was handled here.
        if (item.itemId == R.id.menuSend) sendMessage()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the two validity icons are registered here, and they are clickable only in their
     * invalid state, so a tap explains the matching rule.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivMessageValid -> Snackbar.make(
                binding.root,
                Utilities.getLocalizedString(context, R.string.val_rules_message),
                Snackbar.LENGTH_LONG
            ).show()
            R.id.ivEmailValid -> Snackbar.make(
                binding.root,
                Utilities.getLocalizedString(context, R.string.val_rules_email),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Uses the message field's window token, so it must only be called while the view exists.
     */
    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etMessage.windowToken, 0)
    }

    /**
     * Skipped for anonymous viewers; a GET on help/email where a status of 1 is treated as
     * success.
     */
    private fun bindEmail() {
        if (!anonymousViewing) {
            VolleyRestClient.performRestCall(
                context,
                VolleyRestClient.RequestMethod.GET,
                "help/email",
                null,
                true,
                true,
                object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonObject: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        // The response can arrive after the view was destroyed, so it is dropped
                        // once the binding is gone.
                        if(_binding == null) return
                        if (status == 1) {
                            try {
                                // A response without an "email" key throws JSONException, which is
                                // ignored; the field stays empty and origEmail keeps its old
                                // value.
                                origEmail = jsonObject.getString("email")
                                binding.etEmail.setText(origEmail)
                            } catch (ignore: JSONException) {
                            }
                        }
                    }
                })
        }
    }

    private fun sendMessage() {
        // The flag is set and the menu refreshed before the request, so the send item greys out at
        // once.
        sendingMessage = true
        if (activity != null) {
            requireActivity().invalidateOptionsMenu()
        }
        val jsonRequest = JSONObject()
        // The email is sent as typed, while the message is trimmed, matching the trim check that
        // enabled the send item.
        jsonRequest.put("email", binding.etEmail.text.toString())
        jsonRequest.put(
            "subject",
            subjectList[subjectIndex].title
        )
        jsonRequest.put(
            "subjectId",
            subjectList[subjectIndex].itemId
        )
        jsonRequest.put("message", binding.etMessage.getText().trim().toString())
        jsonRequest.put("client", Utilities.getAppClientSignature(context))
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST,
            "help/support/app",
            jsonRequest,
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
                    // Reset before the binding check, so a failure that arrives after the view is
                    // gone still re-enables sending. On success the flag stays true while the host
                    // handles back.
                    if (status != 1) {
                        sendingMessage = false
                        if (activity != null) {
                            requireActivity().invalidateOptionsMenu()
                        }
                    }
                    if(_binding == null) return
                    if (status == 1) {
                        Snackbar.make(
                            binding.root,
                            Utilities.getLocalizedString(context, R.string.support_req_submitted),
                            Snackbar.LENGTH_LONG
                        ).show()
                        // Asks the host to perform its back handling once the request succeeded.
                        iContactSupportFragment?.handleBackPressed()
                    }
                }
            })
    }
}

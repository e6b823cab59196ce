/*
 * Shows a form for reporting another member: the user picks a category, writes a reason and
 * confirms a reply email, then sends it all to the server with a POST to "help/report". The host
 * activity must implement IReportFragment, which sets the title and is told to close the report on
 * success. Each input change calls invalidateOptionsMenu, and onPrepareOptionsMenu then enables or
 * disables the send item from the current input. The email field starts empty and is filled from a
 * GET to "help/email". Both server responses are ignored once the view has been destroyed.
 */
package com.velsavo.BiggerCity.profiles

import android.annotation.SuppressLint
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentReportBinding
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ValidCredentials
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReportFragment : BaseFragment(), View.OnClickListener {
    // bindings
    private var _binding: FragmentReportBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; any use outside that window throws
     * through the non-null assertion.
     */
    private val binding get() = _binding!!

    lateinit var auth: Authentication
    lateinit var ctx: Context
    /**
     * Returns the context saved in onAttach, so calls made before onAttach throw because ctx is
     * still uninitialized.
     */
    override fun getContext(): Context = ctx

    /**
     * Set from the attached context, which must implement IReportFragment or onAttach throws.
     */
    var iReportFragment: IReportFragment? = null
    var adapter: ArrayAdapter<String>? = null
    private var subjectList = ArrayList<FilterItem>()
    /**
     * Position of the chosen category in subjectList, or -1 while none is picked; sending needs it
     * to be 0 or more.
     */
    private var subjectIndex = -1

    /**
     * Set by the caller before the fragment is shown; it is sent as targetId and put into the
     * message text.
     */
    var reportedMemberId = 0
    var sourceId = 0
    /**
     * Email returned by "help/email"; empty until that call succeeds, and used to hide the email
     * icon while the field still holds this value.
     */
    var origEmail = ""
    /**
     * Read in onResume for the header, so it has to be set before the fragment resumes.
     */
    var reportedUsername = ""
    var reportedConversation = ""

    /**
     * True while the report POST is pending, which keeps the send item disabled so a second tap
     * cannot send the report twice.
     */
    var sendingMessage = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        iReportFragment = try {
            context as IReportFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ReportFragment!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentReportBinding.inflate(inflater, container, false)
        val view = binding.root as LinearLayout

        binding.ivMessageValid.setOnClickListener(this)
        binding.ivEmailValid.setOnClickListener(this)

        // category
        adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item) {
            override fun getCount(): Int {
                return subjectList.size
            }

            @SuppressLint("NewApi")
            override fun getView(position: Int, view: View?, parent: ViewGroup): View {
                val convertView = super.getView(position, view, parent)
                val tv = (convertView.findViewById<View>(android.R.id.text1) as TextView)
                if (position < subjectList.size)
                    tv.text = subjectList[position].title

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    // Context.getColor(int) needs API 23 (M); older versions use
                    // Resources.getColor. The selected row gets the highlight colour and every
                    // other row gets the list background.
                    convertView.setBackgroundColor(if (position == subjectIndex) context.getColor(R.color.colorControlHighlight) else context.getColor(R.color.listBackground))
                else
                    convertView.setBackgroundColor(if (position == subjectIndex) context.resources.getColor(R.color.colorControlHighlight) else context.resources.getColor(R.color.listBackground))

                return convertView
            }
        }
        // The ids "10" to "18" are sent as subjectId, and the localized titles are shown and sent
        // as subject.
        subjectList = ArrayList()
        subjectList.add(FilterItem("10", Utilities.getLocalizedString(context, R.string.RPT0)))
        subjectList.add(FilterItem("11", Utilities.getLocalizedString(context, R.string.RPT1)))
        subjectList.add(FilterItem("12", Utilities.getLocalizedString(context, R.string.RPT2)))
        subjectList.add(FilterItem("13", Utilities.getLocalizedString(context, R.string.RPT3)))
        subjectList.add(FilterItem("14", Utilities.getLocalizedString(context, R.string.RPT4)))
        subjectList.add(FilterItem("15", Utilities.getLocalizedString(context, R.string.RPT5)))
        subjectList.add(FilterItem("16", Utilities.getLocalizedString(context, R.string.RPT6)))
        subjectList.add(FilterItem("17", Utilities.getLocalizedString(context, R.string.RPT7)))
        subjectList.add(FilterItem("18", Utilities.getLocalizedString(context, R.string.RPT8)))

        for (item in subjectList)
            adapter?.add(item.title)
        binding.spCategory.setAdapter(adapter)
        binding.spCategory.setDropDownBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.listBackground)))
        // Stores the picked position and refreshes the menu so that the send item is checked
        // again.
        binding.spCategory.setOnItemClickListener { adapterView, view1, i, l ->
            subjectIndex = i
            requireActivity().invalidateOptionsMenu()
        }

        // from
        binding.tvFrom.text = java.lang.String.format(Utilities.getLocalizedString(context, R.string.from_mask), auth.username)

        // listeners
        binding.etMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.ivMessageValid.visibility = View.VISIBLE
                // The icon shows a tick for any non-empty text and a cross when empty. It is
                // clickable only in the empty state, so a tap shows the
                // message rules.
                if (s.isNotEmpty()) {
                    binding.ivMessageValid.isClickable = false
                    binding.ivMessageValid.setImageResource(R.drawable.ic_list_val_yes)
                    binding.ivMessageValid.setColorFilter(ContextCompat.getColor(context, R.color.colorHiLite0), PorterDuff.Mode.SRC_IN)
                } else if (s.isEmpty()) {
                    binding.ivMessageValid.isClickable = true
                    binding.ivMessageValid.setImageResource(R.drawable.ic_list_val_no)
                    binding.ivMessageValid.setColorFilter(ContextCompat.getColor(context, R.color.colorHiLite3), PorterDuff.Mode.SRC_IN)
                }
                activity?.invalidateOptionsMenu()
            }
        })
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The icon is hidden while the field matches origEmail. Before bindEmail returns,
                // origEmail is empty, so clearing the field hides the icon instead of showing a
                // cross.
                if (origEmail.contentEquals(s)) {
                    binding.ivEmailValid.isClickable = false
                    binding.ivEmailValid.visibility = View.INVISIBLE
                } else if (ValidCredentials.isValidEmail(s.toString())) {
                    binding.ivEmailValid.isClickable = false
                    binding.ivEmailValid.visibility = View.VISIBLE
                    binding.ivEmailValid.setImageResource(R.drawable.ic_list_val_yes)
                    binding.ivEmailValid.setColorFilter(ContextCompat.getColor(context, R.color.colorHiLite0), PorterDuff.Mode.SRC_IN)
                } else {
                    binding.ivEmailValid.isClickable = true
                    binding.ivEmailValid.visibility = View.VISIBLE
                    binding.ivEmailValid.setImageResource(R.drawable.ic_list_val_no)
                    binding.ivEmailValid.setColorFilter(ContextCompat.getColor(context, R.color.colorHiLite3), PorterDuff.Mode.SRC_IN)
                }
                activity?.invalidateOptionsMenu()
            }
        })

        // Runs asynchronously, and the field is filled only when the response arrives.
        bindEmail()

        activity?.invalidateOptionsMenu()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        iReportFragment?.setTitle(Utilities.getLocalizedString(context, R.string.report))
        // Set on every resume so that the header shows the current reportedUsername.
        binding.tvHeader.text = java.lang.String.format(Utilities.getLocalizedString(context, R.string.report_user_for_mask), reportedUsername)
    }

    fun onBackstackChanged() {
        iReportFragment?.setTitle(Utilities.getLocalizedString(context, R.string.report))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears any items the activity added, so only the items from menu_contact remain.
        menu.clear()
        inflater.inflate(R.menu.menu_contact, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSend) {
            hideKeyboard()
            sendMessage()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Treats the first menu item as the send item.
        val finish = menu.getItem(0)
        // Send is enabled only when a category is picked, the message is not empty, the email is
        // valid and no send is pending. For example, a valid email with an empty message leaves it
        // disabled.
        finish.isEnabled = subjectIndex >= 0 && binding.etMessage.text.toString().isNotEmpty() && ValidCredentials.isValidEmail(binding.etEmail.text.toString()) && adapter != null && subjectIndex >= 0 && !sendingMessage
        // Dims a disabled icon to alpha 64 out of 255.
        if (finish.icon != null) finish.icon?.alpha = if (finish.isEnabled) 255 else 64
    }

    override fun onClick(view: View) {
        // The validity icons are clickable only when their input is invalid, so these Snackbars
        // appear only in that state.
        when (view.id) {
            R.id.ivMessageValid -> {
                val msg = Utilities.getLocalizedString(context, R.string.val_rules_message)
                Snackbar.make(binding.root, msg, Snackbar.LENGTH_LONG).show()
            }
            R.id.ivEmailValid -> {
                val msg = Utilities.getLocalizedString(context, R.string.val_rules_email)
                Snackbar.make(binding.root, msg, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the message field's window token, so the keyboard is hidden whichever field has
        // focus in that window.
        imm.hideSoftInputFromWindow(binding.etMessage.windowToken, 0)
    }

    private fun bindEmail() {
        // A status of 1 counts as success. If the response has no "email", the field and origEmail
        // stay as they were.
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, "help/email", null, false, true,
            object: VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // The response can arrive after onDestroyView. Without this check, binding
                    // would throw.
                    if (_binding == null) return

                    if (status == 1) {
                        try {
                            origEmail = jsonObject.getString("email")
                            binding.etEmail.setText(origEmail)
                        } catch (e: JSONException) {
                            // nothing to do
                        }
                    }
                }
            })
    }

    /**
     * Relies on subjectIndex being 0 or more, which onPrepareOptionsMenu ensures by enabling send
     * only then. A value of -1 would make subjectList[subjectIndex] throw.
     */
    private fun sendMessage() {
        sendingMessage = true
        // Disables the send item right away while the request is pending.
        activity?.invalidateOptionsMenu()

        // The body starts with the reported username and a profile link built from
        // reportedMemberId, followed by the user's reason.
        var msg = "Reporting: $reportedUsername https://www.community.example/citizens/$reportedMemberId\n\nReason:\n\n${binding.etMessage.text}"
        // cap message at 4000 characters
        if (msg.length > 4000) msg = msg.substring(0, 4000)

        // request body
        val jsonContact = JSONObject()
        jsonContact.put("email", binding.etEmail.text.toString())
        jsonContact.put("subject", subjectList[subjectIndex].title) // long text subject
        jsonContact.put("subjectId", subjectList[subjectIndex].itemId) // short text id
        jsonContact.put("message", msg)
        jsonContact.put("client", Utilities.getAppClientSignature(context))
        jsonContact.put("targetId", reportedMemberId) // member who is being reported
        jsonContact.put("sourceId", sourceId) // member submitting the report

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "help/report", jsonContact, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return

                    // On success sendingMessage stays true, so send stays disabled while the host
                    // closes the report. On failure the flag is cleared and the menu refreshed so
                    // the user can try again.
                    if (status == 1) {
                        Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.report_submitted), Snackbar.LENGTH_LONG).show()
                        iReportFragment?.closeReport()
                    } else {
                        sendingMessage = false
                        activity?.invalidateOptionsMenu()
                    }
                }
            })
    }

    companion object {
        private const val LOG_TAG = "ReportFragment"
    }
}

/*
 * Shows and edits the app option settings: on/off switches, single-choice tables for startup
 * screens, effects and units, and a multi-choice events filter. initViews copies the incoming
 * model into settingsModel, overlays the values kept in auth, then clones the result into
 * updatedSettings. Every user edit writes only to updatedSettings, so settingsChanged can compare
 * it against the untouched baseline. saveSettings posts the edited values; a status of 1 mirrors
 * them into auth and hands them to the parent listener. The fragment also answers the child
 * dialogs' data callbacks, which are keyed by integer table or filter codes. onAttach must run
 * before createLists and onCreateView before initViews, because those methods need the context and
 * the binding.
 */
package com.velsavo.BiggerCity.settings

import android.app.LocaleManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentSettingsOptionsBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.fragments.BasicTableDialogFrag
import com.velsavo.BiggerCity.dialogs.fragments.BasicTableModel
import com.velsavo.BiggerCity.dialogs.fragments.FilterMultiDialogFragment
import com.velsavo.BiggerCity.dialogs.fragments.IBasicTableDialogListener
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * This fragment is used to display the "Options" sub-section of the settings page
 */
class SettingsOptionsFrag : BaseFragment(),
    CompoundButton.OnCheckedChangeListener, View.OnClickListener, IBasicTableDialogListener, IFilterMultiDialogListener {
    /**
     * Non-null only between onCreateView and onDestroyView. Dialog callbacks and external calls
     * that may arrive outside that window check this field before touching the binding property.
     */
    private var _binding: FragmentSettingsOptionsBinding? = null
    /**
     * Throws a NullPointerException when the view is absent, so use it only where _binding is
     * known to be set.
     */
    private val binding: FragmentSettingsOptionsBinding get() = _binding!!

    /**
     * Set in onAttach and returned by the getContext override. Any use before onAttach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    lateinit var auth: Authentication
    /**
     * Baseline as loaded in initViews. It is not edited afterwards, so it stays the reference
     * point for settingsChanged.
     */
    private val settingsModel = SettingsModel()
    /**
     * Working copy that every switch, table and filter callback writes into. saveSettings sends
     * this one.
     */
    private val updatedSettings = SettingsModel()
    var iSettingsFragListener: ISettingsFragListener? = null
    /**
     * The itemId strings in these lists are the integer setting values written as text. Lookups
     * compare them with Int.toString(), so an id like "2" matches a stored 2.
     */
    private var startupList = ArrayList<BasicTableModel>()
    private var startupBuzz = ArrayList<BasicTableModel>()
    private var appEffects = ArrayList<BasicTableModel>()
    private var appUnits = ArrayList<BasicTableModel>()
    private var eventsOptions = ArrayList<FilterItem>()

    /**
     * Caches the context and builds Authentication from it before any view work, because
     * createLists and the settings lookups depend on both.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        ctx = context
        auth = Authentication(context)

        // Instantiate our reference to the parent fragment using the listener interface
        try {
            // The parent fragment must implement ISettingsFragListener. A parent of the wrong type
            // is rethrown with a message that names it.
            iSettingsFragListener = parentFragment as ISettingsFragListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement SettingsFragListener!")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached to the container here (false), because the fragment manager
        // adds it itself.
        _binding = FragmentSettingsOptionsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Create our event listeners
        binding.swViewAnon.setOnCheckedChangeListener(this)
        binding.swAppearOffline.setOnCheckedChangeListener(this)
        binding.swPushEnotes.setOnCheckedChangeListener(this)
        binding.swPushFlirts.setOnCheckedChangeListener(this)
        binding.swPushViewers.setOnCheckedChangeListener(this)
        binding.swPushNotifications.setOnCheckedChangeListener(this)
        binding.swNewsletter.setOnCheckedChangeListener(this)
        binding.layoutStartupGrid.setOnClickListener(this)
        binding.layoutStartupBuzz.setOnClickListener(this)
        binding.layoutEffects.setOnClickListener(this)
        binding.layoutUnits.setOnClickListener(this)
        binding.layoutEvents.setOnClickListener(this)

        // Create our table lists
        createLists()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references. Later callbacks then see null and skip their UI updates.
        _binding = null
    }

    /**
     * Replaces Fragment's nullable context with the cached non-null one, so calls written as
     * context inside this class never need a null check.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * This method creates our lists based on the resources
     */
    private fun createLists() {
        // Table order sets the display order of the dialog rows, while itemId carries the stored
        // value. The code in this class looks titles up by id, never by position.
        startupList = ArrayList()
        startupList.add(BasicTableModel("0", Utilities.getLocalizedString(context,R.string.global)))
        startupList.add(BasicTableModel("1", Utilities.getLocalizedString(context,R.string.nearby)))
        startupList.add(BasicTableModel("2", Utilities.getLocalizedString(context,R.string.viewers)))
        startupList.add(BasicTableModel("3", Utilities.getLocalizedString(context,R.string.and_unlocked)))
        startupList.add(BasicTableModel("4", Utilities.getLocalizedString(context,R.string.favorites)))

        startupBuzz = ArrayList()
        startupBuzz.add(BasicTableModel("0", Utilities.getLocalizedString(context,R.string.global)))
        startupBuzz.add(BasicTableModel("1", Utilities.getLocalizedString(context,R.string.nearby)))
        startupBuzz.add(BasicTableModel("2", Utilities.getLocalizedString(context,R.string.favorites)))
        startupBuzz.add(BasicTableModel("3", Utilities.getLocalizedString(context,R.string.new_and_hot)))

        // Effects that include vibration are offered only when the device reports a vibrator. That
        // leaves either four entries (ids 0–3) or two (ids 0–1).
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        appEffects = ArrayList()
        if (v.hasVibrator()) {
            appEffects.add(BasicTableModel("0", Utilities.getLocalizedString(context,R.string.none)))
            appEffects.add(BasicTableModel("1", Utilities.getLocalizedString(context,R.string.sounds)))
            appEffects.add(BasicTableModel("2", Utilities.getLocalizedString(context,R.string.vibrate)))
            appEffects.add(BasicTableModel("3", Utilities.getLocalizedString(context,R.string.sounds_and_vibrate)))
        } else {
            appEffects.add(BasicTableModel("0", Utilities.getLocalizedString(context,R.string.none)))
            appEffects.add(BasicTableModel("1", Utilities.getLocalizedString(context,R.string.sounds)))
        }

        appUnits = ArrayList()
        // Rows are shown in the order 3, 2, 0, 1, yet every lookup goes by itemId, so the display
        // order does not affect which value is saved.
        appUnits.add(BasicTableModel("3", Utilities.getLocalizedString(context,R.string.sys_default)))
        appUnits.add(BasicTableModel("2", Utilities.getLocalizedString(context,R.string.metric)))
        appUnits.add(BasicTableModel("0", Utilities.getLocalizedString(context,R.string.uscustom)))
        appUnits.add(BasicTableModel("1", Utilities.getLocalizedString(context,R.string.imperial)))

        // Each FilterItem id equals its position in the list. getEventItemsAsString relies on this
        // when it indexes the list with the parsed id.
        eventsOptions = ArrayList()
        eventsOptions.add(FilterItem("0", Utilities.getLocalizedString(context,R.string.all)))
        eventsOptions.add(FilterItem("1", Utilities.getLocalizedString(context,R.string.featured_event_module)))
        eventsOptions.add(FilterItem("2", Utilities.getLocalizedString(context,R.string.featured_event_messages)))
        eventsOptions.add(FilterItem("3", Utilities.getLocalizedString(context,R.string.third_party_event_messages)))
    }

    /**
     * This method initializes our individual view elements.
     *
     * @param initialSettingsModel is the model containing the initial state of the settings
     */
    fun initViews(initialSettingsModel: SettingsModel) {
        // Returns without doing anything if called before onCreateView or after onDestroyView, so
        // the parent can call it at any time.
        if (_binding == null) {
            // View is not available, nothing to update
            return
        } else {
            // Check if app language option is available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                binding.dividerLang.visibility = View.VISIBLE
                binding.layoutLanguage.visibility = View.VISIBLE
                binding.layoutLanguage.setOnClickListener(this)

                // Display currently selected language in the settings UI
                CoroutineScope(Dispatchers.Main).launch {
                    // An empty applicationLocales list means the app follows the system language,
                    // so the default locale stays in place.
                    var locale = Locale.getDefault()
                    val localeMan: LocaleManager = context.getSystemService(LocaleManager::class.java)!!
                    val appLocales = localeMan.applicationLocales
                    if (!appLocales.isEmpty) {
                        locale = appLocales[0]
                    }
                    // Update layout with language
                    binding.tvLang.text = Locale(locale.language, locale.country).displayName.replaceFirstChar { it.titlecase(locale) }
                }
            } else {
                binding.dividerLang.visibility = View.GONE
                binding.layoutLanguage.visibility = View.GONE
            }

            // Copy the incoming settings to our internal settings model
            settingsModel.copyModel(initialSettingsModel)

            // Initialize the locally stored settings
            settingsModel.startupGrid = auth.startupGrid
            settingsModel.startupBuzz = auth.startupBuzz
            settingsModel.units = auth.units
            // Clamps the stored effect to the list built for this device. For example, a stored 3
            // on a device with no vibrator (size 2) becomes 1.
            if (auth.effects < appEffects.size) {
                settingsModel.effects = auth.effects
            } else {
                settingsModel.effects = appEffects.size - 1
            }

            // Copy internal settings model into edit model
            updatedSettings.copyModel(settingsModel)

            // Setup toggles
            binding.swViewAnon.isChecked = settingsModel.stealthView
            binding.swAppearOffline.isChecked = settingsModel.appearOffline
            binding.swPushEnotes.isChecked = settingsModel.pushEnotes
            binding.swPushFlirts.isChecked = settingsModel.pushFlirts
            binding.swPushViewers.isChecked = settingsModel.pushViewers
            binding.swPushNotifications.isChecked = settingsModel.pushNtf
            binding.swNewsletter.isChecked = settingsModel.newsletter

            // Set the selected Startup Grid text
            binding.tvStartupGrid.text = startupList.find { it.itemId == updatedSettings.startupGrid.toString() }?.title ?: ""

            binding.tvStartupBuzz.text = startupBuzz.find { it.itemId == updatedSettings.startupBuzz.toString() }?.title ?: ""

            // Set the selected measurement unit type text
            binding.tvUnits.text = appUnits.find { it.itemId == updatedSettings.units.toString() }?.title ?: ""

            // Set the selected effects type text
            binding.tvEffects.text = appEffects.find { it.itemId == updatedSettings.effects.toString() }?.title ?: ""

            // Set the selected events text
            binding.tvEvents.text = getEventItemsAsString(updatedSettings.eventPromos)
        }
    }

    /**
     * Records each switch change in updatedSettings and refreshes the options menu so its save
     * action can reflect settingsChanged.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Process the toggled switch
        when(buttonView.id) {
            // Members below level 20 cannot use stealth view. Forcing the switch off changes its
            // state, which calls this method again with false.
            R.id.swViewAnon -> // Check if stealth view option selected
                if(auth.memberLevel < 20){
                    // Reset the toggle if the member level is too low
                    binding.swViewAnon.isChecked = false
                    iSettingsFragListener?.displayUpgradeAlert()
                } else if (iSettingsFragListener != null) {
                    // A warning is shown only when the parent's isOptionsSelected() returns true
                    // and the switch was just turned on. Other cases store the value at once
                    // without a dialog.
                    if (iSettingsFragListener!!.isOptionsSelected() && binding.swViewAnon.isChecked) {
                        // Display a warning when turning this setting on
                        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                        builder.setTitle(Utilities.getLocalizedString(context,R.string.view_anonymously))
                            .setMessage(Utilities.getLocalizedString(context,R.string.stealth_opts_warn))
                            .setPositiveButton(R.string.ok) { dialog, _ ->
                                dialog.dismiss()
                                // The dialog can outlive the view, so the choice is stored only
                                // while the binding still exists. Until OK is pressed,
                                // updatedSettings keeps its previous value.
                                if(_binding != null) {
                                    updatedSettings.stealthView = binding.swViewAnon.isChecked
                                    activity?.invalidateOptionsMenu()
                                }
                            }
                            .setNegativeButton(R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                                if(_binding != null) {
                                    // Turning the switch off calls this method again with false.
                                    // It takes the direct branch and records false.
                                    binding.swViewAnon.isChecked = false
                                    activity?.invalidateOptionsMenu()
                                }
                            }
                        val alert = builder.create()
                        // Taps outside the dialog do not dismiss it; the switch state is settled
                        // through OK, Cancel or the back key.
                        alert.setCanceledOnTouchOutside(false)
                        // Runs when the dialog is cancelled with the back key. It reverts the
                        // switch exactly as Cancel does.
                        alert.setOnCancelListener {
                            if(_binding != null) {
                                binding.swViewAnon.isChecked = false
                                activity?.invalidateOptionsMenu()
                            }
                        }
                        alert.show()
                    } else {
                        updatedSettings.stealthView = binding.swViewAnon.isChecked
                    }
                } else {
                    updatedSettings.stealthView = binding.swViewAnon.isChecked
                }
            // Follows the same level check and warning flow as stealth view, applied to the appear
            // offline switch.
            R.id.swAppearOffline -> // Check if appear offline option is selected
                if (auth.memberLevel < 20) {
                    // Reset the toggle if the member level is too low
                    binding.swAppearOffline.isChecked = false
                    iSettingsFragListener?.displayUpgradeAlert()
                } else if (iSettingsFragListener != null) {
                    if(iSettingsFragListener!!.isOptionsSelected() && binding.swAppearOffline.isChecked) {
                        // Display a warning when turning this setting on
                        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                        builder.setTitle(Utilities.getLocalizedString(context,R.string.appear_offline))
                            .setMessage(Utilities.getLocalizedString(context,R.string.stealth_opts_warn))
                            .setPositiveButton(R.string.ok) { dialog, _ ->
                                dialog.dismiss()
                                if(_binding != null) {
                                    updatedSettings.appearOffline = binding.swAppearOffline.isChecked
                                    activity?.invalidateOptionsMenu()
                                }
                            }
                            .setNegativeButton(R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                                if(_binding != null) {
                                    binding.swAppearOffline.isChecked = false
                                    activity?.invalidateOptionsMenu()
                                }
                            }
                        val alert = builder.create()
                        // Outside taps are ignored here as well, leaving OK, Cancel or back as the
                        // only ways to close the dialog.
                        alert.setCanceledOnTouchOutside(false)
                        // Back-key cancel reverts the switch. That re-enters this method with
                        // false, which stores false.
                        alert.setOnCancelListener {
                            if(_binding != null) {
                                binding.swAppearOffline.isChecked = false
                                activity?.invalidateOptionsMenu()
                            }
                        }
                        alert.show()
                    } else {
                        updatedSettings.appearOffline = binding.swAppearOffline.isChecked
                    }
                } else {
                    updatedSettings.appearOffline = binding.swAppearOffline.isChecked
                }
            // Push and newsletter switches have no restrictions and are copied straight into
            // updatedSettings.
            R.id.swPushEnotes -> updatedSettings.pushEnotes = binding.swPushEnotes.isChecked
            R.id.swPushFlirts -> updatedSettings.pushFlirts = binding.swPushFlirts.isChecked
            R.id.swPushViewers -> updatedSettings.pushViewers = binding.swPushViewers.isChecked
            R.id.swPushNotifications -> updatedSettings.pushNtf = binding.swPushNotifications.isChecked
            R.id.swNewsletter -> updatedSettings.newsletter = binding.swNewsletter.isChecked
        }
        // Update menu's save button to reflect change in settings
        activity?.invalidateOptionsMenu()
    }

    /**
     * Opens the matching picker. The number passed to newInstance is the code that getTitle,
     * getArray, getSelectedItem, setSelectedItem and the filter callbacks switch on.
     */
    override fun onClick(v: View) {
        // Process click for an individual UI element
        when (v.id) {
            // Code 107 is the value that getFilter, getFilterString and setFilter answer for the
            // events options.
            R.id.layoutEvents -> FilterMultiDialogFragment
                .newInstance(107, Utilities.getLocalizedString(context,R.string.events), true)
                .show(childFragmentManager, FRAG_TAG_FILTER_MULTI_DIALOG)
            R.id.layoutLanguage -> {
                // Opens the system's per-app language screen for this package via a package: URI.
                // The fragment itself stores no language choice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val intent = Intent(Settings.ACTION_APP_LOCALE_SETTINGS).apply {
                        data = Uri.fromParts("package", activity?.packageName, null)
                    }
                    activity?.startActivity(intent)
                }
            }
            R.id.layoutStartupBuzz -> BasicTableDialogFrag.newInstance(33).show(childFragmentManager, FRAG_TAG_STARTUP_BUZZ_DIALOG)
            R.id.layoutStartupGrid -> BasicTableDialogFrag.newInstance(30).show(childFragmentManager, FRAG_TAG_STARTUP_GRID_DIALOG)
            R.id.layoutEffects -> BasicTableDialogFrag.newInstance(31).show(childFragmentManager, FRAG_TAG_EFFECTS_DIALOG)
            R.id.layoutUnits -> BasicTableDialogFrag.newInstance(32).show(childFragmentManager, FRAG_TAG_UNITS_DIALOG)
        }
    }

    /**
     * This method checks for changes in the settings
     * @return true if anything changed
     */
    fun settingsChanged(): Boolean {
        // Without a view there is no edit session, so this returns false even if updatedSettings
        // differs.
        if (_binding == null) {
            // Binding no longer exists, return false since nothing was changed
            return false
        } else {
            // Compares the baseline against the edited copy; see SettingsModel.hasChanged.
            return settingsModel.hasChanged(updatedSettings)
        }
    }

    /**
     * This method sends the changed settings to the server
     */
    fun saveSettings() {
        // Check for a change in the settings
        if(settingsChanged()) {
            // Setup the JSON object to be sent with our POST request
            val jParams = JSONObject()
            // Sends the full edited set rather than only the changed fields. Units pass through
            // Utilities.getUnits, the same conversion used when writing to auth.
            jParams.put("startupGrid", updatedSettings.startupGrid)
            jParams.put("startupBuzz", updatedSettings.startupBuzz)
            jParams.put("effects", updatedSettings.effects)
            jParams.put("units", Utilities.getUnits(updatedSettings.units, context))
            jParams.put("stealthView", updatedSettings.stealthView)
            jParams.put("appearOffline", updatedSettings.appearOffline)
            jParams.put("pushEnotes", updatedSettings.pushEnotes)
            jParams.put("pushFlirts", updatedSettings.pushFlirts)
            jParams.put("pushViewers", updatedSettings.pushViewers)
            jParams.put("pushNtf", updatedSettings.pushNtf)
            jParams.put("newsletter", updatedSettings.newsletter)
            jParams.put("eventPromos", updatedSettings.eventPromos)

            // Perform POST request to set options
            VolleyRestClient.performRestCall(context,
                VolleyRestClient.RequestMethod.POST,
                "/user/settings/options/app",
                jParams,
                silentError = false,
                displayNetError = true,
                responseHandler = object : VolleyResponseHandler() {
                    // Only a status of 1 updates local state. Any other status leaves auth
                    // untouched and leaves the edits in updatedSettings.
                    override fun onResponse(statusCode: Int, responseObj: JSONObject, responseArr: JSONArray, jParams: JSONObject?) {
                        super.onResponse(statusCode, responseObj, responseArr, jParams)
                        if (statusCode == 1) {
                            // update authentication class data
                            auth.startupGrid = updatedSettings.startupGrid
                            auth.startupBuzz = updatedSettings.startupBuzz
                            auth.effects = updatedSettings.effects
                            auth.units = Utilities.getUnits(updatedSettings.units, context)
                            // auth.log stores the inverse of stealthView: viewing anonymously sets
                            // log to false.
                            auth.log = !updatedSettings.stealthView
                            auth.enoteNotificationEnabled = updatedSettings.pushEnotes
                            auth.flirtNotificationEnabled = updatedSettings.pushFlirts
                            auth.visitBadgeEnabled = updatedSettings.pushViewers
                            auth.notificationBadgeEnabled = updatedSettings.pushNtf
                            // The raw pipe-separated eventPromos string is stored as is.
                            auth.marketing = updatedSettings.eventPromos

                            // Call the listener and pass in the new settings
                            iSettingsFragListener?.settingsSaved(updatedSettings)
                        }
                    }
                }
            )
        }
    }

    /**
     * Supplies the dialog heading for each table code. An unknown code gives an empty title.
     */
    override fun getTitle(tableType: Int): String {
        return when (tableType) {
            33 -> Utilities.getLocalizedString(context,R.string.startup_buzz)
            30 -> Utilities.getLocalizedString(context,R.string.startup_grid)
            32 -> Utilities.getLocalizedString(context,R.string.app_units)
            31 -> Utilities.getLocalizedString(context,R.string.app_effects)
            else -> ""
        }
    }

    /**
     * Returns the field lists themselves, not copies, so the dialog sees the same entries used for
     * the labels here. Unknown codes get a new empty list.
     */
    override fun getArray(tableType: Int): ArrayList<BasicTableModel> {
        return when (tableType) {
            33 -> startupBuzz
            30 -> startupList
            32 -> appUnits
            31 -> appEffects
            else -> ArrayList()
        }
    }

    /**
     * Returns the current edited value as text so the dialog can match it against
     * BasicTableModel.itemId.
     */
    override fun getSelectedItem(tableType: Int): String {
        return when (tableType) {
            33 -> updatedSettings.startupBuzz.toString()
            30 -> updatedSettings.startupGrid.toString()
            32 -> updatedSettings.units.toString()
            31 -> updatedSettings.effects.toString()
            else -> ""
        }
    }

    /**
     * Stores the picked itemId as an Int and refreshes the label. For example, choosing the metric
     * row (id "2") sets units to 2 and shows its title.
     */
    override fun setSelectedItem(tableType: Int, selection: BasicTableModel) {
        when (tableType) {
            33 -> try {
                updatedSettings.startupBuzz = selection.itemId.toInt()
                binding.tvStartupBuzz.text = startupBuzz.find { it.itemId == selection.itemId }?.title ?: ""
            } catch (e: ClassCastException) {
            }
            30 -> try {
                updatedSettings.startupGrid = selection.itemId.toInt()
                binding.tvStartupGrid.text = startupList.find { it.itemId == selection.itemId }?.title ?: ""
            } catch (e: ClassCastException) {
            }
            32 -> try {
                updatedSettings.units = selection.itemId.toInt()
                binding.tvUnits.text = appUnits.find { it.itemId == selection.itemId }?.title ?: ""
            } catch (e: ClassCastException) {
            }
            31 -> try {
                updatedSettings.effects = selection.itemId.toInt()
                binding.tvEffects.text = appEffects.find { it.itemId == selection.itemId }?.title ?: ""
            } catch (e: ClassCastException) {
            }
        }

        // Update menu's save button to reflect change made
        activity?.invalidateOptionsMenu()
    }

    /**
     * Turns the encoded events selection into a label. An empty string or "0" shows the first
     * option, "-1" shows the none text, and any other value is read as pipe-separated option ids.
     */
    private fun getEventItemsAsString(event: String): String {
        var eventString = ""
        if (event.isEmpty() || event == "0") {
            eventString = eventsOptions.get(0).title
        } else if (event == "-1") {
            eventString = Utilities.getLocalizedString(context,R.string.none)
        } else {
            // For example, "1|3" joins the titles of options 1 and 3 with the localized separator,
            // and "2|9|x" shows only option 2.
            val items = event.split("|").toTypedArray()
            val l = items.size
            for (i in 0 until l) {
                try {
                    val chosen = items[i].toInt()
                    // Skip unknown options entirely
                    if (chosen >= eventsOptions.size) {
                        continue
                    }
                    val title = eventsOptions.get(chosen).title
                    // Only add the delimiter if a title was already added
                    if (eventString.isNotEmpty()) {
                        eventString += Utilities.getLocalizedString(context,R.string.list_separator)
                    }
                    eventString += title
                } catch (nfe: NumberFormatException) {
                    // Do not add any string
                }
            }
        }
        return eventString
    }

    /**
     * Code 107 selects the events options; any other code gets an empty list.
     */
    override fun getFilter(filterType: Int): ArrayList<FilterItem> {
        return when (filterType) {
            107 -> eventsOptions
            else -> ArrayList()
        }
    }

    /**
     * Hands the dialog the current encoded selection so it can pre-check the matching items.
     */
    override fun getFilterString(filterType: Int): String {
        return when (filterType) {
            107 -> updatedSettings.eventPromos
            else -> ""
        }
    }

    /**
     * Stores the dialog's encoded string unchanged and rebuilds the label from it. The menu is
     * refreshed even for codes other than 107.
     */
    override fun setFilter(filterType: Int, updatedFilter: String) {
        if (filterType == 107) {
            updatedSettings.eventPromos = updatedFilter
            binding.tvEvents.text = getEventItemsAsString(updatedSettings.eventPromos)
        }
        // Update menu's save button to reflect change made
        activity?.invalidateOptionsMenu()
    }

    /**
     * The tags name each dialog transaction on childFragmentManager.
     */
    companion object {
        private const val LOG_TAG = "SettingsOptionsFrag"
        private const val FRAG_TAG_STARTUP_GRID_DIALOG = "StartupGridDialogFragment"
        private const val FRAG_TAG_STARTUP_BUZZ_DIALOG = "StartupBuzzDialogFragment"
        private const val FRAG_TAG_UNITS_DIALOG = "UnitsDialogFragment"
        private const val FRAG_TAG_EFFECTS_DIALOG = "EffectsDialogFragment"
        private const val FRAG_TAG_FILTER_MULTI_DIALOG = "FilterMultiDialogFragment"
        private const val FRAG_TAG_UPGRADE_DIALOG = "UpgradeDialogFragment"
    }
}

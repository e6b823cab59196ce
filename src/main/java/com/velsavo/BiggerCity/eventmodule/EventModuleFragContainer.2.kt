package com.velsavo.BiggerCity.eventmodule

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.databinding.FragmentEventModuleContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Container fragment for one event module. It loads the module setup from the server and decides
 * whether the tab pager must be rebuilt. It also acts as the listener for its child fragments and
 * dialogs.
 */
public class EventModuleFragContainer : BaseFragment(),
    MenuProvider,
    TermsPoliciesFrag.ITermsFragListener,
    IFlirtsListener,
    EventCitizensGridFrag.IBVCitizenFragListener,
    CitizensFilterDialogFragment.ICitizensFilterListener,
    EventStreamFrag.IStreamListener,
    IFilterMultiDialogListener,
    ReactionView.IReactionListener,
    EnotesThreadFrag.IEnoteThreadFragListener,
    VideoTranscodeListener {
  /**
   * Null whenever no view exists. Async callbacks check it before using binding.
   */
  private var _binding: FragmentEventModuleContainerBinding? = null

  /**
   * Sent to the server when the app goes to the background.
   */
  private var chatOpened: Boolean = false

  public var moduleId: Int = 0

  @JvmField
  public var showRegistered: Boolean = true

  @JvmField
  public var regCount: Int = 0

  private var units: Int = 0

  private var citizensRegisteredFilter: CitizensFilter = CitizensFilter()

  private var citizensCheckedInFilter: CitizensFilter = CitizensFilter()

  private var streamFilter: CitizensFilter = CitizensFilter()

  /**
   * Per-tab badge flags, overwritten on every setup response.
   */
  public var badgeTabsModel: BadgeTabsModel = EventModuleFragContainer.BadgeTabsModel()

  /**
   * Per-tab web view URLs. A change in any of them forces a pager rebuild.
   */
  public var setupWebViewsModel: SetupWebViewsModel = EventModuleFragContainer.SetupWebViewsModel()

  /**
   * The spinner shows and the tabs and pager are hidden until setup returns. Passing false means
   * the pager is rebuilt only if the server config differs from what is held.
   */
  public fun appEnteredForeground() {
    binding.pbLoading.visibility = View.VISIBLE
    binding.tabLayout.visibility = View.INVISIBLE
    binding.viewPager.visibility = View.INVISIBLE
    getEventSetup(false)
  }

  /**
   * Reports chatOpened for this module when the app is backgrounded.
   */
  public fun appEnteredBackground() {
    updateModuleStatus()
  }

  private fun updateModuleStatus() {
    val body: JSONObject = JSONObject()
    body.put("chatOpened", chatOpened)
    // The local count is zeroed whenever it is positive or chat is open, before the status is
    // posted.
    if (auth.emCount > 0 || chatOpened) {
      auth.emCount = 0
    }
    // The server response is ignored. Only the POST of chatOpened matters.
    VolleyRestClient.performRestCall(getContext(), VolleyRestClient.RequestMethod.POST, "events/module/" + moduleId + "/update", body, true, false, object : VolleyResponseHandler() {
    })
  }

  private fun updateToolbar() {
    val tabImageView: ImageView = ImageView(getContext())
    when(moduleId) {
      1 -> {
        tabImageView.setImageResource(R.drawable.bv_logo)
      }
      2 -> {
        tabImageView.setImageResource(R.drawable.bb_logo)
      }
      else -> {
      }
    }
    if (activity is MainActivity) {
      (activity as MainActivity).setStatusBarColor(R.color.bvStatusBarTint)
      // Context.getColor exists only from API 23. Older devices use the Resources overload.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        (activity as MainActivity).supportActionBar?.setBackgroundDrawable(ColorDrawable(getContext().getColor(R.color.bvToolbarTint)))
      } else {
        (activity as MainActivity).supportActionBar?.setBackgroundDrawable(ColorDrawable(getContext().resources.getColor(R.color.bvToolbarTint)))
      }
      (activity as MainActivity).supportActionBar?.setDisplayShowCustomEnabled(true)
      (activity as MainActivity).supportActionBar?.setTitle(null)
      // Inflated without a parent. Its size comes from the layout params passed to setCustomView:
      // full width and the toolbar dimension in pixels, truncated to Int.
      val customToolbar: View = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_custom_view, null)
      val actionBarHeight: Int = resources.getDimension(R.dimen.tool_bar_size).toInt()
      val layoutParams: ActionBar.LayoutParams = ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight)
      val title: ImageView = customToolbar.findViewById(R.id.ivTitle)
      // Only module ids 1 and 2 have a logo. Any other id yields resource id 0.
      val titleRes: Int = when(moduleId) {
        1 -> {
          R.drawable.bv_logo
        }
        2 -> {
          R.drawable.bb_logo
        }
        else -> {
          0
        }
      }
      title.setImageResource(titleRes)
      (activity as MainActivity).supportActionBar?.setCustomView(customToolbar, layoutParams)
    }
    // Rebuilds the options menu so it matches the new toolbar.
    activity?.invalidateOptionsMenu()
  }

  public override fun onBackStackChanged() {
    updateToolbar()
    activity?.invalidateOptionsMenu()
    // The filters hold lists built for one units setting. When the setting changes, all three are
    // recreated, which drops any current selections, and the screen is refreshed. units starts at
    // 0, so the first call rebuilds unless getUnits returns 0.
    val unitsType: Int = Utilities.getUnits(auth.units, getContext())
    if (units != unitsType) {
      units = unitsType
      citizensRegisteredFilter = CitizensFilter()
      citizensRegisteredFilter.createFilterLists(getContext())
      citizensCheckedInFilter = CitizensFilter()
      citizensCheckedInFilter.createFilterLists(getContext())
      streamFilter = CitizensFilter()
      streamFilter.createFilterLists(getContext())
      refreshScreen()
    }
  }

  private fun getEventSetup(onLoad: Boolean) {
    // The module comes from auth, not from moduleId. moduleId is only overwritten from the
    // response below.
    val query: String = "events/module/" + auth.getEventModule() + "/setup"
    VolleyRestClient.performRestCall(getContext(), VolleyRestClient.RequestMethod.GET, query, null, false, true, object : VolleyResponseHandler() {
          override fun onResponse(
            status: Int,
            responseObject: JSONObject,
            responseArray: JSONArray,
            requestBody: JSONObject?
          ) {
            super.onResponse(status, responseObject, responseArray, requestBody)
            // A response can arrive after the view is gone, so nothing is read or touched while
            // _binding is null.
            if (_binding == null) {
            } else {
              if (status == 1) {
                // Local copy of the caller's flag. Any change below to the module id,
                // showRegistered, a tab flag, the group chat status or a web view URL sets it, so
                // the pager is rebuilt instead of just refreshing the current tab.
                var onLoad: Boolean = onLoad
                // Each key is read in its own try. A missing or mistyped key keeps the previous
                // value and does not force a rebuild.
                try {
                  val moduleId: Int = responseObject.getInt("moduleId")
                  if (this@EventModuleFragContainer.moduleId != moduleId) {
                    onLoad = true
                  }
                  this@EventModuleFragContainer.moduleId = moduleId
                } catch (e: JSONException) {
                }
                try {
                  val showRegistered: Boolean = responseObject.getBoolean("showRegistered")
                  if (this@EventModuleFragContainer.showRegistered != showRegistered) {
                    onLoad = true
                  }
                  this@EventModuleFragContainer.showRegistered = showRegistered
                } catch (e: JSONException) {
                }
                // regCount does not affect the rebuild decision and falls back to 0 when absent.
                try {
                  regCount = responseObject.getInt("regCount")
                } catch (e:JSONException){
                  regCount = 0
                }
                // Without a "tabs" object every tab read below fails, so all tab flags keep their
                // previous values.
                val tabsObject:JSONObject = try {
                  responseObject.getJSONObject("tabs")
                } catch (e:JSONException){
                  JSONObject()
                }
                try {
                  val info: Boolean = tabsObject.getBoolean("info")
                  if (setupTabsModel.info != info) {
                    onLoad = true
                  }
                  setupTabsModel.info = info
                } catch (e: JSONException) {
                }
                try {
                  val register: Boolean = tabsObject.getBoolean("register")
                  if (setupTabsModel.register != register) {
                    onLoad = true
                  }
                  setupTabsModel.register = register
                } catch (e: JSONException) {
                }
                try {
                  val registered: Boolean = tabsObject.getBoolean("registered")
                  if (setupTabsModel.registered != registered) {
                    onLoad = true
                  }
                  setupTabsModel.registered = registered
                } catch (e: JSONException) {
                }
                try {
                  val checkedIn: Boolean = tabsObject.getBoolean("checkedIn")
                  if (setupTabsModel.checkedIn != checkedIn) {
                    onLoad = true
                  }
                  setupTabsModel.checkedIn = checkedIn
                } catch (e: JSONException) {
                }
                try {
                  val schedule: Boolean = tabsObject.getBoolean("schedule")
                  if (setupTabsModel.schedule != schedule) {
                    onLoad = true
                  }
                  setupTabsModel.schedule = schedule
                } catch (e: JSONException) {
                }
                try {
                  val maps: Boolean = tabsObject.getBoolean("maps")
                  if (setupTabsModel.maps != maps) {
                    onLoad = true
                  }
                  setupTabsModel.maps = maps
                } catch (e: JSONException) {
                }
                try {
                  val stream: Boolean = tabsObject.getBoolean("stream")
                  if (setupTabsModel.stream != stream) {
                    onLoad = true
                  }
                  setupTabsModel.stream = stream
                } catch (e: JSONException) {
                }
                try {
                  val survey: Boolean = tabsObject.getBoolean("survey")
                  if (setupTabsModel.survey != survey) {
                    onLoad = true
                  }
                  setupTabsModel.survey = survey
                } catch (e: JSONException) {
                }
                try {
                  val hotel: Boolean = tabsObject.getBoolean("hotel")
                  if (setupTabsModel.hotel != hotel) {
                    onLoad = true
                  }
                  setupTabsModel.hotel = hotel
                } catch (e: JSONException) {
                }
                try {
                  val groupChat: Boolean = tabsObject.getBoolean("groupChat")
                  if (setupTabsModel.groupChat != groupChat) {
                    onLoad = true
                  }
                  setupTabsModel.groupChat = groupChat
                } catch (e: JSONException) {
                }
                // Unlike tab flags, badges are not sticky. A missing "badges" object or key clears
                // that badge to false on every setup.
                val badgesObject:JSONObject = try {
                  responseObject.getJSONObject("badges")
                } catch (e:JSONException){
                  JSONObject()
                }
                badgeTabsModel.info = try { badgesObject.getBoolean("info")} catch (e:JSONException){false}
                badgeTabsModel.stream = try { badgesObject.getBoolean("stream")} catch (e:JSONException){false}
                badgeTabsModel.register = try { badgesObject.getBoolean("register")} catch (e:JSONException){false}
                badgeTabsModel.registered = try { badgesObject.getBoolean("registered")} catch (e:JSONException){false}
                badgeTabsModel.checkedIn = try { badgesObject.getBoolean("checkedIn")} catch (e:JSONException){false}
                badgeTabsModel.schedule = try { badgesObject.getBoolean("schedule")} catch (e:JSONException){false}
                badgeTabsModel.maps = try { badgesObject.getBoolean("maps")} catch (e:JSONException){false}
                badgeTabsModel.survey = try { badgesObject.getBoolean("survey")} catch (e:JSONException){false}
                badgeTabsModel.hotel = try { badgesObject.getBoolean("hotel")} catch (e:JSONException){false}
                badgeTabsModel.groupChat = try { badgesObject.getBoolean("groupChat")} catch (e:JSONException){false}

                val groupChatObject:JSONObject = try {
                  responseObject.getJSONObject("groupChat")
                } catch (e:JSONException){
                  JSONObject()
                }
                try {
                  val groupChatStatusId: Int = groupChatObject.getInt("statusId")
                  if (this@EventModuleFragContainer.groupChatStatusId != groupChatStatusId) {
                    onLoad = true
                  }
                  this@EventModuleFragContainer.groupChatStatusId = groupChatStatusId
                } catch (e: JSONException) {
                }
                // These group chat details are replaced on every setup. Missing strings become
                // empty and a missing owner becomes 0, and none of them trigger a rebuild.
                eventName = try { groupChatObject.getString("name")} catch (e:JSONException){""}
                eventDescription = try { groupChatObject.getString("description")} catch (e:JSONException){""}
                eventPhoto = try { groupChatObject.getString("photo")} catch (e:JSONException){""}
                eventUrl = try { groupChatObject.getString("eventUrl")} catch (e:JSONException){""}
                ownerMid = try { groupChatObject.getInt("ownerMID")} catch (e:JSONException){0}

                val webViewsObject:JSONObject = try {
                  responseObject.getJSONObject("webViews")
                } catch (e:JSONException){
                  JSONObject()
                }
                try {
                  val info: String = webViewsObject.getString("info")
                  if (setupWebViewsModel.info != info) {
                    onLoad = true
                  }
                  setupWebViewsModel.info = info
                } catch (e: JSONException) {
                }
                try {
                  val register: String = webViewsObject.getString("register")
                  if (setupWebViewsModel.register != register) {
                    onLoad = true
                  }
                  setupWebViewsModel.register = register
                } catch (e: JSONException) {
                }
                try {
                  val schedule: String = webViewsObject.getString("schedule")
                  if (setupWebViewsModel.schedule != schedule) {
                    onLoad = true
                  }
                  setupWebViewsModel.schedule = schedule
                } catch (e: JSONException) {
                }
                try {
                  val maps: String = webViewsObject.getString("maps")
                  if (setupWebViewsModel.maps != maps) {
                    onLoad = true
                  }
                  setupWebViewsModel.maps = maps
                } catch (e: JSONException) {
                }
                try {
                  val survey: String = webViewsObject.getString("survey")
                  if (setupWebViewsModel.survey != survey) {
                    onLoad = true
                  }
                  setupWebViewsModel.survey = survey
                } catch (e: JSONException) {
                }
                try {
                  val hotel: String = webViewsObject.getString("hotel")
                  if (setupWebViewsModel.hotel != hotel) {
                    onLoad = true
                  }
                  setupWebViewsModel.hotel = hotel
                } catch (e: JSONException) {
                }
                // The toolbar is redrawn on every successful setup, whether or not the pager is
                // rebuilt.
                updateToolbar()
                if (onLoad) {
                  setUpViewPager()
                } else {
                  // No config change, so only the visible tab is refreshed: the stream reselects
                  // and the enote thread resyncs. Then the views hidden by appEnteredForeground
                  // are shown again.
                  val fragment: Fragment? = getCurrentFragment()
                  if (fragment is EventStreamFrag) {
                    fragment.onFragSelected()
                  } else if (fragment is EnotesThreadFrag) {
                    fragment.syncMessages(true)
                  }
                  binding.pbLoading.visibility = View.GONE
                  binding.tabLayout.visibility = View.VISIBLE
                  binding.viewPager.visibility = View.VISIBLE
                }
              }
            }
          }
        })
  }
}

package com.velsavo.BiggerCity

import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.buzz.NewsfeedFrag
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.databinding.ActivityMainBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsFragContainer
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.flirts.SendFlirtFragment
import com.velsavo.BiggerCity.icelink.ICallFragment
import com.velsavo.BiggerCity.icelink.ICallHistoryFragment
import com.velsavo.BiggerCity.login.ILoginFragment
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.search.SearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener, IProfilePhotosFragment,
    IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper, IMainNavigationFragment, IProfileFragContainer,
    ISendLocationListener, IUpgradeMembershipFragment, IReportFragment, IBuzzListener, ReactionView.IReactionListener,
    EventsDetailFrag.IEventsDetailFragListener, EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener,
    CitizensFilterDialogFragment.ICitizensFilterListener,
    ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate, IUpdateProfileFragContainer,
    IEventModuleFragContainer, IEventsFragContainer, ICallHistoryFragment, ISettingsFragment, IHelpFragment,
    IContactSupportFragment, ITermsPoliciesFragContainer, IAboutFragment, IPollsFragment, IWalletFragment,
    ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment, IBroadcastFragment,
    IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {
    /**
     * Nullable so callbacks can tell that the views are gone. The flirt response handler checks
     * this before it touches binding.
     */
    private var _binding: ActivityMainBinding? = null
    var eventId = 0

    /**
     * Set by showFlirtsDialog and read by sendFlirt, which is never given the member. It is 0
     * until a dialog has been shown, and each new dialog overwrites it.
     */
    private var flirtMemberId = 0
    var eventName: String? = null
    private var eventCitizensFilter: CitizensFilter? = null
    /**
     * Holds every page streamed in for the current list, in order. Positions from the grid index
     * into this list, not into a single page.
     */
    private var citizensStatsArray: ArrayList<ProfileStatsModel> = ArrayList<ProfileStatsModel>()
    /**
     * While the newsfeed is on top, its main layout is returned. Otherwise a fresh layout is
     * returned that is not attached to the activity's views here.
     */
    override fun getParentLayout(): RelativeLayout? {
        // Use the Newsfeed layout when it is showing, otherwise a new layout
        val layoutParent: RelativeLayout
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (fragment is NewsfeedFrag) {
            // This throws if the newsfeed binding has no main layout.
            layoutParent = fragment.binding.layoutMain!!
        } else {
            layoutParent = RelativeLayout(this)
        }

        return layoutParent
    }

    /**
     * The index is passed straight to the newsfeed. The fallback layout ignores it.
     */
    override fun getButtonLayout(index: Int): RelativeLayout {
        // Use the Newsfeed button layout when it is showing, otherwise a new layout
        val layoutParent: RelativeLayout
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (fragment is NewsfeedFrag)
            layoutParent = fragment.getButtonLayout(index)
        else
            layoutParent = RelativeLayout(this)
        return layoutParent
    }

    /**
     * The reaction only reaches the newsfeed while it is the fragment in mainFragHook. Otherwise
     * it is dropped.
     */
    override fun didSelectReaction(reactionModel: ReactionModel, index: Int, id: Int) {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (fragment is NewsfeedFrag)
            fragment.didSelectReaction(reactionModel, index, id)
    }

    /**
     * The status update is only applied while the events container is in mainFragHook. Otherwise
     * it is dropped.
     */
    override fun updateEventStatus(eventId: Int, statusId: Int) {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (fragment is EventsFragContainer) {
            fragment.updateEventStatus(eventId, statusId)
        }
    }

    override fun displayEventGuests(eventName: String, eventId: Int) {
        // The filter and the event fields are all set before the fragment is added, so the guests
        // grid can read them when it starts.
        setEventFilterDefaults()
        this.eventName = eventName
        this.eventId = eventId
        // Go to event citizens grid fragment
        val ft = supportFragmentManager.beginTransaction()
        // The four animations are, in order, enter, exit, pop enter and pop exit.
        ft.setCustomAnimations(
            R.anim.fade_in, R.anim.fade_out,
            R.anim.fade_in, R.anim.fade_out
        )
        // add keeps the current fragment underneath rather than replacing it. The back stack entry
        // lets Back remove the grid and show that fragment again.
        ft.add(R.id.mainFragHook, EventsGuestsGridFrag()).addToBackStack("EventsGuestsFrag").commit()
    }

    /**
     * eventName is not used here. Only the URL and its safeUrl flag are passed on.
     */
    override fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean) {
        viewWebsite(eventUrl, 0, safeUrl)
    }

    private fun setEventFilterDefaults() {
        // Set event filter defaults
        eventCitizensFilter = CitizensFilter()
        eventCitizensFilter!!.createFilterLists(this)
        // Show citizens with or without photos
        eventCitizensFilter!!.onlyShowWithPics = false
    }

    override fun onCitizenSelected(selectedCitizen: CitizensThumbsModel, position: Int) {
        // Passes the accumulated list, so position counts across every page loaded since the last
        // new list.
        onCitizenSelected(citizensStatsArray, selectedCitizen, position, eventName, true, false)
    }

    override fun getCitizenFilter(): CitizensFilter {
        return citizensFilter
    }

    override fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {
        // List action 0 starts a new list
        if (listAction == 0) {
            // Action 0 swaps in a new list rather than clearing the old one. Anything already
            // holding the previous list keeps its contents. Any other action appends the page.
            this.citizensStatsArray = ArrayList()
        }
        // Array list of the citizens streamed and returned. This is simply an array list, not built like a backstack.
        this.citizensStatsArray.addAll(citizensStatsArray)
    }

    override fun sendEnote(citizenProfileArray: ArrayList<ProfileStatsModel>, selectedIndex: Int, trackView: Boolean, fragmentName: String) {
        // With no event module, this delegates with an eventModuleId of 0.
        sendEnote(citizenProfileArray, selectedIndex, trackView, fragmentName, 0)
    }

    override fun sendEnote(citizenProfileArray: ArrayList<ProfileStatsModel>, selectedIndex: Int, trackView: Boolean, fragmentName: String, eventModuleId: Int) {
        // Only the upper bound is checked. An index past the end returns silently, but a negative
        // index still throws.
        if (citizenProfileArray.size <= selectedIndex) return
        // Get the memberId so we can log it
        val memberId = citizenProfileArray[selectedIndex].memberId
        // The view is logged before the profile opens, using the member at the checked index.
        updateViewLog(memberId)
        // Display the profile
        val targetProfile = CitizensThumbsModel()
        // Only the username is copied onto the target. The full list and index go to
        // displayProfile separately.
        targetProfile.setUsername(citizenProfileArray[selectedIndex].username)
        displayProfile(
            citizenProfileArray, targetProfile, selectedIndex,
            eventName, true, false, true, eventModuleId
        )
    }

    override fun sendEnote(selectedIndex: Int) {
        // Same guard as above, applied to the accumulated list from setCitizensStats.
        if (citizensStatsArray.size <= selectedIndex) return
        // Get the memberId so we can log it
        val memberId = citizensStatsArray[selectedIndex].memberId
        updateViewLog(memberId)
        // Display the profile
        val targetProfile = CitizensThumbsModel()
        targetProfile.setUsername(citizensStatsArray[selectedIndex].username)
        displayProfile(
            citizensStatsArray, targetProfile, selectedIndex,
            eventName, true, false, true, 0
        )
    }

    override fun showFlirtsDialog(citizen: CitizensThumbsModel) {
        // The view is logged before the dialog opens, as in the other profile actions.
        updateViewLog(citizen.memberId)
        // Display the flirts dialog
        // Save the profile id, for later
        flirtMemberId = citizen.memberId
        val citizenDialog = SendFlirtFragment()
        citizenDialog.setSelection(
            0,
            citizen.username,
            citizen.indexPhoto,
            citizen.onlineStatusId,
            false,
            ""
        )
        citizenDialog.show(supportFragmentManager, "FlirtsDialogFragment")
    }

    override fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int) {
        var flirtEmotion = flirtEmotion
        var jsonObject: JSONObject
        jsonObject = JSONObject()
        // Be sure to include this member id in the request:
        jsonObject.put("toMemberId", flirtMemberId)
        // An empty emotion falls back to "F01", so the request always carries an emotion.
        if (flirtEmotion.length == 0) {
            // Default flirt emotion when none is selected
            flirtEmotion = "F01"
        }
        jsonObject.put("emotion", flirtEmotion)

        // Send the flirt
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            this, VolleyRestClient.RequestMethod.POST, "flirts",
            jsonObject, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Skip the result when the views are gone
                    if (_binding == null) return
                    // Only status 1 shows feedback. Any other status is ignored without a message.
                    if (status == 1) {
                        // Response ready
                        // Display the successful result
                        Snackbar.make(binding.root, Utilities.getLocalizedString(this@MainActivity, R.string.flirts_sent), Snackbar.LENGTH_SHORT).show()
                    }
                }
            })
    }

    override fun updateFavorite(vFaved: Boolean, memberId: Int, username: String, selectedPosition: Int, purgeOldest: Boolean) {
        updateViewLog(memberId)

        val resource = "users/favorites/" + memberId
        VolleyCache.enableSkip(-1)
        // Setting the favorite is a POST whose body carries purgeOldest. Removing it is a DELETE
        // with no body.
        if (vFaved) {
            var postBody: JSONObject
            postBody = JSONObject()
            postBody.put("purgeOldest", purgeOldest)

            VolleyRestClient.performRestCall(
                this,
                VolleyRestClient.RequestMethod.POST,
                resource,
                postBody,
                false,
                true,
                object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Response ready
                            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            // The fragment is checked when the response arrives, not when the
                            // request was sent. If the user has left the grid by then, neither the
                            // stored list nor the view is updated.
                            if (fragment is EventsGuestsGridFrag) {
                                // Store the vFaved in the status stats array, otherwise its overwritten when loading the next page.
                                citizensStatsArray[selectedPosition].vFaved = vFaved
                                // Update the vFaved
                                fragment.updateVFaved(vFaved, selectedPosition)
                            } else if (fragment is SearchFragContainer) {
                                // Update the vFaved
                                fragment.updateVFaved(vFaved, selectedPosition)
                            }
                        }
                    }
                })
        } else {
            VolleyRestClient.performRestCall(
                this,
                VolleyRestClient.RequestMethod.DELETE,
                resource,
                null,
                false,
                true,
                object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Response ready
                            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            if (fragment is EventsGuestsGridFrag) {
                                // Store the vFaved in the status stats array, otherwise its overwritten when loading the next page.
                                citizensStatsArray[selectedPosition].vFaved = vFaved
                                // Update the vFaved
                                fragment.updateVFaved(vFaved, selectedPosition)
                            } else if (fragment is SearchFragContainer) {
                                // Update the vFaved
                                fragment.updateVFaved(vFaved, selectedPosition)
                            }
                        } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                            // Limit reached
                            var limitTypeId: Int
                            try {
                                // A missing "type" falls back to the favorites limit type. A
                                // missing "count", "limit" or "upgrade" falls back to 0.
                                limitTypeId = jsonObject.getInt("type")
                            } catch (e: JSONException) {
                                limitTypeId = Globals.LIMIT_REACHED_TYPE.FAVS
                            }
                            var currentCount: Int
                            try {
                                currentCount = jsonObject.getInt("count")
                            } catch (e: JSONException) {
                                currentCount = 0
                            }
                            var maxAllowedDb = 0
                            try {
                                maxAllowedDb = jsonObject.getInt("limit")

                            } catch (e: JSONException) {
                            }
                            var upgradeToLevel = 0
                            try {
                                upgradeToLevel = jsonObject.getInt("upgrade")
                            } catch (e: JSONException) {
                            }
                            Utilities.displayLimitReachedAlert(this@MainActivity, limitTypeId, 1, currentCount, maxAllowedDb,
                                upgradeToLevel, username,
                                object : LimitReachedResponseHandler() {
                                    // This sends a new request with purgeOldest set to true. If
                                    // the server answers with the limit status again, the alert
                                    // can appear again.
                                    override fun onPurgeOldest() {
                                        // Retry, dropping the oldest favorite
                                        updateFavorite(vFaved, memberId, username, selectedPosition, true)
                                    }
                                }
                            )
                        }
                    }
                })
        }
    }

    override fun updateKey(vKey: Boolean, memberId: Int, username: String, selectedPosition: Int, purgeOldest: Boolean) {
        updateViewLog(memberId)
        val resource = "users/keys/" + memberId
        VolleyCache.enableSkip(-1)
        // Setting the key is a POST whose body carries purgeOldest. Removing it is a DELETE with
        // no body.
        if (vKey) {
            var postBody: JSONObject
            postBody = JSONObject()
            postBody.put("purgeOldest", purgeOldest)

            VolleyRestClient.performRestCall(
                this, VolleyRestClient.RequestMethod.POST, resource,
                postBody, false, true,
                object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonObject: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Response ready
                            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            // The guests grid also writes the new value into citizensStatsArray,
                            // so the next loaded page does not overwrite it. The search container
                            // only updates its view.
                            if (fragment is EventsGuestsGridFrag) {
                                // Store the vKey in the status stats array, otherwise its overwritten when loading the next page.
                                citizensStatsArray[selectedPosition].vKey = vKey
                                // Update the vKey
                                fragment.updateVKey(vKey, selectedPosition)
                            } else if (fragment is SearchFragContainer) {
                                // Update the vKey
                                fragment.updateVKey(vKey, selectedPosition)
                            }
                        } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                            // Limit reached
                            var limitTypeId: Int
                            // A missing "type" falls back to the keys limit type. The other fields
                            // default to 0 as in updateFavorite.
                            try {
                                limitTypeId = jsonObject.getInt("type")
                            } catch (e: JSONException) {
                                limitTypeId = Globals.LIMIT_REACHED_TYPE.KEYS
                            }
                            var currentCount: Int
                            try {
                                currentCount = jsonObject.getInt("count")
                            } catch (e: JSONException) {
                                currentCount = 0
                            }
                            var maxAllowedDb = 0
                            try {
                                maxAllowedDb = jsonObject.getInt("limit")
                            } catch (e: JSONException) {
                            }
                            var upgradeToLevel = 0
                            try {
                                upgradeToLevel = jsonObject.getInt("upgrade")
                            } catch (e: JSONException) {
                            }
                            Utilities.displayLimitReachedAlert(
                                this@MainActivity,
                                limitTypeId,
                                1,
                                currentCount,
                                maxAllowedDb,
                                upgradeToLevel,
                                username,
                                object : LimitReachedResponseHandler() {
                                    // This sends a new request with purgeOldest set to true. It
                                    // can bring up the alert again if the limit is still reached.
                                    override fun onPurgeOldest() {
                                        // Retry, dropping the oldest key
                                        updateKey(vKey, memberId, username, selectedPosition, true)
                                    }
                                }
                            )
                        }
                    }
                })
        } else {
            VolleyRestClient.performRestCall(
                this,
                VolleyRestClient.RequestMethod.DELETE,
                resource,
                null,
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
                        if (status == 1) {
                            // Response ready
                            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            if (fragment is EventsGuestsGridFrag) {
                                // Store the vKey in the status stats array, otherwise its overwritten when loading the next page.
                                citizensStatsArray[selectedPosition].vKey = vKey
                                // Update the vKey
                                fragment.updateVKey(vKey, selectedPosition)
                            } else if (fragment is SearchFragContainer) {
                                // Update the vKey
                                fragment.updateVKey(vKey, selectedPosition)
                            }
                        }
                    }
                })
        }
    }

    override val fabBottomMargin: Int
        get() = Utilities.dpToPx(24)
}

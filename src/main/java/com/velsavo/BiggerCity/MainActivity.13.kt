package com.velsavo.BiggerCity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.databinding.ActivityMainBinding
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesFrag
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.icelink.ICallFragment
import com.velsavo.BiggerCity.icelink.ICallHistoryFragment
import com.velsavo.BiggerCity.login.ILoginFragment
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.navigation.MainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.LikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.video.IVideoFragContainer
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener,
    IProfilePhotosFragment, IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper,
    IMainNavigationFragment, IProfileFragContainer, ISendLocationListener,
    IUpgradeMembershipFragment, IReportFragment, IBuzzListener, ReactionView.IReactionListener,
    EventsDetailFrag.IEventsDetailFragListener, EventsGuestsGridFrag.IEventGuestsFragListener,
    IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate,
    IUpdateProfileFragContainer,
    IEventModuleFragContainer, IEventsFragContainer, ICallHistoryFragment, ISettingsFragment,
    IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer, IAboutFragment,
    IPollsFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment,
    IFeatureBidFragment, IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment,
    IEnoteGroupSettings {

    private var _binding: ActivityMainBinding? = null
    private lateinit var auth: Authentication
    private var displayNotificationSettings: Boolean = false
    private var enotesFrag: EnotesFrag? = null
    private var pushJson: JSONObject? = null
    private var dataType = ""
    private var citizensStatsArray: ArrayList<ProfileStatsModel>? = null

    fun handlePushIntent(intent: Intent) {
        val extras = intent.extras

        // This is evaluated before the extras check, so an intent without extras still sets it.
        displayNotificationSettings =
            intent.categories?.contains(Intent.CATEGORY_NOTIFICATION_PREFERENCES) ?: false

        if (extras == null) return

        dataType = extras.getString("dataType") ?: ""
        if (dataType.contentEquals("websync")) { //Websock payload
            if (extras.containsKey("websyncPayload")) {
                try {
                    // A malformed or missing payload throws JSONException and the websync message
                    // is dropped.
                    val jsonPayload = JSONObject(extras.getString("websyncPayload") ?: "")
                    processWebsyncMessage(jsonPayload)
                } catch (e: JSONException) {
                    null
                }
            }
        } else if (dataType.contentEquals("groupchat")) {
            try {
                dataType = "groupchat"
                val jsonMessage = JSONObject(extras.getString("message") ?: "")
                val pushPayloadJson = JSONObject()
                // The message is wrapped under "payload" because handlePushNotification reads that
                // key first.
                pushPayloadJson.put("payload", jsonMessage)
                handlePushNotification(pushPayloadJson, dataType)
            } catch (e: JSONException) {
                null
            }
        } else if (dataType.contentEquals("reaction")) {
            try {
                dataType = "reaction"
                val jsonMessage = JSONObject(extras.getString("message") ?: "")
                val pushPayloadJson = JSONObject()
                pushPayloadJson.put("payload", jsonMessage)
                handlePushNotification(pushPayloadJson, dataType)
            } catch (e: JSONException) {
                null
            }
        } else if (dataType.contentEquals("enote")) {
            // extras is non-null here because of the early return above. An absent "enote" value
            // parses "" and throws, leaving an empty object.
            pushJson = try {
                JSONObject(intent.extras!!.getString("enote", ""))
            } catch (e: JSONException) {
                JSONObject()
            }
        }
    }

    private fun handlePushNotification(payload: JSONObject?, dataType:String) {
        val payloadJson = try {
            payload?.getJSONObject("payload") ?: JSONObject()
        } catch (e: JSONException) {
            JSONObject()
        }
        var enoteItem = EnoteThreadItem()
        var enotesItem = EnoteItem()
        var newMessage = false
        val mainFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        var newReaction = false

        if (payload != null) {
            // Reactions carry their data under "payload", messages under "message"
            val messageJson = if (dataType == "reaction") {
                try {
                    payloadJson.getJSONObject("payload")
                } catch (e: JSONException) {
                    JSONObject()
                }
            } else {
                try {
                    payloadJson.getJSONObject("message")
                } catch (e: JSONException) {
                    JSONObject()
                }
            }

            if (dataType == "reaction"){
                // For reactions the item id serves as both message id and enote id.
                enoteItem.enoteMsgId = try {
                    messageJson.getInt("itemId")
                } catch (e: JSONException) {
                    0
                }
                enoteItem.enoteId = enoteItem.enoteMsgId
                enoteItem.reactItemType = try {
                    messageJson.getInt("itemType")
                } catch (e: JSONException) {
                    0
                }
                enoteItem.reactTypes = try {
                    messageJson.getString("reactTypes")
                } catch (e: JSONException) {
                    ""
                }
                enoteItem.reactTotal = try {
                    messageJson.getInt("reactTotal")
                } catch (e: JSONException) {
                    0
                }
                // Reactions are always filed under "inbox", so they only reach an open thread
                // whose folder is "inbox".
                enoteItem.folder = "inbox"

                val reactInitiatorId = try {
                    messageJson.getInt("memberId")
                } catch (e: JSONException) {
                    0
                }
                // This is true only when the current member started the reaction. If "memberId" is
                // missing, the initiator is 0, so this is false unless auth.memberId is also 0.
                newReaction = auth.memberId == reactInitiatorId

                try {
                    // If "withMemberId" is missing, the cached thread page is not deleted and the
                    // reaction is otherwise still processed.
                    val reactReceiverId = messageJson.getInt("withMemberId")

                    //Delete cached thread page so that it reflects the new reaction
                    BcDatabaseHelper(
                        this, CoroutineScope(Dispatchers.IO)
                    ).deleteCachedPage(memberId, reactReceiverId)
                } catch (e: JSONException) {
                    //Do nothing
                }
            } else {
                enoteItem.storeData(messageJson)
                // Non-reaction items are tagged with the current member and status 1 regardless of
                // the payload.
                enoteItem.memberId = auth.memberId
                enoteItem.statusId = 1
            }

            // Push handling proceeds unless the event module container reports that it is already
            // showing this group chat item. A reaction started by the current member always
            // proceeds, even when that chat is displayed.
            if (mainFrag !is EventModuleFragContainer || !mainFrag.isGroupChatDisplayed(enoteItem, dataType) || newReaction) {
                //is the new message for a valid group chat or regular chat thread
                //Is the new message for the current folder
                if (mainFrag is EnotesThreadFrag
                    && ((mainFrag.groupChat && enoteItem.groupId == mainFrag.groupId) || enoteItem.frMemberId == mainFrag.enoteItem.memberId.toInt() || enoteItem.reactItemType == 7)
                    && enoteItem.folder.contentEquals(mainFrag.enoteItem.folder)
                ) {
                    if (dataType == "reaction" && enoteItem.reactItemType == 7) {
                        mainFrag.processReaction(enoteItem)
                    }else{
                        // add returns true only for an item the thread accepts as new. Only then
                        // is typing cleared and a read receipt sent, and only then does the sound
                        // and vibration branch below run.
                        newMessage = mainFrag.add(enoteItem)

                        if (newMessage) {
                            mainFrag.updateTyping(false)
                            mainFrag.sendReadReceipt()
                        }

                        if (mainFrag.actionBarView != null) {
                            val vOnlineStatus =
                                mainFrag.actionBarView?.findViewById<View>(R.id.vOnlineStatus)
                            // 4 = online, 3 = recently online
                            when (enoteItem.frOnlineStatusId) {
                                4 -> {
                                    vOnlineStatus?.setBackgroundResource(R.drawable.online_circle)
                                    vOnlineStatus?.visibility = View.VISIBLE
                                }

                                3 -> {
                                    vOnlineStatus?.setBackgroundResource(R.drawable.online_recent)
                                    vOnlineStatus?.visibility = View.VISIBLE
                                }

                                else -> vOnlineStatus?.visibility = View.GONE
                            }
                        }
                    }
                }
                else if (enoteItem.groupId > 0) {
                    if (auth.eventModule > 0){
                        if (auth.displayMarketingModule()){
                            // emCount moves from 0 to 1 once, so the event home button is
                            // refreshed on the first qualifying group message only. Later messages
                            // skip it until emCount is reset elsewhere.
                            if (auth.emCount == 0){
                                auth.emCount = 1
                                if (supportFragmentManager.findFragmentById(R.id.mainFragHook) is MainNavigationFragment){
                                    updateEventHomeButton()
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only direct chats update the enotes list. Group chats (groupId > 0) and all reactions
        // skip this block.
        if (enoteItem.groupId <= 0) {
            if (dataType != "reaction") {
                enotesItem.memberId = enoteItem.frMemberId.toString()
                enotesItem.username = enoteItem.frUsername
                enotesItem.indexPhoto = enoteItem.frIndexPhoto
                enotesItem.statusId = 1
                enotesItem.folder = enoteItem.folder
                enotesItem.lastEnoteId = enoteItem.enoteId
                enotesItem.lastMsgType = enoteItem.msgType
                enotesItem.onlineStatusId = enoteItem.frOnlineStatusId

                val threadJson = try {
                    payloadJson.getJSONObject("thread")
                } catch (_: JSONException) {
                    JSONObject()
                }

                enotesItem.lastSubDate = try {
                    threadJson.getString("lastSubDate")
                } catch (e: JSONException) {
                    ""
                }
                enotesItem.lastSubject = try {
                    threadJson.getString("lastSubject")
                } catch (e: JSONException) {
                    ""
                }

                enotesItem.regAge = try {
                    threadJson.getInt("regAge")
                } catch (e: JSONException) {
                    0
                }
                enotesItem.memLevel = try {
                    threadJson.getInt("memLevel")
                } catch (e: JSONException) {
                    0
                }

                if (newMessage) {
                    enotesItem.lastMsgStatus = 1

                    val effects = auth.effects
                    // 1 means sound only, 2 vibration only, 3 both. The sound plays only when an
                    // enote thread is the main fragment.
                    when (effects) {
                        1, 3 -> if (mainFrag is EnotesThreadFrag) mainFrag.playReceive()
                        else -> null
                    }

                    if (effects == 2 || effects == 3) {
                        val vibrator: Vibrator
                        // VibratorManager exists from API 31, and VibrationEffect from API 26.
                        // Older devices fall back to the deprecated calls with the same 250 ms
                        // pulse.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val vibratorManager =
                                this.getSystemService(
                                    Context.VIBRATOR_MANAGER_SERVICE
                                ) as VibratorManager
                            vibrator = vibratorManager.defaultVibrator
                        } else {
                            @Suppress("DEPRECATION")
                            vibrator = this.getSystemService(
                                Context.VIBRATOR_SERVICE
                            ) as Vibrator
                        }
                        if (vibrator.hasVibrator()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        250,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(250)
                            }
                        }
                    }
                }
                else if (enotesFrag == null || enotesFrag!!.adapter == null || !enotesFrag!!.adapter!!.isEnoteIdPresent(
                        enotesItem.lastEnoteId
                    )
                ) {
                    if (mainFrag is EnotesThreadFrag) {
                        mainFrag.playNotificationSound()
                    }

                    enotesItem.lastMsgStatus = try {
                        threadJson.getInt("lastMsgStatus")
                    } catch (e: JSONException) {
                        0
                    }

                    if (payload != null) {
                        // Without "badgeCount", the count is one more than the current badge, e.g.
                        // 4 becomes 5. The other counters are passed through unchanged.
                        val newBadgeCount = try {
                            payload.getInt("badgeCount")
                        } catch (e: JSONException) {
                            auth.badgeCount + 1
                        }
                        auth.newEnotes = newBadgeCount

                        // This runs after newEnotes holds the new count.
                        if (enotesFrag != null) enotesFrag!!.setTabTitles()

                        auth.setBadgeCount(
                            newBadgeCount, auth.newFlirts,
                            auth.newNotifications, auth.newVisits
                        )
                    }
                }

                // This runs for every non-reaction direct message, whether or not it was new to
                // the open thread.
                enotesFrag?.updateList(enotesItem)
            }
        }
        // This always runs, including for reactions, group chats and a null payload.
        NotificationHelper.clearEnoteCitizens()
    }

    override fun updateBottomMargin(bottomMargin: Int) {
        // The margin is applied on the next layout pass rather than immediately. The listener
        // removes itself, so it runs once per call. Both _binding checks skip the work once the
        // binding is cleared.
        if (_binding != null){
            binding.mainFragHook.requestLayout()
            val observer = binding.mainFragHook.viewTreeObserver
            observer?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (_binding != null) {
                        // This cast throws ClassCastException unless mainFragHook's parent is a
                        // RelativeLayout.
                        val params = binding.mainFragHook.layoutParams as RelativeLayout.LayoutParams
                        params.bottomMargin = bottomMargin
                        binding.mainFragHook.layoutParams = params
                        binding.mainFragHook.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
    }

    override fun displayLikes(
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        selectedCitizen: CitizensThumbsModel, position: Int
    ) {
        // These fields are set before show, so the dialog has them when it is created.
        val likesFragment = LikesFragment()
        likesFragment.citizensStatsArray = citizensStatsArray
        likesFragment.selectedCitizen = selectedCitizen
        likesFragment.position = position
        likesFragment.show(supportFragmentManager,"LikesFragment")
    }

    override fun likesDialogClosing() {
        val mainFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        // The close event is forwarded only when the main navigation fragment is current.
        // Otherwise it is ignored.
        if (mainFrag is MainNavigationFragment) mainFrag.likesDialogClosing()
    }

}

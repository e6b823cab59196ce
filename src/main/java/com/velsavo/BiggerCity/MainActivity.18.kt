package com.velsavo.BiggerCity

import androidx.appcompat.app.AppCompatActivity
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.BroadcastFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.broadcast.MessageBlastStatusModel
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.FeatureBidFragment
import com.velsavo.BiggerCity.coins.GiftItemModel
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.coins.PurchaseCoinsFragment
import com.velsavo.BiggerCity.coins.SendGiftFragment
import com.velsavo.BiggerCity.coins.WalletFragment
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventEditModel
import com.velsavo.BiggerCity.events.EventPublishFragment
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsFragContainer
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.icelink.CallHistoryFragment
import com.velsavo.BiggerCity.icelink.ICallFragment
import com.velsavo.BiggerCity.icelink.ICallHistoryFragment
import com.velsavo.BiggerCity.login.ILoginFragment
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.navigation.MainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.polls.PollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.settings.SettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.video.IVideoFragContainer

class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener,
        IProfilePhotosFragment,
        IVideoFragContainer, ICallFragment,
        NotificationHelper.INotificationHelper, IMainNavigationFragment,
        IProfileFragContainer, ISendLocationListener, IUpgradeMembershipFragment,
        IReportFragment, IBuzzListener, ReactionView.IReactionListener,
        EventsDetailFrag.IEventsDetailFragListener,
        EventsGuestsGridFrag.IEventGuestsFragListener,
        IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener, ISearchFragContainer,
        EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate,
        IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer,
        ICallHistoryFragment, ISettingsFragment, IHelpFragment, IContactSupportFragment,
        ITermsPoliciesFragContainer, IAboutFragment, IPollsFragment, IWalletFragment,
        ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment,
        IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment,
        IEnoteGroupSettings {

    /**
     * Holds the last origin passed to openPurchaseCoins; 0 until the first call.
     */
    private var purchaseCoinsOrigin = 0
    /**
     * Must be set before openHelp runs, or reading instanceId throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var auth: Authentication


    override fun openEvents() {
        // Every opener uses add, not replace, so the fragment below stays attached under the new
        // one. The top-of-hook check stops the same screen from being stacked twice; the back
        // stack name matches the class name.
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is EventsFragContainer){
            val eventsFragContainer = EventsFragContainer()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, eventsFragContainer)
                    .addToBackStack("EventsFragContainer").commit()
        }
    }

    override fun openCallHistory() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is CallHistoryFragment){
            val callHistoryFragment = CallHistoryFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, callHistoryFragment)
                    .addToBackStack("CallHistoryFragment").commit()
        }
    }

    override fun openSettings(displayNotificationSettings: Boolean) {
        val openedMainFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        // If settings is already on top, it is only told to show its options when notification
        // settings were asked for. A false flag does nothing there.
        if (openedMainFrag !is SettingsFragment){
            val settingsFragment = SettingsFragment()
            settingsFragment.displayNotificationSettings = displayNotificationSettings
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, settingsFragment)
                    .addToBackStack("SettingsFragment").commit()
        } else if (displayNotificationSettings){
            (openedMainFrag as SettingsFragment).displayOptions()
        }
    }

    override fun openHelp(url: String) {
        val openedMainFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if (openedMainFrag !is HelpFragment) {
            val helpFragment = HelpFragment()

            // A stored id shorter than 36 characters gets a new one from setInstanceId() before it
            // goes into the query string.
            if (auth.instanceId.length < 36) {
                auth.setInstanceId()
            }

            // A URL with "#" is passed as is, because "?did=" added after the fragment would end
            // up inside the fragment. Otherwise the instance id is added as the first query
            // parameter, so the URL is expected to have no query of its own.
            if (url.contains("#")){
                helpFragment.url = url
            } else {
                helpFragment.url = "$url?did=${auth.instanceId}"
            }

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, helpFragment)
                    .addToBackStack("HelpFragment").commit()
        } else {
            openedMainFrag.url = url
            openedMainFrag.refreshScreen()
        }
    }

    override fun openContact(feedback: Boolean) {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is ContactSupportFragment){
            val contactSupportFragment = ContactSupportFragment()
            contactSupportFragment.feedback = feedback

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, contactSupportFragment)
                    .addToBackStack("ContactSupportFragment").commit()
        }
    }

    private var messageBlastStatusModel : MessageBlastStatusModel? = null

    /**
     * A new model is stored and filled with copyData, not the caller's object. It stays in
     * messageBlastStatusModel until displayMessageBroadcast reads and clears it.
     */
    override fun openGuidelines(messageBlastStatusModel: MessageBlastStatusModel, url: String?) {
        val copiedModel = MessageBlastStatusModel()
        this.messageBlastStatusModel = copiedModel
        copiedModel.copyData(messageBlastStatusModel)

        openTerms(url, "", "")
    }

    private var eventEditModel : EventEditModel? = null

    /**
     * The event model is held in eventEditModel until displayPublishEvent clears it.
     */
    fun openGuidelines(eventEditModel: EventEditModel, url: String?) {
        val copiedModel = EventEditModel()
        this.eventEditModel = copiedModel
        copiedModel.copyData(eventEditModel)

        openTerms(url, "", "")
    }

    override fun openTerms() {
        openTerms(null, "", "")
    }

    /**
     * Every caller in this class passes an empty tab and subSection; only guidelinesUrl changes
     * between callers.
     */
    private fun openTerms(guidelinesUrl: String? = null, tab: String = "",
                          subSection: String = "") {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is TermsPoliciesFragContainer){
            val container = TermsPoliciesFragContainer()
            container.guidelinesUrl = guidelinesUrl
            container.tab = tab
            container.subSection = subSection

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            // An IllegalStateException from commit is dropped, so the terms container is simply
            // not shown and the caller is not told.
            try {
                transaction.add(R.id.mainFragHook, container)
                        .addToBackStack("TermsPoliciesFragContainer").commit()
            } catch (e: IllegalStateException){}
        }
    }

    override fun openAbout() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is AboutFragment){
            val aboutFragment = AboutFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, aboutFragment)
                    .addToBackStack("AboutFragment").commit()
        }
    }

    override fun openPolls() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is PollsFragment){
            val pollsFragment = PollsFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, pollsFragment)
                    .addToBackStack("PollsFragment").commit()
        }
    }

    override fun openWallet() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is WalletFragment){
            val walletFragment = WalletFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, walletFragment)
                    .addToBackStack("WalletFragment").commit()
        }
    }

    private var giftProfileStats : ProfileStatsModel? = null

    /**
     * The gift dialog is shown with no duplicate check, unlike the screens added to mainFragHook.
     */
    override fun openSendGift(profileStats: ProfileStatsModel) {
        giftProfileStats = profileStats

        val sendGiftFrag = SendGiftFragment.newInstance(profileStats)
        sendGiftFrag.show(supportFragmentManager, "SendGiftFragment")
    }

    private var giftSending : GiftItemModel? = null

    /**
     * eventEditModel is cleared after its data goes to the dialog, so a stored guidelines model is
     * used once at most.
     */
    fun displayPublishEvent(eventEditModel: EventEditModel) {
        val eventPublish = EventPublishFragment()
        eventPublish.eventEditModel.copyData(eventEditModel)
        this.eventEditModel = null
        eventPublish.show(supportFragmentManager, "EventPublishFragment")
    }

    override fun eventUpdated() {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if (fragment is EventsFragContainer){
            fragment.eventUpdated()
        }
    }

    /**
     * popBackStackImmediate with flag 0 pops every entry above the one named
     * "MainNavigationFragment" and keeps that entry. If no entry has that name, nothing is popped.
     */
    fun displayMainNavFragImmediate() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is MainNavigationFragment){
            supportFragmentManager.popBackStackImmediate("MainNavigationFragment", 0)
        }
    }

    /**
     * With no stored blast model the dialog opens with its default data. The stored model is
     * always cleared, so it is used only once.
     */
    fun displayMessageBroadcast() {
        val broadcastFragment = BroadcastFragment()

        messageBlastStatusModel?.let {
            broadcastFragment.messageBlastStatusData.copyData(it)
        }

        messageBlastStatusModel = null

        broadcastFragment.show(supportFragmentManager, "BroadcastFragment")
    }

    /**
     * The pending gift is cleared first. Only the fragment on top of mainFragHook is told about
     * the gift; any other screen gets no callback.
     */
    override fun giftSent() {
        giftSending = null

        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if (fragment is ProfileFragContainer) {
            fragment.giftSent()
        } else if (fragment is MainNavigationFragment){
            fragment.giftSent()
        } else if (fragment is EnotesThreadFrag) {
            fragment.syncMessages(false)
        }
    }

    /**
     * The origin is saved even when PurchaseCoinsFragment is already on top, so a repeat call only
     * changes which origin is remembered.
     */
    override fun openPurchaseCoins(purchaseCoinsOrigin: Int) {
        this.purchaseCoinsOrigin = purchaseCoinsOrigin

        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is PurchaseCoinsFragment){
            val purchaseCoins = PurchaseCoinsFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, purchaseCoins)
                    .addToBackStack("PurchaseCoinsFragment").commit()
        }
    }

    /**
     * The pending gift, which may be null, is saved before the shared overload runs. A null gift
     * therefore clears any earlier pending gift.
     */
    override fun openPurchaseCoins(giftSending : GiftItemModel?,
                                   purchaseCoinsOrigin: Int) {
        this.giftSending = giftSending
        openPurchaseCoins(purchaseCoinsOrigin)
    }

    /**
     * The blast model is saved as a fresh copy so displayMessageBroadcast can reuse it after coins
     * are bought.
     */
    override fun openPurchaseCoins(messageBlastStatusModel: MessageBlastStatusModel,
                                   purchaseCoinsOrigin: Int) {
        val copiedModel = MessageBlastStatusModel()
        this.messageBlastStatusModel = copiedModel
        copiedModel.copyData(messageBlastStatusModel)

        openPurchaseCoins(purchaseCoinsOrigin)
    }

    fun openFeatureBid() {
        val featureBid = FeatureBidFragment()
        featureBid.show(supportFragmentManager, "FeatureBidFragment")
    }
}

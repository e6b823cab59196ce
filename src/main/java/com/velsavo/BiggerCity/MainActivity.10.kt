package com.velsavo.BiggerCity

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.broadcast.MessageBlastStatusModel
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.GiftItemModel
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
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
import com.velsavo.BiggerCity.profiles.ProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragmentUpsideDown
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.UpdateProfileFragContainer
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.sqlite.ViewLogModel
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

open class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener, IProfilePhotosFragment, IVideoFragContainer,
    ICallFragment, NotificationHelper.INotificationHelper, IMainNavigationFragment, IProfileFragContainer, ISendLocationListener,
    IUpgradeMembershipFragment, IReportFragment, IBuzzListener, ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener, ISearchFragContainer,
    EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate, IUpdateProfileFragContainer, IEventModuleFragContainer,
    IEventsFragContainer, ICallHistoryFragment, ISettingsFragment, IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer,
    IAboutFragment, IPollsFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment,
    IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {
    private lateinit var auth: Authentication

    private var messageBlastStatusModel: MessageBlastStatusModel? = null
    private var purchaseCoinsOrigin = 0

    /**
     * eventName and eventPhoto are set only in viewEvent; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var eventName: String
    lateinit var eventPhoto: String
    @JvmField
    var eventId: Int = 0

    fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int,
                     selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean,
                     photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?,
                     profilePreview: Boolean, dsc: Boolean, eventModuleId: Int) {
        // From API 34 (UPSIDE_DOWN_CAKE) the ProfilePhotosFragmentUpsideDown subclass is used;
        // every setter below applies to either type.
        val profilePhotosFragment: ProfilePhotosFragment =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ProfilePhotosFragmentUpsideDown() else ProfilePhotosFragment()
        profilePhotosFragment.photoType = photoType
        profilePhotosFragment.filename = indexFileName
        profilePhotosFragment.memberId = memberId
        profilePhotosFragment.selectedIndex = selectedPosition
        profilePhotosFragment.displayThumbs = displayThumbs
        profilePhotosFragment.photoUpdated = photoUpdated
        profilePhotosFragment.profilePreview = profilePreview
        profilePhotosFragment.dsc = dsc
        profilePhotosFragment.moduleId = eventModuleId
        profilePhotosFragment.photoArray = photoArray
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        // commit() throws IllegalStateException once the activity state is saved; the exception is
        // swallowed, so the photo viewer is simply not shown then.
        try {
            fragmentTransaction.add(R.id.mainFragHook, profilePhotosFragment)
                .addToBackStack("ProfilePhotosFragment").commit()
        } catch (e: IllegalStateException) {}
    }

    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int,
                              selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean,
                              photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?,
                              profilePreview: Boolean, dsc: Boolean) {
        // Callers without an event module get moduleId 0.
        displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated,
            photoArray, mediaReactionModel, profilePreview, dsc, 0)
    }

    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int,
                              displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>,
                              mediaReactionModel: MediaReactionModel?, dsc: Boolean) {
        // This overload always opens a normal view, never a profile preview.
        displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated,
            photoArray, mediaReactionModel, false, dsc)
    }

    override fun viewForum(id: Int) {
        val url = "https://www.hubsite.example/community/forums/topic/$id"
        viewWebsite(url)
    }

    override fun viewForumPost(id: Int) {
        val url = "https://www.hubsite.example/community/forums/post/$id"
        viewWebsite(url)
    }

    /**
     * The survey id is not used; the polls screen opens as a whole.
     */
    override fun viewSurvey(id: Int) {
        openPolls()
    }

    override fun viewEvent(eventId: Int, eventName: String, eventPhoto: String) {
        this.eventId = eventId

        supportActionBar?.customView = null

        this.eventName = eventName
        this.eventPhoto = eventPhoto
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out
        )
        fragmentTransaction.add(R.id.mainFragHook, EventsDetailFrag())
            .addToBackStack("EventDetailsFrag").commit()
    }

    /**
     * The url is first rewritten to an app: form, then matched by the if/else chain in order. Only
     * the first match acts, and plain http(s) links are tried last.
     */
    fun displayUrl(url: String, origin: Int = 0, enoteMemberId: Int = 0, enoteMemLevel: Int = 0) {
        var url = url
        if(url.contains("/gifts/redeem")) {
            // The last path segment is kept, e.g. ".../gifts/redeem/AB12" becomes
            // "app:gifts-redeem:AB12".
            val arr = url.split("/").toTypedArray()
            if (arr.size > 1) url = "app:gifts-redeem:" + arr[arr.size - 1]
        }

        if(url.contains("/coins/wallet")) url = "app:coins-wallet"

        if (url == "app:upgrade") openUpgradeFragment()
        else if (url == "app:coins-purchase") openPurchaseCoins(null as GiftItemModel?, origin)
        else if(url.contains("app:profile-edit") || url == "https://www.hubsite.example/profile") openEditProfile(false, false)
        else if (url == "app:events") openEvents()
        else if(url.contains("app:profile:")) {
            // For example, "app:profile:123" splits into ["app", "profile", "123"], so the id is
            // arr[2]. An id that is missing or not numeric falls through to openEditProfile.
            val arr = url.split(":").toTypedArray()
            if (arr.size > 2) {
                val memberId = arr[2].toIntOrNull()
                memberId?.let {
                    val citizensThumbsModel = CitizensThumbsModel()
                    citizensThumbsModel.memberId = memberId
                    // The profile is flagged when it belongs to the enote partner (enoteMemberId).
                    displayProfile(ArrayList<ProfileStatsModel>(), citizensThumbsModel, 0, "", true,
                        memberId == enoteMemberId, false, 0)
                    // This return skips the openEditProfile fallback below.
                    return
                }
            }
            openEditProfile(false, false)
        }
        else if(url.contains("app:terms:")) {
            // For example, "app:terms:a:b" calls openTerms(null, "a", "b"); with one part the
            // second is ""; with none the default terms open.
            val arr = url.split(":").toTypedArray()
            if(arr.size > 3) openTerms(null, arr[2], arr[3])
            else if(arr.size > 2) openTerms(null, arr[2], "")
            else openTerms()
        }
        else if(url.startsWith("http", ignoreCase = true)) viewWebsite(url, enoteMemLevel)
    }

    fun viewWebsite(url: String, origin: Int, safeUrl: Boolean, memLevel: Int = 0) {
        // An origin of 0 keeps the earlier purchaseCoinsOrigin rather than clearing it.
        if(origin != 0) purchaseCoinsOrigin = origin
        val uri = Uri.parse(url)
        val host = uri.host ?: ""

        // Own sites open without the external-site disclaimer
        if(safeUrl || memLevel == 255 || host.equals("www.hubsite.example", ignoreCase = true) ||
                host.equals("hubsite.example", ignoreCase = true) || host.equals("www.desertmeet.example", ignoreCase = true) ||
                    host.equals("desertmeet.example", ignoreCase = true) || host.equals("www.partymeet.example", ignoreCase = true) ||
                    host.equals("partymeet.example", ignoreCase = true) || host.equals("www.seameet.example", ignoreCase = true) ||
                    host.equals("seameet.example", ignoreCase = true) ||
                    url.contains("https://kb-desk.example/servicedesk/customer/kb/view/", ignoreCase = true)) {
            // Among trusted hosts, only app, terms, help and knowledge-base pages open inside the
            // app. Other trusted pages go straight to an external viewer with no disclaimer.
            if(url.contains("hubsite.example/app/", ignoreCase = true) || url.contains("hubsite.example/terms/", ignoreCase = true) ||
                        url.contains("hubsite.example/help/", ignoreCase = true) ||
                        url.contains("https://kb-desk.example/servicedesk/customer/kb/view/", ignoreCase = true)) {

                val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

                // If a HelpFragment is already showing, it is reused and refreshed, so repeated
                // links do not stack copies on the back stack.
                if(fragment !is HelpFragment){
                    val helpFragment = HelpFragment()
                    helpFragment.url = url
                    val host = Uri.parse(url).host

                    if(host != null) helpFragment.title = host.replace("www.", "")

                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out
                    )
                    fragmentTransaction.add(R.id.mainFragHook, helpFragment)
                        .addToBackStack("HelpFragment").commit()
                } else {
                    fragment.url = url
                    fragment.refreshScreen()
                }
            } else {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        } else displayWebDialog(url)
    }

    fun viewWebsite(url: String, messageBlastStatusModel: MessageBlastStatusModel) {
        // A new instance filled by copyData is stored instead of the caller's reference. Origin 5
        // then becomes purchaseCoinsOrigin.
        this.messageBlastStatusModel = MessageBlastStatusModel()
        this.messageBlastStatusModel!!.copyData(messageBlastStatusModel)
        viewWebsite(url, 5, false, 0)
    }

    fun viewWebsite(url: String, memLevel: Int = 0) {
        viewWebsite(url, 0, false, memLevel)
    }

    private fun displayWebDialog(url: String) {
        val dialog = MaterialAlertDialogBuilder(this, R.style.BcpiDialog)

        var title = Uri.parse(url).host ?: ""
        title = title.replace("www.", "")
        val msg = Utilities.getLocalizedString(this, R.string.website_disclaimer)

        // The dialog cannot be dismissed by back or an outside tap. Only OK opens the link.
        dialog.setTitle(title).setMessage(msg).setCancelable(false)
            .setPositiveButton(Utilities.getLocalizedString(this, R.string.ok)) { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent) }
            .setNegativeButton(Utilities.getLocalizedString(this, R.string.cancel)) { _, _ -> }

        val alertDialog = dialog.create()
        alertDialog.show()
    }

    override fun onClosePhoto(photoUpdated: Boolean, profilePhotoChanged: Boolean, profilePhotoFilename: String, updatedMediaReactionModel: MediaReactionModel?) {
        try {
            // The photo fragment must be popped first, so findFragmentById returns the screen
            // beneath it to pass the result to.
            supportFragmentManager.popBackStackImmediate()
            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

            if(fragment is ProfileFragContainer)
                fragment.onClosePhoto(photoUpdated, profilePhotoChanged, profilePhotoFilename)
            else if(fragment is UpdateProfileFragContainer && (photoUpdated || profilePhotoChanged))
                fragment.updateMedia()
            else if(fragment is EventModuleFragContainer)
                fragment.onCloseMedia(updatedMediaReactionModel)
            else if(fragment is MainNavigationFragment)
                fragment.onClosePhoto(photoUpdated, profilePhotoChanged, profilePhotoFilename, updatedMediaReactionModel)
            else if(fragment is EnotesThreadFrag)
                fragment.appResumed()
        } catch (e: IllegalStateException) {}
    }

    fun updateViewLog(viewedMemberId: Int) {
        // Views of one's own profile are never logged, and nothing is logged unless auth.log is
        // exactly true, so null counts as off. auth must be initialised before this call.
        if(viewedMemberId != auth.memberId) {
            if (auth.log == true) {
                val db = BcDatabaseHelper(this, CoroutineScope(Dispatchers.Main))
                // The timestamp is in whole seconds, e.g. 1,700,000,000,123 ms is stored as
                // 1,700,000,000.
                db.updateViewLog(ViewLogModel(auth.memberId, System.currentTimeMillis() / 1000, viewedMemberId))
            }
        }
    }
}

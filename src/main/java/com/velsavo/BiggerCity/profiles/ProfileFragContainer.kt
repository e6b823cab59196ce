package com.velsavo.BiggerCity.profiles

// PLACEHOLDER (lead's branch only; replaced by the profiles helper's class)
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import org.json.JSONObject

class ProfileFragContainer : BaseFragment() {
    var initialPosition = 0
    var openedFromMessage = false
    var fragName = ""
    var trackView = false
    var citizensStatsArray = ArrayList<ProfileStatsModel>()
    var openedFrom = ""
    var previewMode = false
    var eventModuleId = 0
    var viewMemberId = 0
    var selectedPosition = 0
    var isBackButtonPresent = false
    var orientationChanged = false
    lateinit var iProfileFragContainer: IProfileFragContainer
    lateinit var auth: Authentication

    fun sendEnote(profile: ProfileStatsModel, position: Int) {}
    fun updateBlock(vBlocked: Boolean, memberId: Int, username: String, purgeOldest: Boolean) {}
    fun updateFavorite(vFaved: Boolean, memberId: Int, username: String, purgeOldest: Boolean) {}
    fun updateKey(vKey: Boolean, memberId: Int, username: String, purgeOldest: Boolean) {}
    fun startCall(callType: Int) {}
    fun openUpgradeFragment() {}
    fun onBackPressed() {}
    fun onBackStackChanged() {}
    fun resetDescLoaded() {}
    fun updateTitleOnReturn() {}
    fun onProfileUpdated(profile: Any?) {}
    fun onSendLocation(location: JSONObject?) {}
    fun updateReadReceipt(payload: JSONObject) {}
    fun updateTyping(payload: JSONObject?) {}
    fun displayEnoteNotification(payload: JSONObject?): Boolean = false
    fun onClosePhoto(photoUpdated: Boolean, profilePhotoChanged: Boolean, filename: String?) {}
    fun onCloseVideo(mediaChanged: Boolean) {}
    fun giftSent() {}
}

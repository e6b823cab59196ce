package com.velsavo.BiggerCity.enotes

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.PopupMenu
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.io.File
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
    MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener, IEnoteThreadAdapter,
    AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener,
    ReactionMessageView.IReactionMessageListener {
    /**
     * Fields are reset with the fragment instance. groupId stays -1 until set, and that value
     * would go into the group action path.
     */
    private var enoteItem = EnoteItem()
    private var citizenStatsArray = ArrayList<ProfileStatsModel>()
    internal var adapter: EnoteThreadAdapter? = null
    internal lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener
    /**
     * When true, the share popup uses the lock menus; the lock entry toggles it.
     */
    private var vKey = false
    /**
     * Updated from the "messages/ephoto" response; 0 when the response has no price.
     */
    internal var disappearingCost = 0
    private var groupId = -1
    private var photoFile: File? = null
    private var enotePhotoConfirmLayout: EnotePhotoConfirmLayout? = null
    /**
     * Launchers must be registered before the share popup can request permissions, or lateinit
     * access throws.
     */
    private lateinit var requestCameraPermissions: ActivityResultLauncher<Array<String>>
    private lateinit var requestGalleryPermissions: ActivityResultLauncher<Array<String>>
    private lateinit var requestLocationPermissions: ActivityResultLauncher<Array<String>>
    private lateinit var requestAudioPermissions: ActivityResultLauncher<Array<String>>

    /**
     * The action is posted to "groups/{groupId}/action" and its result goes to
     * GroupAdminActionResponseHandler.
     */
    override fun performGroupAdminAction(action: Int, message: EnoteThreadItem) {
        val jsonBody = JSONObject() //{"type":0, "targetId":0}
        jsonBody.put("type", action)
        // Actions 2, 3 and 4 target the sender of the message (frMemberId); every other action
        // targets the message itself (enoteId).
        if (action == 2 || action == 3 || action == 4) {
            jsonBody.put("targetId", message.frMemberId)
        } else jsonBody.put("targetId", message.enoteId)

        val restCall = "groups/$groupId/action"
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.POST, restCall, jsonBody, false, true,
            GroupAdminActionResponseHandler(action, this@EnotesThreadFrag, message)
        )
    }

    /**
     * Returns "" when there is no adapter or the adapter gives null; a null username is passed as
     * "".
     */
    fun getConversation(myUsername: String?): String {
        var conversations = ""
        if (adapter != null) {
            val conv = adapter!!.getConversation(myUsername ?: "")
            if (conv != null) conversations = conv
        }
        return conversations
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

        // Any exception from the dispatch below, including a null adapter, is recorded and logged,
        // and the click is dropped.
        try {

            // Items are told apart by runtime class; MyCheckInMessage clicks are ignored.
            if (adapter!!.getItem(position, 0) is EnoteThreadItem) {

                val messageItem = adapter!!.getItem(position, 0) as EnoteThreadItem

                if (messageItem.messageType == Msgbox.MSG_TYPE_PHOTO || messageItem.messageType == Msgbox.MSG_TYPE_TEMPLATE_PHOTO || messageItem.messageType == Msgbox.MSG_TYPE_PRIVATE_PHOTO) {
                    // A null or empty URL still opens the enlarged view, with "".
                    if (messageItem.photoUrl != null && messageItem.photoUrl != "") {
                        iEnoteThreadFragListener.displayEnlargedImage(messageItem.photoUrl, -1, true)
                    } else {
                        iEnoteThreadFragListener.displayEnlargedImage("", -1, true)
                    }
                } else if (messageItem.messageType == Msgbox.MSG_TYPE_GIFT) {
                    // Only gifts pass a member id; the other types pass -1.
                    iEnoteThreadFragListener.displayEnlargedImage(
                        messageItem.imgName,
                        messageItem.otherMemberId,
                        true
                    )
                } else if (messageItem.messageType == Msgbox.MSG_TYPE_SINGLE_REACTION) {
                    iEnoteThreadFragListener.displayEnlargedImage(
                        Utilities.getEmotionImage(context, messageItem.y.toByteArray()), -1, false
                    )
                }

            } else if (adapter!!.getItem(position, 0) is FileMessageItem) {

                val mFileMsg = adapter!!.getItem(position, 0) as FileMessageItem
                // An empty downloadPath means the file has not been fetched yet. The downloading
                // flag is set and the list redrawn before the request, so progress shows at once.
                if (mFileMsg.downloadPath == "") {
                    mFileMsg.setIsDownloading(true)
                    adapter!!.notifyDataSetChanged()
                    Utilities.displayInfoToast(
                        context,
                        Utilities.getLocalizedString(context, R.string.cit_downloading_file)
                    )
                    VolleyRestClient.getFile(
                        context,
                        mFileMsg.filePath,
                        object : VolleyFileResponseHandler() {
                            override fun onResponse(
                                statusCode: Int,
                                file: File?,
                                jsonObject: JSONObject?
                            ) {

                                // The flag is cleared on every outcome, including onError. Only
                                // statusCode 1 stores the path and adds the file to the gallery.
                                mFileMsg.setIsDownloading(false)
                                if (statusCode == 1) {
                                    // A status of 1 is taken to carry a non-null file.
                                    mFileMsg.downloadPath = file!!.path
                                    mFileMsg.downloadPathUri = file.toUri()
                                    adapter!!.setIsDownloaded()
                                    Utilities.addFileToGallery(context, file)
                                    adapter!!.notifyDataSetChanged()
                                }
                            }

                            override fun onError(errorMsg: String?) {
                                mFileMsg.setIsDownloading(false)
                            }
                        })


                } else {

                    val file = File(mFileMsg.getDownloadPath())

                    if (file != null) {
                        if (Intents.intentIsAvailable(
                                context,
                                MediaStore.ACTION_IMAGE_CAPTURE
                            ) || Intents.intentIsAvailable(
                                context,
                                Intent.ACTION_PICK
                            )
                        ) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            val uri =
                                MyCheckInFileProvider.getUriForFile(requireContext(), file)
                            // With no provider URI, the click does nothing.
                            if (uri != null) {
                                intent.setDataAndType(
                                    uri,
                                    requireContext().contentResolver.getType(uri)
                                )
                                // Lets the viewing app read the provider URI; without the flag it
                                // cannot open the file.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                startActivity(intent)
                            }
                        }
                    }
                }
            } else if (adapter!!.getItem(position, 0) is MyCheckin) {
                val mCheckinMsg = adapter!!.getItem(position, 0) as MyCheckin
                Utilities.logEvent(requireContext(), "checkIn_link", null)
                // replace() rewrites every occurrence of "city", not only the path segment:
                // "x/city/y" becomes "x/n/y", but any other "city" in the URL changes too.
                Utilities.launchUrl(
                    context,
                    mCheckinMsg.cityUrlNewName.replace("city", "n")
                )
            } else if (adapter!!.getItem(position, 0) is MyCheckInMessage) {
            } else if (adapter!!.getItem(position, 0) is Share) {
                if ((adapter!!.getItem(position, 0) as Share).descId >= 0) {
                    val model = adapter!!.getItem(position, 0)
                    model as Share
                    // Clears the current reprise for every Share with descId >= 0, even when
                    // nothing is shown afterwards.
                    IRepriseListener.clearReprise()
                    // Full-size display needs an attached activity, the reprise media type and a
                    // non-negative itemId.
                    if (activity != null && model.mediaType == Share.ENOTE_MSG_TYPE_REPRISE && model.itemId >= 0) {
                        IRepriseListener.setShareItemRepriseFullSize(
                            requireActivity(),
                            model.owner,
                            model.descId,
                            model.text, model.mediaUrl
                        )
                        IRepriseListener.displayFullSizeReprise()
                    }
                }
            }

        } catch (e: Exception) {
            Utilities.recordException(e)
            if (Global.LOG) Log.d(
                Global.TAG,
                "ERROR: Enotes Thread Item click: " + e.message
            )
        }
    }

    fun getPrivatePhoto() {
        // The picker opens only while no private photo is selected.
        if (adapter!!.pvtPhotoSelectedPos < 0) {
            val ft = childFragmentManager.beginTransaction()
            val prev =
                childFragmentManager.findFragmentByTag(Global.DIALOG_ENOTES_ALERT)
            // Removing any dialog already under the tag keeps two copies from stacking.
            if (prev != null) {
                ft.remove(prev)
            }

            var alertDF = EnotePhotoDialogFragment()

            // The target fragment is how the dialog reaches sendPrivatePhotos below.
            alertDF.setTargetFragment(this@EnotesThreadFrag, 0)
            alertDF.show(ft, Global.DIALOG_ENOTES_ALERT)
            ft.addToBackStack(null)

        }
    }

    override fun sendPrivatePhotos(photoString: String, selectedPhotos: ArrayList<ProfileMediaModel>) {
        // selectedPhotos is not used; only photoString is sent, with empty text.
        sendMessage("", photoString, 2, null)
    }

    val memberId: Int
        get() = iEnoteThreadFragListener.memberId

    private fun displayShareDialog() {

        // The keyboard is hidden and any recording stopped before the popup opens.
        // displaySendLocationFragment does the same.
        hideKeyboard()
        stopRecording()

        val authentication = Authentication(context)

        val popup = PopupMenu(context, binding.ivAdd, Gravity.END)

        // Group chats build the menu in code with ids 1000 to 1003, so the click listener below
        // matches both these numbers and the XML menu ids. Group chats offer no lock, unlock,
        // location or gift entries, and the album entry is dropped under camLock.
        if (getGroupChat()) {

            popup.menu.add(0, 1000, 0, Utilities.getLocalizedString(context, R.string.take_photo))

            if (!authentication.camLock) {
                popup.menu.add(
                    0,
                    1001,
                    1,
                    Utilities.getLocalizedString(context, R.string.choose_from_album)
                )
            }

            popup.menu.add(
                0,
                1002,
                2,
                Utilities.getLocalizedString(context, R.string.choose_from_profile)
            )
            popup.menu.add(0, 1003, 3, Utilities.getLocalizedString(context, R.string.send_audio))

        } else if (vKey) {
            if (authentication.displayMessageAudio) {
                if (authentication.camLock) popup.menuInflater.inflate(
                    R.menu.menu_enote_share_lock_camlock,
                    popup.menu
                )
                else popup.menuInflater.inflate(
                    R.menu.menu_enote_share_lock,
                    popup.menu
                )
            } else {
                if (authentication.camLock) popup.menuInflater.inflate(
                    R.menu.menu_enote_share_lock_camlock_noaudio,
                    popup.menu
                )
                else popup.menuInflater.inflate(R.menu.menu_enote_share_lock_noaudio, popup.menu)
            }
        } else {
            if (authentication.displayMessageAudio) {
                if (authentication.camLock) popup.menuInflater.inflate(
                    R.menu.menu_enote_share_unlock_camlock,
                    popup.menu
                )
                else popup.menuInflater.inflate(R.menu.menu_enote_share_unlock, popup.menu)
            } else {
                if (authentication.camLock) popup.menuInflater.inflate(
                    R.menu.menu_enote_share_unlock_camlock_noaudio,
                    popup.menu
                )
                else popup.menuInflater.inflate(R.menu.menu_enote_share_unlock_noaudio, popup.menu)
            }
        }

        popup.setOnMenuItemClickListener { item ->
            val itemId = item.itemId
            if (itemId == R.id.menuTake || itemId == 1000) {
                // Storage permission only counts below API 29; the camera permission is always
                // required. A rationale alert replaces the request when either permission warrants
                // one.
                if ((ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < 29) || ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < 29) || shouldShowRequestPermissionRationale(
                            Manifest.permission.CAMERA
                        )
                    ) {
                        if (activity != null) Utilities.displayPermissionAlert(
                            activity,
                            Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc)
                        )
                    } else {
                        requestCameraPermissions.launch(arrayOf(Manifest.permission.CAMERA))
                    }
                } else {
                    getPhoto(CAMERA_IMAGE_REQUEST)
                }
                // The camera branch returns explicitly; every other branch falls through to the
                // trailing true, so each click counts as handled.
                return@setOnMenuItemClickListener true
            } else if (itemId == R.id.menuAlbum || itemId == 1001) {
                // From API 29 the gallery is opened without asking for storage permission.
                if (Build.VERSION.SDK_INT < 29) {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        getPhoto(GALLERY_IMAGE_REQUEST)
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (activity != null) Utilities.displayPermissionAlert(
                                activity,
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.and_storage_perm_app_desc
                                )
                            )
                        } else {
                            requestGalleryPermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                        }
                    }
                } else {
                    getPhoto(GALLERY_IMAGE_REQUEST)
                }
            } else if (itemId == R.id.menuProfile || itemId == 1002) {
                showPhotoDialogFrag()
            } else if (itemId == R.id.menuLock) {
                iEnoteThreadFragListener.removedUnlock(enoteItem.memberId, enoteItem.username)
                // The listener is told first, then vKey flips, so the next popup shows the other
                // menu set.
                vKey = !vKey
            } else if (itemId == R.id.menuUnlock) {
                showConfirmUnlockDialog()
            } else if (itemId == R.id.menuLocation) {
                displaySendLocationFragment()
            } else if (itemId == R.id.menuGift) {
                // Expects citizenStatsArray to hold at least one entry. This listener runs outside
                // any try block.
                iEnoteThreadFragListener.openSendGift(citizenStatsArray[0])
            } else if (itemId == R.id.menuAudio || itemId == 1003) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    displayRecordAudioDialog()
                } else {
                    // When detached, nothing happens.
                    if (activity != null) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                            Utilities.displayPermissionAlert(
                                requireActivity(),
                                Utilities.getLocalizedString(context, R.string.mic_perm_app_desc)
                            )
                        } else {
                            requestAudioPermissions.launch(
                                arrayOf(
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.BLUETOOTH
                                )
                            )
                        }
                    }
                }
            }
            true
        }

        popup.show()
    }

    private fun displaySendLocationFragment() {

        hideKeyboard()
        stopRecording()

        // Only coarse location is checked, but the request asks for fine and coarse together.
        val permission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)

        if (permission == PackageManager.PERMISSION_GRANTED) {
            iEnoteThreadFragListener.displaySendLocationFragment(enoteItem.memberId)
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (activity != null) Utilities.displayPermissionAlert(
                    activity,
                    Utilities.getLocalizedString(context, R.string.and_location_perm_app_desc)
                )
            } else {
                requestLocationPermissions.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        }
    }

    fun getPhoto(action: Int) {
        when (action) {
            CAMERA_IMAGE_REQUEST -> {
                // Cleared first so that a failed createImageFile leaves null rather than the
                // previous capture target. The IOException is swallowed, and the camera is then
                // not started.
                photoFile = null
                try {
                    val photoFile = Utilities.createImageFile(context)
                    this.photoFile = photoFile
                    startActivity(CAMERA_IMAGE_REQUEST, photoFile)
                } catch (e: IOException) {
                }
            }
            GALLERY_IMAGE_REQUEST -> {
                startActivity(GALLERY_IMAGE_REQUEST, null)
            }
        }
    }

    private fun getEphemeralStatus() {

        val restCall = "messages/ephoto"

        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            restCall,
            null,
            true,
            false,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    // Each missing field is skipped: statusId and price default to 0, and the
                    // stored coin balance is left unchanged.
                    val authentication = Authentication(context)
                    if (status == 1) {
                        var statusId = 0
                        try {
                            statusId = jsonObject.getInt("statusId")
                        } catch (ignored: JSONException) {
                        }
                        var price = 0
                        try {
                            price = jsonObject.getInt("price")
                        } catch (ignored: JSONException) {
                        }
                        disappearingCost = price
                        try {
                            authentication.coins =
                                jsonObject.getInt("balance")
                        } catch (ignored: JSONException) {
                        }
                        // Only statusId 1 shows the disappearing switch. Below member level 20,
                        // its text also shows the price, for example a second line built from
                        // ephemeral_price_mask with "5". Any other status or a failed call hides
                        // the switch.
                        if (statusId == 1) {
                            val strMsg: String = if (authentication.memberLevel < 20) {
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.send_ephemeral
                                ) + "\n" + String.format(
                                    Utilities.getLocalizedString(
                                        context,
                                        R.string.ephemeral_price_mask
                                    ),
                                    disappearingCost.toString()
                                )
                            } else {
                                Utilities.getLocalizedString(context, R.string.send_ephemeral)
                            }
                            // The confirm layout may be null, in which case these updates do
                            // nothing.
                            enotePhotoConfirmLayout?.swDisappearing?.text = strMsg
                            enotePhotoConfirmLayout?.swDisappearing?.visibility =
                                View.VISIBLE
                            enotePhotoConfirmLayout?.pbLoading?.visibility = View.GONE
                            return
                        }
                    }
                    enotePhotoConfirmLayout?.swDisappearing?.visibility =
                        View.GONE
                    enotePhotoConfirmLayout?.pbLoading?.visibility = View.GONE
                }
            })
    }

    /**
     * Returns a file extension, not a MIME type: a content URI whose resolver type is "image/jpeg"
     * gives "jpg". The result is null when the type or extension is unknown.
     */
    fun getMimeType(context: Context, uri: Uri): String? {
        var extension: String?

        //Check uri format to avoid null
        extension = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            //If scheme is a content
            val mime = MimeTypeMap.getSingleton()
            mime.getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(uri.path?.let { File(it) }).toString())
        }

        return extension
    }

    interface IEnoteThreadFragListener {
        fun removedUnlock(id: Int, username: String?)
        fun openSendGift(m: ProfileStatsModel)
        val myItem: ProfileItem?
        val authToken: String?
        fun getCitizen(id: Int): Citizen?
        fun displayEnlargedImage(mediaUrl: String?, memberId: Int, isDMMedia: Boolean)
        fun sendGift(id: Int, citizen: Citizen?)
        fun purchaseDMGalleryMedia(
            citzen: Citizen?,
            mediaItem: ProfileMediaModel?,
            resourcePosition: Int,
            galleryId: String?
        )

        fun startUserProfile(
            id: Int,
            username: String?,
            avatarRatio: Int,
            mediaUrl: String?,
            galleryId: String?,
            profilePicId: String?,
            resourcePosition: Int,
            avatarDefIcon: String?
        )

        fun displaySendLocationFragment(memberId: Int)
        fun addFavoriteMember(
            memberId: Int,
            restCall: String,
            descId: Int,
            fragment: BaseFragment,
            action: Int
        )

        fun displayUpSell(adhoc: Boolean)
        fun displayDialogFrag(evvo: Evvo?)
        fun setLastMessageTimer()
        fun autoPauseChanged(checked: Boolean)
        fun launchDashboardOnError()
        fun promptParentId(messageItem: EnoteThreadItem?, groupId: Int)
        fun approveGroupMember(
            member: String?,
            responseHandler: VolleyResponseHandler?
        )

        fun approveAllGroupMembers(volleyResponseHandler: VolleyResponseHandler?)
        fun updateGroupMembershipBadgeNumber(num: Int)
        val memberId: Int
    }

    companion object {
        private const val CAMERA_IMAGE_REQUEST = 3000
        private const val GALLERY_IMAGE_REQUEST = 3001
        private const val PAYMENT_REQUEST = 5001
        private const val CHOOSE_PRIVATE_PHOTO_REQUEST = 2001
        private const val MSG_MODE_ENOTES = 0
        private const val MSG_MODE_FR_REQUEST = 1
        private const val MSG_MODE_GROUP_JOIN = 2
        private const val MSG_MODE_VENUE_CHAT = 3
        private const val GROUP_REDUCED_JOIN = -1
        private const val GROUP_JOIN = 0
        private const val GROUP_APPROVED = 1
        private const val ENOTE_ACCEPT_FRIEND_RESPONSE = 0
        private const val ENOTE_DECLINE_FRIEND_RESPONSE = 1
        private const val REQUEST_AVAILABLE_WALLPAPER = 1006
        internal const val ENOTE_MODE_INEMJI_RESPONSE = 3
        private const val REFRESH_TIME = 10
        private const val OFFLINE_THRESHOLD = 60
        private const val GET_LOG_PHOTO = 2002
        private const val PROFILE_PHOTO_REQUEST = 2003
        private const val MESSAGE_BUBBLE_REQUEST = 2004
        private const val ENOTE_STICKER_REQUEST = 2005
        private const val MAX_PRIVATE_PHOTO_SIZE = 2000
        private const val MIMETYPE_GIF = "image/gif"

        /**
         * Arguments start as an empty Bundle.
         */
        fun newInstance(): EnotesThreadFrag {
            val args = Bundle()
            val fragment = EnotesThreadFrag()
            fragment.arguments = args
            return fragment
        }
    }


}

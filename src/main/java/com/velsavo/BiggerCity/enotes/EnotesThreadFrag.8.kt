/*
 * Handles taps on rows of a message thread list and declares the callbacks its listener must
 * provide. A tap looks up the row's model through the adapter and branches on its runtime class.
 * Photo, gift and reaction messages are passed to the listener to show enlarged. Files are
 * downloaded on the first tap and opened in a viewer after that. Check-in rows open a link, and
 * shared reprise items are shown full size. The adapter's items carry the download state, and the
 * list is redrawn after each change to it.
 */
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
     * Each branch reads the item at position (second argument 0) again and tests its class. Only
     * the first matching class is handled, and a MyCheckInMessage row matches an empty branch, so
     * tapping it does nothing.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

        try {

            if (adapter!!.getItem(position, 0) is EnoteThreadItem) {

                val messageItem = adapter!!.getItem(position, 0) as EnoteThreadItem

                // All three photo kinds share one path. A null or empty photoUrl still opens the
                // enlarged view, with an empty string and member id -1.
                if (messageItem.messageType == Msgbox.MSG_TYPE_PHOTO || messageItem.messageType == Msgbox.MSG_TYPE_TEMPLATE_PHOTO || messageItem.messageType == Msgbox.MSG_TYPE_PRIVATE_PHOTO) {
                    if (messageItem.photoUrl != null && messageItem.photoUrl != "") {
                        iEnoteThreadFragListener.displayEnlargedImage(messageItem.photoUrl, -1, true)
                    } else {
                        iEnoteThreadFragListener.displayEnlargedImage("", -1, true)
                    }
                } else if (messageItem.messageType == Msgbox.MSG_TYPE_GIFT) {
                    // Gift messages pass the image name and the other member's id instead of -1.
                    iEnoteThreadFragListener.displayEnlargedImage(
                        messageItem.imgName,
                        messageItem.otherMemberId,
                        true
                    )
                } else if (messageItem.messageType == Msgbox.MSG_TYPE_SINGLE_REACTION) {
                    // Reaction messages turn y into bytes and resolve that to an image through
                    // Utilities.getEmotionImage. This is the only branch that passes false as the
                    // last flag.
                    iEnoteThreadFragListener.displayEnlargedImage(
                        Utilities.getEmotionImage(context, messageItem.y.toByteArray()), -1, false
                    )
                }

            } else if (adapter!!.getItem(position, 0) is FileMessageItem) {

                val mFileMsg = adapter!!.getItem(position, 0) as FileMessageItem
                // An empty downloadPath means the file has not been fetched yet. The item is
                // flagged as downloading and the list is redrawn before the request starts, so the
                // row can show that state.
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
                            // Runs when the request completes. The downloading flag is cleared
                            // whatever the status, and only statusCode 1 counts as success.
                            override fun onResponse(
                                statusCode: Int,
                                file: File?,
                                jsonObject: JSONObject?
                            ) {

                                mFileMsg.setIsDownloading(false)
                                adapter!!.notifyDataSetChanged()
                                if (statusCode == 1) {
                                    // Once the path and its Uri are stored, the next tap takes the
                                    // open branch instead of downloading again.
                                    mFileMsg.downloadPath = file!!.path
                                    mFileMsg.downloadPathUri = file.toUri()
                                    adapter!!.setIsDownloaded()
                                    Utilities.addFileToGallery(context, file)
                                    adapter!!.notifyDataSetChanged()
                                }
                            }

                            // downloadPath stays empty on error, so tapping the row again repeats
                            // the download.
                            override fun onError(errorMsg: String?) {
                                mFileMsg.setIsDownloading(false)
                                adapter!!.notifyDataSetChanged()
                            }
                        })

                } else {

                    // Files that are already downloaded are opened from their stored path.
                    val file = File(mFileMsg.getDownloadPath())

                    if (file != null) {
                        // The viewer is launched only when the device can handle an image capture
                        // or a pick intent.
                        if (Intents.intentIsAvailable(
                                context,
                                MediaStore.ACTION_IMAGE_CAPTURE
                            ) || Intents.intentIsAvailable(
                                context,
                                Intent.ACTION_PICK
                            )
                        ) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // The file is exposed through a content Uri from
                            // MyCheckInFileProvider. The content resolver supplies the MIME type,
                            // and the read-permission flag lets the receiving app open the Uri.
                            val uri =
                                MyCheckInFileProvider.getUriForFile(requireContext(), file)
                            if (uri != null) {
                                intent.setDataAndType(
                                    uri,
                                    requireContext().contentResolver.getType(uri)
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                startActivity(intent)
                            }
                        }
                    }
                }
            } else if (adapter!!.getItem(position, 0) is MyCheckin) {
                val mCheckinMsg = adapter!!.getItem(position, 0) as MyCheckin
                Utilities.logEvent(requireContext(), "checkIn_link", null)
                // Kotlin's replace swaps every occurrence, so a URL containing /city/ is opened as
                // /n/.
                Utilities.launchUrl(
                    context,
                    mCheckinMsg.cityUrlNewName.replace("city", "n")
                )
            } else if (adapter!!.getItem(position, 0) is MyCheckInMessage) {
            } else if (adapter!!.getItem(position, 0) is Share) {
                // Shared items are handled only when descId is zero or more. Any previous reprise
                // is cleared before a new one is set.
                if ((adapter!!.getItem(position, 0) as Share).descId >= 0) {
                    val model = adapter!!.getItem(position, 0)
                    model as Share
                    IRepriseListener.clearReprise()
                    // Showing it full size needs an attached activity, the reprise media type and
                    // a non-negative itemId. Otherwise only the clear above runs.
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
            // Exceptions thrown while the tap is handled are recorded here, and they are logged
            // only when Global.LOG is set. Exceptions raised later inside the download callbacks
            // are not caught by this block.
            Utilities.recordException(e)
            if (Global.LOG) Log.d(
                Global.TAG,
                "ERROR: Enotes Thread Item click: " + e.message
            )
        }
    }

    /**
     * Opens the photo dialog only while pvtPhotoSelectedPos is negative, meaning no private photo
     * position is selected.
     */
    fun getPrivatePhoto() {
        if (adapter!!.pvtPhotoSelectedPos < 0) {
            val ft = childFragmentManager.beginTransaction()
            val prev =
                childFragmentManager.findFragmentByTag(Global.DIALOG_ENOTES_ALERT)
            // A dialog still present under the same tag is removed in the same transaction, so no
            // more than one of these dialogs is added.
            if (prev != null) {
                ft.remove(prev)
            }

            var alertDF = EnotePhotoDialogFragment()

            // Making this fragment the target gives the dialog a way to reach it. Adding the
            // transaction to the back stack lets Back dismiss the dialog.
            alertDF.setTargetFragment(this@EnotesThreadFrag, 0)
            ft.addToBackStack(null)
            alertDF.show(ft, Global.DIALOG_ENOTES_ALERT)

        }
    }

    /**
     * Callbacks this fragment relies on from its listener. In the code above, displayEnlargedImage
     * is called for photo, gift and reaction taps, and memberId -1 is passed when no member
     * applies.
     */
    interface IEnoteThreadFragListener {
        fun removedUnlock(id: Int, username: String?)
        fun openSendGift(m: ProfileStatsModel)
        val myItem: ProfileItem?
        val authToken: String?
        fun getCitizen(id: Int): Citizen?
        fun displayEnlargedImage(mediaUrl: String?, memberId: Int, isDMMedia: Boolean)
        fun sendGift(id: Int, citizen: Citizen?)
        /**
         * Receives the member, the media item and its position and gallery id, so the listener can
         * act on that one item.
         */
        fun purchaseDMGalleryMedia(
            citzen: Citizen?,
            mediaItem: ProfileMediaModel?,
            resourcePosition: Int,
            galleryId: String?
        )

        /**
         * Carries the member's id and name along with avatar and media details.
         */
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
        /**
         * Takes the calling fragment and an action code along with the member and descId.
         */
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
        /**
         * The caller passes its own response handler, so it gets the result of the approval
         * request.
         */
        fun approveGroupMember(
            member: String?,
            responseHandler: VolleyResponseHandler?
        )

        fun approveAllGroupMembers(volleyResponseHandler: VolleyResponseHandler?)
        fun updateGroupMembershipBadgeNumber(num: Int)
        val memberId: Int
    }
}

package com.velsavo.BiggerCity.profiles

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider

import com.android.volley.Request
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class UpdateProfileFragment : BaseFragment(), View.OnClickListener, VideoTranscodeListener,
    TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener, PopupMenu.OnMenuItemClickListener,
    MenuProvider {

    private var _binding: FragmentUpdateProfileBinding? = null

    /**
     * Coroutines launched here start on the main thread. uploadPhoto moves the compression onto
     * Dispatchers.Default.
     */
    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)

    lateinit var auth: Authentication
    lateinit var ctx: Context

    var displayPreview = false
    var iUpdateProfileFragment: IUpdateProfileFragment? = null
    var imageLoader: ImageLoader? = null
    var newProfile = false
    var photoFile: File? = null
    var profilePhotoUpdated = false
    var travelAdapter: TravelListAdapter? = null
    private var updateProfileDialog: AlertDialog? = null
    var updateProfilePhoto = false
    var uploadDialog: AlertDialog? = null
    private var uploadRequest: Request<*>? = null
    var uploadView: View? = null

    lateinit var profile: UpdateProfileModel
    private var personalityList: ArrayList<FilterItem>? = null
    private var interestsList: ArrayList<FilterItem>? = null

    private fun displayDescDialog(fileImage: Bitmap, perms: Int, photoType: Int) {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(context, R.string.add_description))

        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_video_desc, null) as LinearLayout

        val edittext = dialogLayout.findViewById<EditText>(R.id.etDesc)
        edittext.requestFocus()

        builder.setView(dialogLayout)
        // Save and Skip both upload the photo; Skip just sends an empty description. Touching
        // outside does not dismiss the dialog, but nothing here blocks the back button.
        builder.setPositiveButton(Utilities.getLocalizedString(context, R.string.save)
        ) { dialog, _ ->
            uploadPhotoScope.launch {
                uploadPhoto(fileImage, perms, edittext.text.toString(), photoType)
            }
            dialog.dismiss()
        }
        builder.setNegativeButton(Utilities.getLocalizedString(context, R.string.skip)
        ) { dialog, _ ->
            uploadPhotoScope.launch {
                uploadPhoto(fileImage, perms, "", photoType)
            }
            dialog.dismiss()
        }

        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    fun postPhoto(data: ImageData, photoPerms: Int, description: String, photoType: Int) {
        val params = JSONObject()
        params.put("description", description)
        params.put("securityId", photoPerms)

        // Type 0 and type 1 get their own endpoints. Any other value, including negatives, goes to
        // the album endpoint.
        val url = when (photoType) {
            0 -> "user/photos/index"
            1 -> "user/photos/cover"
            else -> "user/photos/album"
        }

        VolleyCache.enableSkip(-1)

        // Kept so the Cancel button in the loading dialog can cancel this request while it is in
        // flight.
        uploadRequest = VolleyRestClient.performMultipartRequest(
            context,
            url,
            params,
            data,
            object : VolleyResponseHandler() {

                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    // Only a status of 1 counts as success. For any other status, nothing below
                    // runs and the loading dialog is not dismissed here.
                    if (status == 1) {
                        Globals.setREFRESH_MORE(true)

                        // The temporary photo file is removed only after a successful upload, so a
                        // failed upload leaves it in place.
                        if (photoFile != null && photoFile!!.exists()) {
                            photoFile?.delete()
                        }

                        uploadDialog?.dismiss()

                        // Index and cover photos change the profile itself, so the profile is
                        // fetched again behind a blocking dialog. Album photos open the photo view
                        // instead.
                        if (photoType == 0 || photoType == 1) {
                            profilePhotoUpdated = true
                            displayUpdateProfileDialog()
                            getMemberProfile(true)
                        } else {
                            iUpdateProfileFragment?.displayPhoto(
                                Globals.PhotoType.PROFILE,
                                "",
                                auth.getMemberId(),
                                0,
                                isThumbnail = false,
                                closeOnFinish = true,
                                photoPath = ArrayList(),
                                uploadView = null
                            )
                        }
                    }
                }
            }
        )
    }

    fun displayLoadingDialog() {
        val relativeLayout = RelativeLayout(context)
        val progressBar = ProgressBar(context)

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)

        progressBar.layoutParams = params
        relativeLayout.addView(progressBar)

        // Back and outside touches cannot close this dialog. Only the Cancel button ends it, and
        // that button also cancels the upload.
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setView(relativeLayout)
            .setCancelable(false)
            .setTitle(Utilities.getLocalizedString(context, R.string.uploading))
            .setNegativeButton(R.string.cancel) {_, _ ->
                uploadRequest?.cancel()
            }

        uploadDialog = builder.create()
        uploadDialog?.setCanceledOnTouchOutside(false)
        uploadDialog?.show()
    }

    fun displayUpdateProfileDialog() {
        val relativeLayout = RelativeLayout(context)
        val progressBar = ProgressBar(context)

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        // These margins are raw pixels, not dp.
        params.setMargins(16, 16, 16, 16)

        progressBar.layoutParams = params
        relativeLayout.addView(progressBar)

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setView(relativeLayout)
            .setTitle(Utilities.getLocalizedString(context, R.string.updating_profile))

        updateProfileDialog = builder.create()
        updateProfileDialog?.setCanceledOnTouchOutside(false)
        updateProfileDialog?.show()
    }

    @SuppressLint("RtlHardcoded")
    private fun displayNewProfileAlert() {
        val relativeLayout = RelativeLayout(context)
        // The density is truncated to an Int, so 1.5 becomes 1 and 2.75 becomes 2. At density 3
        // the side padding is 72px, the vertical padding 24px and the image 288px square.
        val density = (context.resources.displayMetrics.density).toInt()
        val padding = 3 * (8 * density)
        relativeLayout.setPadding(padding, density * 8, padding, density * 8)

        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.ic_profile_almost_done)
        imageView.id = View.generateViewId()
        val params = RelativeLayout.LayoutParams(density * 96, density * 96)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        relativeLayout.addView(imageView, params)

        val textView = TextView(context)
        textView.textSize = 16F

        // Context.getColor exists only from API 23 on. Older versions fall back to
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(context.getColor(R.color.colorSecondaryText))

            imageView.setColorFilter(
                context.getColor(R.color.colorSecondaryText),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        } else {
            textView.setTextColor(context.resources.getColor(R.color.colorSecondaryText))

            imageView.setColorFilter(
                context.resources.getColor(R.color.colorSecondaryText),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }

        textView.text = Utilities.getLocalizedString(context, R.string.complete_your_profile)

        val textParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        textParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
        textParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
        textParams.addRule(RelativeLayout.BELOW, imageView.id)
        textParams.setMargins(0, density * 8, 0, 0)
        relativeLayout.addView(textView, textParams)

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.almost_done))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)
            ) { dialog, _ ->
                dialog.dismiss()
            }
            .setView(relativeLayout)

        val dialog = builder.create()
        dialog.show()
    }

    override fun displayVideoNotFound() {
        Utilities.displayAlert(
            context,
            Utilities.getLocalizedString(context, R.string.video_not_found),
            false
        )
    }

    private fun deleteVideo(videoId: Int) {
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.DELETE,
            "user/videos/album/${videoId}",
            null,
            isJson = false,
            showProgress = true,
            object : VolleyResponseHandler() {

                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    // The response can arrive after the view is gone. In that case nothing is
                    // refreshed.
                    if (_binding == null) {
                        return
                    }

                    if (status == 1) {
                        Globals.setREFRESH_MORE(true)
                        getMemberProfile(true)
                    }
                }
            }
        )
    }

    fun showUpgradeDialog() {
        if (activity is MainActivity) {
            (activity as MainActivity).showUpgradeDialog()
        }
    }

    fun upgradeMembershipSuccess() {
        if(binding.cardPremiumPublish.visibility != View.GONE) {
            binding.cardPremiumPublish.visibility = View.GONE
        }

        if(binding.cardPremiumPublishSocial.visibility != View.GONE) {
            binding.cardPremiumPublishSocial.visibility = View.GONE
        }
    }

    private suspend fun uploadPhoto(fileImage: Bitmap, perms: Int, description: String, photoType: Int) {
        withContext(Dispatchers.Default) {
            // Compress off the main thread, then start the upload from the main thread
            val stream = ByteArrayOutputStream()
            // Quality 100 keeps full JPEG detail. The whole encoded image is held in memory before
            // the upload starts.
            fileImage.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val imageData = ImageData(stream.toByteArray())
            // Both the dialog and the request are created here on the main thread. uploadRequest
            // must be set before the Cancel button in the loading dialog can stop it.
            withContext(Dispatchers.Main) {
                displayLoadingDialog()
                postPhoto(imageData, perms, description, photoType)
            }
        }
    }

    private fun deletePlan(travelPlanModel: TravelPlanModel, position: Int) {
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.DELETE,
            "user/profile/edit/travel/${travelPlanModel.travelId}",
            null,
            isJson = false,
            showProgress = true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if(status == 1) {
                        // Position is the one captured when the confirmation dialog was shown.
                        travelAdapter?.removeItem(position)

                        // Below member level 20, removing the last plan hides the premium card.
                        // Clearing travelAdapter makes this check fail from then on.
                        if(auth.getMemberLevel() < 20
                            && binding.cardPremiumPublish.visibility != View.GONE
                            && travelAdapter != null
                            && travelAdapter!!.itemCount == 0) {
                            binding.cardPremiumPublish.visibility = View.GONE
                            travelAdapter = null
                        }
                    }
                }
            }
        )
    }

    override fun onDeletePlan(travelPlanModel: TravelPlanModel, position: Int) {
        MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(if(travelPlanModel.eventId > 0) travelPlanModel.eventName else travelPlanModel.city)
            .setMessage(Utilities.getLocalizedString(context, R.string.travel_delete_confirm))
            .setPositiveButton(R.string.and_yes) { _, _ ->
                deletePlan(travelPlanModel, position)
            }
            .setNegativeButton(R.string.and_no) { _, _ -> }
            .show()
    }

    override fun viewEvent(eventId: Int, eventName: String, eventPhoto: String) {
        return
    }

    override fun getFilter(filterType: Int): ArrayList<FilterItem>? {
        // Type 109 is personality and 110 is interests. Either list may still be null. Any other
        // type gets a new empty list.
        return when(filterType) {
            109 -> {
                personalityList
            }
            110 -> {
                interestsList
            }
            else -> {
                arrayListOf()
            }
        }
    }

    override fun getFilterString(filterType: Int): String? {
        // Unknown types return an empty string rather than null.
        return when(filterType) {
            109 -> {
                updateProfileViewModel.getProfile().details.personality
            }
            110 -> {
                updateProfileViewModel.getProfile().details.interests
            }
            else -> {
                ""
            }
        }
    }

    override fun setFilter(filterType: Int, updatedFilter: String) {
        // The new value is written to the view model's profile before the matching views are
        // refreshed. Unknown types are ignored.
        when(filterType) {
            109 -> {
                updateProfileViewModel.getProfile().details.personality = updatedFilter
                updatePersonalityViews()
            }
            110 -> {
                updateProfileViewModel.getProfile().details.interests = updatedFilter
                updateInterestsViews()
            }
            else -> { }
        }
    }

    object ProfileRequire {
        const val none = 0
        const val personalAd = 1
        const val indexPhoto = 2
        /**
         * both equals personalAd or indexPhoto (1 | 2 = 3), so the values work as bit flags.
         */
        const val both = 3
    }

    companion object {

        private val sNextGeneratedId = AtomicInteger(1)

        /**
         * Hands out ids 1 to 0x00FFFFFF in order and returns the value before the increment. After
         * wrapping, ids repeat.
         */
        fun generateViewId(): Int {
            while (true) {
                val result = sNextGeneratedId.get()
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                var newValue = result + 1
                // Worked example: when the counter holds 0x00FFFFFF, this call returns 0x00FFFFFF
                // and stores 1, so the next id is 1.
                if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
                // The swap succeeds only if no other thread moved the counter since the read
                // above; otherwise the loop reads again and retries, so each call gets a distinct
                // id.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result
                }
            }
        }
    }
}

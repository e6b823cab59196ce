package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.fragments.FilterMultiDialogFragment
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.io.File
import java.io.IOException
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UpdateProfileFragment : BaseFragment(), View.OnClickListener, VideoTranscodeListener, TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener, PopupMenu.OnMenuItemClickListener, MenuProvider {

    private var _binding: FragmentUpdateProfileBinding? = null

    private var iUpdateProfileFragment: IUpdateProfileFragment? = null
    private val updateProfileViewModel: UpdateProfileViewModel by activityViewModels()
    /**
     * This throws once _binding is null. Code that can run after the view is gone must check
     * _binding first.
     */
    private val binding get() = _binding!!

    private lateinit var profile: UpdateProfileModel

    private var photoFile: File? = null

    private var mCurrentMediaPath: String? = null

    private var photoNewLauncher: ActivityResultLauncher<Intent>? = null

    private var updateProfilePhoto = false

    private var dialogProfileType = 0

    /**
     * While the fragment is detached this returns null, so every context!! below throws if it runs
     * then.
     */
    override fun getContext(): Context? {

        return if (isAdded) {
            activity
        } else null
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuAlbum -> {
                performPhotoPreCheck(Intent.ACTION_PICK, false)
            }

            R.id.menuCoverAlbum -> {
                displayPhotoRulesDialog(true, 1)
            }

            R.id.menuCoverDelete -> {
                deleteMedia(1)
            }

            R.id.menuCoverTake -> {
                displayPhotoRulesDialog(false, 1)
            }

            R.id.menuCoverView -> {
                iUpdateProfileFragment?.displayPhoto(Globals.PhotoType.COVER, profile.details.coverPhoto, auth.memberId, 0, false, false, ArrayList(), null)
            }

            R.id.menuGuidelines -> {
                iUpdateProfileFragment?.openHelp("https://www.community-site.example/app/terms/community#profile_album")
            }

            R.id.menuIndexAlbum -> {
                displayPhotoRulesDialog(true, 0)
            }

            R.id.menuIndexDelete -> {
                deleteMedia(0)
            }

            R.id.menuIndexTake -> {
                displayPhotoRulesDialog(false, 0)
            }

            R.id.menuIndexView -> {
                iUpdateProfileFragment?.displayPhoto(Globals.PhotoType.INDEX, profile.indexPhoto, auth.memberId, 0, false, false, ArrayList(), null)
            }

            R.id.menuTake -> {
                performPhotoPreCheck(MediaStore.ACTION_IMAGE_CAPTURE, false)
            }

            R.id.menuTakeVideo -> {
                performVideoPreCheck(Intent.ACTION_MAIN)
            }

            R.id.menuVideoAlbum -> {
                performVideoPreCheck(Intent.ACTION_PICK)
            }
        }
        // Every id, including ones not listed, is reported as handled.
        return true
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnAddSocial -> {
                iUpdateProfileFragment?.displayAddSocial()
            }

            R.id.btnAddTravel -> {
                iUpdateProfileFragment?.displayAddTravel()
            }

            R.id.btnEditAbout -> {
                iUpdateProfileFragment?.displayEditAbout()
            }

            R.id.btnEditBasics -> {
                iUpdateProfileFragment?.displayEditBasics()
            }

            R.id.btnEditCoverPhoto -> {
                // Media type codes used here are 0 for the index/profile photo, 1 for the cover
                // and 2 for an album photo.
                displayUploadPhotoDialog(1, binding.btnEditCoverPhoto)
            }

            R.id.btnEditGoals -> {
                iUpdateProfileFragment?.displayEditGoals()
            }

            R.id.btnEditInterests -> {
                // The type goes into a field, not just newInstance, so its value outlives this
                // click.
                dialogProfileType = 110
                FilterMultiDialogFragment.newInstance(dialogProfileType, Utilities.getLocalizedString(context, R.string.interests), false).show(childFragmentManager, "ProfileInterestsFrag")
            }

            R.id.btnEditIntro -> {
                iUpdateProfileFragment?.displayEditIntro()
            }

            R.id.btnEditOptions -> {
                iUpdateProfileFragment?.displayEditOptions()
            }

            R.id.btnEditPersonality -> {
                dialogProfileType = 109
                FilterMultiDialogFragment.newInstance(dialogProfileType, Utilities.getLocalizedString(context, R.string.personality), false).show(childFragmentManager, "ProfilePersonalityFrag")
            }

            R.id.btnEditProfilePhoto -> {
                displayUploadPhotoDialog(0, binding.btnEditProfilePhoto)
            }

            R.id.btnUploadPhoto -> {
                displayUploadPhotoDialog(2, binding.btnUploadPhoto)
            }

            R.id.btnUploadVideo -> {
                displayUploadVideoDialog(binding.btnUploadVideo)
            }

            R.id.ivCoverPhoto -> {
                displayUploadPhotoDialog(1, binding.ivCoverAdd)
            }

            R.id.ivIndexPhoto -> {
                displayUploadPhotoDialog(0, binding.ivIndexPhoto)
            }

            // A slot shows its photo only when the count reaches past it. Otherwise the click
            // offers an upload for that empty slot.
            R.id.ivPhoto0 -> {
                if (profile.details.photosCount > 0) {
                    displayProfilePhoto(0)
                } else {
                    displayUploadPhotoDialog(2, binding.ivPhoto0)
                }
            }

            R.id.ivPhoto1 -> {
                if (profile.details.photosCount > 1) {
                    displayProfilePhoto(1)
                } else {
                    displayUploadPhotoDialog(2, binding.ivPhoto1)
                }
            }

            R.id.ivPhoto2 -> {
                if (profile.details.photosCount > 2) {
                    displayProfilePhoto(2)
                } else {
                    displayUploadPhotoDialog(2, binding.ivPhoto2)
                }
            }

            R.id.ivVideoPlay0 -> {
                handleVideoClick(0, binding.ivVideoPlay0)
            }

            R.id.ivVideoPlay1 -> {
                handleVideoClick(1, binding.ivVideoPlay1)
            }

            R.id.ivVideoPlay2 -> {
                handleVideoClick(2, binding.ivVideoPlay2)
            }

            // The fourth video slot always opens the upload dialog and never plays.
            R.id.ivVideoPlay3 -> {
                displayUploadVideoDialog(binding.ivVideoPlay3)
            }

            R.id.layoutAdd -> {
                displayUploadPhotoDialog(2, binding.layoutAdd)
            }
        }
    }

    private fun displayEditPhotoAlert(mediaType: Int, viewClicked: View) {
        val title =
            if (mediaType == 0) {
                Utilities.getLocalizedString(context, R.string.profile_photo)
            } else {
                Utilities.getLocalizedString(context, R.string.cover_photo)
            }


        // The array size depends on two flags. With no index photo the items are take and choose,
        // or take alone under camLock. With an index photo they are delete, view, take and choose,
        // minus choose under camLock. For example, an index photo with camLock gives 3 items.
        val alertItems: Array<String?> = if (profile.indexPhoto.isNullOrEmpty() && auth.camLock) {
            arrayOfNulls(1)
        } else if (profile.indexPhoto.isNullOrEmpty()) {
            arrayOfNulls(2)
        } else if (auth.camLock) {
            arrayOfNulls(3)
        } else {
            arrayOfNulls(4)
        }


        if (profile.indexPhoto.isNullOrEmpty()) {
            alertItems[0] = Utilities.getLocalizedString(context, R.string.take_photo)
            if (!auth.camLock) {
                alertItems[1] = Utilities.getLocalizedString(context, R.string.choose_photo)
            }
        } else {
            alertItems[0] = Utilities.getLocalizedString(context, R.string.delete)
            alertItems[1] = Utilities.getLocalizedString(context, R.string.view_photo)
            alertItems[2] = Utilities.getLocalizedString(context, R.string.take_photo)
            if (!auth.camLock) {
                alertItems[3] = Utilities.getLocalizedString(context, R.string.choose_photo)
            }
        }
        val dlgAlert = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
        dlgAlert.setTitle(title)
                .setItems(alertItems) { _: DialogInterface?, which: Int ->
                    when (which) {
                        // Positions match the array built above. Position 0 means take when there
                        // is no index photo, and delete when there is one.
                        0 -> {
                            if (profile.indexPhoto.isNullOrEmpty()) {
                                displayPhotoRulesDialog(false, mediaType)
                            } else {
                                deleteMedia(mediaType)
                            }
                        }

                        // Positions 1–3 act only when mediaType is 0. For any other mediaType,
                        // choosing them does nothing.
                        1 -> {
                            if (mediaType == 0) {
                                if (profile.indexPhoto.isNullOrEmpty()) {
                                    displayPhotoRulesDialog(true, mediaType)
                                } else {
                                    iUpdateProfileFragment?.displayPhoto(Globals.PhotoType.INDEX, profile.indexPhoto, auth.memberId, 0, false, false, ArrayList(), null)
                                }
                            }
                        }

                        2 -> {
                            if (mediaType == 0) {
                                displayPhotoRulesDialog(false, mediaType)
                            }
                        }

                        3 -> {
                            if (mediaType == 0) {
                                displayPhotoRulesDialog(true, mediaType)
                            }
                        }
                    }

                }

        val alertDialog = dlgAlert.create()
        // Only an item choice or the back button closes the list. A stray tap outside does not.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * An out-of-range index does nothing. The list is copied into a new ArrayList, so the viewer
     * gets its own list.
     */
    internal fun displayProfilePhoto(index: Int) {
        if (profile.details.photos.size > index) {
            val photos: MutableList<Photo> = ArrayList(profile.details.photos)
            iUpdateProfileFragment!!.displayPhoto(Globals.PhotoType.PROFILE, "", auth.memberId, index, profile.details.photosAdult, false, photos, profile.details)
        }
    }

    fun displayVideo(index: Int) {
        if (profile.details.videos.size > index) {
            iUpdateProfileFragment!!.displayVideo(profile.details.videos[index].mediaId, profile.cmVideoTour, true, false, false)
        }
    }

    fun handleVideoClick(index: Int, viewClicked: View) {
        // A missing slot opens the upload dialog. A status other than 20, 10, 5 or 30 does
        // nothing.
        if (profile.details.videos.isNotEmpty() && profile.details.videos.size > index) {
            // Status 20: ready; 10 or 5: still processing; 30: processing failed
            if (profile.details.videos[index].statusId == 20) {
                displayVideo(index)
            } else if (profile.details.videos[index].statusId == 10 || profile.details.videos[index].statusId == 5) {
                val dlgAlert = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
                dlgAlert.setTitle(Utilities.getLocalizedString(context, R.string.processing_header))
                        .setMessage(Utilities.getLocalizedString(context, R.string.processing_message))
                        .setPositiveButton(R.string.ok) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                val alertDialog = dlgAlert.create()
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()

            } else if (profile.details.videos[index].statusId == 30) {
                val dlgAlert = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
                dlgAlert.setTitle(Utilities.getLocalizedString(context, R.string.processing_failed_header))
                        .setMessage(Utilities.getLocalizedString(context, R.string.processing_failed_message))
                        .setPositiveButton(R.string.ok) { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.dismiss()
                            // The index is read again when OK is pressed. The list at that moment
                            // decides which mediaId is deleted.
                            deleteVideo(profile.details.videos[index].mediaId)
                        }
                val alertDialog = dlgAlert.create()
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
            }
        } else {
            displayUploadVideoDialog(viewClicked)
        }
    }

    private fun deleteMedia(mediaType: Int) {
        // mediaType 0 deletes the index photo, and any other value deletes the cover.
        val url = if (mediaType == 0) {
            "user/photos/index"
        } else {
            "user/photos/cover"

        }
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, url, null, false, true, object : VolleyResponseHandler() {
            public override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // Only status 1 updates local state. On any other status the photo stays shown.
                if (status == 1) {
                    // A response without ppc keeps the old auth.ppc value.
                    try {
                        auth.ppc = jsonObject.getInt("ppc")
                    } catch (e: JSONException) {
                    }
                    if (mediaType == 0) {
                        removeIndexPhoto()
                        // After the index photo goes, the cover area is redrawn only when there is
                        // no cover photo.
                        if (profile.details.coverPhoto.isNullOrEmpty()) {
                            updateCoverPhoto()
                        }
                    } else {
                        auth.coverPhoto = ""
                        profile.details.coverPhoto = ""
                        updateCoverPhoto()
                    }
                }
            }
        })

    }

    /**
     * The empty string is written to auth and the view model alike, so both agree. This can run
     * from a network callback after the view is destroyed, hence the _binding check.
     */
    fun removeIndexPhoto() {
        auth.indexPhoto = ""
        Globals.REFRESH_MORE = true
        updateProfileViewModel.profile.indexPhoto = ""
        if (_binding != null) {
            binding.ivIndexPhoto.setImageResource(R.drawable.no_photo_lg)
        }
        updateRequiredIndexViews()
    }

    /**
     * Each id becomes the string resource "P<id>", joined with ", ". For example, "3|7" gives the
     * text of P3, then ", ", then P7. An empty input gives P0. split takes "|" literally, not as a
     * regex.
     */
    fun getProfileItemsString(items: String): String {
        var propItem = ""
        val resources = resources
        if (items.isNotEmpty()) {
            val itemArray = items.split("|").toTypedArray()
            for ((i, itemId) in itemArray.withIndex()) {
                try {
                    // An item whose resource lookup throws NotFoundException is skipped.
                    val internalValue = Utilities.getLocalizedString(context, resources.getIdentifier("P$itemId", "string", context!!.packageName))

                    propItem += internalValue
                    if (i != itemArray.size - 1) {
                        propItem += ", "
                    }
                } catch (nfe: Resources.NotFoundException) {
                }
            }
        } else {
            propItem = Utilities.getLocalizedString(context, R.string.P0)
        }
        return propItem
    }

    /**
     * Looks up the string resource "L<id>". An empty id gives "".
     */
    fun getLocationString(locationId: String): String {
        val resources = resources
        return if (locationId.isNotEmpty()) {
            Utilities.getLocalizedString(context, resources.getIdentifier("L$locationId", "string", context!!.packageName))
        } else {
            ""
        }
    }

    private val hometownDisplayName: String
        get() {
            var location = ""
            // The city is shown only when the member allows it.
            if (profile.hShowCity && profile.hCity.isNotEmpty()) {
                location += profile.hCity
            }
            // With city "Leeds" and area "Yorkshire" this gives "Leeds", the list separator, then
            // "Yorkshire". With no city it gives "Yorkshire" alone.
            if (profile.stats.area.isNotEmpty()) {
                location += if (location.isNotEmpty()) {
                    Utilities.getLocalizedString(context, R.string.list_separator) + profile.stats.area
                } else {
                    profile.stats.area
                }
            }
            // The flag and a space always lead, even when location is empty.
            return Utilities.getCountryFlag(null, profile.stats.flag, true) + " " + location
        }

    private fun takePhoto(mediaType: Int) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Without an app that handles image capture, nothing happens and no file is created.
        if (takePictureIntent.resolveActivity(context!!.packageManager) != null) {
            photoFile = null
            try {
                photoFile = Utilities.createImageFile(context)
                // The "file:" prefix marks the path as a file location, while the camera app
                // itself receives a content URI.
                mCurrentMediaPath = "file:" + photoFile?.absolutePath
            } catch (ex: IOException) {
                return
            }
            val file = photoFile
            if (file != null) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                val photoURI = FileProvider.getUriForFile(context!!, "com.velsavo.BiggerCity.provider", file)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // This is set before launching so the result handler can tell an index photo
                // (mediaType 0) from any other. If photoNewLauncher is null, nothing launches but
                // the flag is already changed.
                updateProfilePhoto = mediaType == 0
                photoNewLauncher?.launch(takePictureIntent)
            }
        }
    }

}

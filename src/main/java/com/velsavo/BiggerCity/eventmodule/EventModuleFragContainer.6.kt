package com.velsavo.BiggerCity.eventmodule

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensGridFrag
import com.velsavo.BiggerCity.databinding.FragmentEventModuleContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.sqlite.ViewLogModel
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EventModuleFragContainer : BaseFragment(), EventCitizensGridFrag.IBVCitizenFragListener, IFlirtsListener,
        CitizensFilterDialogFragment.ICitizensFilterListener, IFilterMultiDialogListener,
        TermsPoliciesFrag.ITermsFragListener, EventStreamFrag.IStreamListener, ReactionView.IReactionListener,
        VideoTranscodeListener, EnotesThreadFrag.IEnoteThreadFragListener, MenuProvider {
    /**
     * Null while there is no view; callbacks check this before using binding.
     */
    private var _binding:FragmentEventModuleContainerBinding? = null

    /**
     * Tab positions for the registered and stream lists; -1 means that tab is not present.
     */
    private var registeredIndex = -1
    private var streamIndex = -1
    private var citizensCheckedInFilter = CitizensFilter()
    private var citizensRegisteredFilter = CitizensFilter()
    private var streamFilter = CitizensFilter()
    /**
     * sendFlirt posts to whatever id is held here; it starts at 0.
     */
    private var flirtMemberId = 0
    private var filterDialog: CitizensFilterDialogFragment? = null
    private var mCurrentMediaPath = ""
    /**
     * Records which upload action to resume once the permission result arrives.
     */
    private var permissionAction:Int = 0
    /**
     * Set to true whenever a parent layout is handed out for reactions.
     */
    private var reactionViewShown = false
    /**
     * Must be registered before getMedia runs; launching earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var photoExistingLauncher: ActivityResultLauncher<Intent>
    private lateinit var videoExistingLauncher: ActivityResultLauncher<Intent>

    // Continues the pending upload action once the requested permissions are granted
    private val requestMultiplePermissions: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions.values.all { it }) {
                // Resumes only when every requested permission was granted; any value other than
                // the three listed falls through to picking an existing photo.
                when (permissionAction) {
                    PermissionAction.NEW_PHOTO -> takeMedia(true)
                    PermissionAction.NEW_VIDEO -> takeMedia(false)
                    PermissionAction.EXISTING_VIDEO -> getMedia(false)
                    else -> getMedia(true)
                }
            }
        }

    // Listener for flirts - used when a user chooses to flirt with another user
    override fun sendFlirt(flirtEmotion: String,selectedFlirtPosition:Int) {
        val rt: JSONObject = JSONObject()
        rt.put("toMemberId", flirtMemberId)
        rt.put("emotion", flirtEmotion)
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST,
            "flirts",
            rt,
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
                    // The response can arrive after the view is destroyed; without this check
                    // binding would be read while null.
                    if (_binding == null) return
                    if (status == 1) {
                        Snackbar.make(
                            binding.root,
                            Utilities.getLocalizedString(context, R.string.flirts_sent),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        )
    }

    /**
     * Adds the member to favorites with POST when vFaved is true and removes them with DELETE
     * otherwise. The view is logged first if trackViewLog is set. The grid is updated only on
     * status 1.
     */
    override fun updateFavorite(vFaved:Boolean,memberId:Int,username:String,selectedPosition:Int,trackViewLog:Boolean,purgeOldest:Boolean) {
        if (trackViewLog) updateViewLog(memberId)
        val path = "users/favorites/${memberId}"
        VolleyCache.enableSkip(-1)
        if (vFaved){
            val rt = JSONObject()
            rt.put("purgeOldest",purgeOldest)
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, path, rt, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1) {
                        val currentFragment = currentFragment
                        // Only a CitizensGridFrag page shows the new state; other pages are left
                        // as they are.
                        if (currentFragment is CitizensGridFrag) currentFragment.updateVFaved(
                            vFaved,
                            selectedPosition
                        )
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                        // If a field is missing from the limit response, type falls back to FAVS
                        // and the numbers fall back to 0, so the alert still shows.
                        val type = try {jsonObject.getInt("type")}catch(e:JSONException) {Globals.LIMIT_REACHED_TYPE.FAVS}
                        val count = try {jsonObject.getInt("count")}catch(e:JSONException) {0}
                        val limit = try {jsonObject.getInt("limit")}catch(e:JSONException) {0}
                        val upgrade = try {jsonObject.getInt("upgrade")}catch(e:JSONException) {0}
                        val favoritesLimitHandler = object : LimitReachedResponseHandler() {
                            // Retries only when the user chose to purge, and the retry sends
                            // purgeOldest = true.
                            override fun onResponse(purgeOldest: Boolean) {
                                // Retry with the oldest favorite purged
                                if (purgeOldest) updateFavorite(vFaved, memberId, username, selectedPosition, trackViewLog, true)
                            }
                        }
                        Utilities.displayLimitReachedAlert(
                            context,
                            type,
                            1,
                            count,
                            limit,
                            upgrade,
                            username,
                            favoritesLimitHandler
                        )
                    }
                }
            })
        } else {
            // Removal sends no body, so purgeOldest only affects additions.
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, path, null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1) {
                        val currentFragment = currentFragment
                        if (currentFragment is CitizensGridFrag) currentFragment.updateVFaved(
                            vFaved,
                            selectedPosition
                        )
                    }
                }
            })
        }
    }

    /**
     * Works like updateFavorite but for keys: POST adds, DELETE removes, and a limit response
     * offers a retry that purges the oldest key.
     */
    override fun updateKey(vKey:Boolean,memberId:Int,username:String,selectedPosition:Int,trackViewLog:Boolean,purgeOldest:Boolean) {
        if (trackViewLog) updateViewLog(memberId)
        val path = "users/keys/$memberId"
        VolleyCache.enableSkip(-1)
        if (vKey){
            val rt = JSONObject()
            rt.put("purgeOldest",purgeOldest)
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, path, rt, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1){
                        val currentFragment = currentFragment
                        // Only a CitizensGridFrag page shows the new key state.
                        if (currentFragment is CitizensGridFrag) currentFragment.updateVKey(vKey,selectedPosition)
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                        // Missing fields fall back to the KEYS type and 0 counts, so the alert
                        // still shows.
                        val type = try {jsonObject.getInt("type")}catch(e:JSONException) {Globals.LIMIT_REACHED_TYPE.KEYS}
                        val count = try {jsonObject.getInt("count")}catch(e:JSONException) {0}
                        val limit = try {jsonObject.getInt("limit")}catch(e:JSONException) {0}
                        val upgrade = try {jsonObject.getInt("upgrade")}catch(e:JSONException) {0}
                        val keysLimitHandler = object : LimitReachedResponseHandler() {
                            override fun onResponse(purgeOldest: Boolean) {
                                // Retry with the oldest key purged
                                if (purgeOldest) updateKey(vKey, memberId, username, selectedPosition, trackViewLog, true)
                            }
                        }
                        Utilities.displayLimitReachedAlert(context,type,1,count,limit,upgrade,username,keysLimitHandler)
                    }
                }
            })
        } else {
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, path, null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // The view may be gone by the time the removal response arrives.
                    if (_binding == null) return
                    if (status == 1){
                        val currentFragment = currentFragment
                        if (currentFragment is CitizensGridFrag) currentFragment.updateVKey(vKey,selectedPosition)
                    }
                }
            })
        }
    }

    fun updateViewLog(viewedMemberId: Int){
        // Skips the user's own profile and does nothing when logging is off. The timestamp is in
        // whole seconds, e.g. 1700000000123 ms / 1000 = 1700000000.
        if (viewedMemberId != auth.memberId && auth.log){
            // The cast throws ClassCastException unless this fragment is a CoroutineScope.
            BcDatabaseHelper(
                context,
                this@EventModuleFragContainer as CoroutineScope
            ).updateViewLog(
                ViewLogModel(
                    auth.memberId,
                    System.currentTimeMillis() / 1000,
                    viewedMemberId
                )
            )
        }
    }

    // Stores the updated filter for the current tab and reloads its list
    override fun updateFilter(citizensFilter: CitizensFilter) {
        if (_binding == null) return
        // The filter goes to the tab showing now, not the tab that opened the dialog.
        val position = binding.viewPager.currentItem
        // An index of -1 never equals currentItem, so an absent tab sends the filter to the
        // checked-in list.
        if (position == registeredIndex) citizensRegisteredFilter.copyValues(citizensFilter)
        else if (position == streamIndex) streamFilter.copyValues(citizensFilter)
        else citizensCheckedInFilter.copyValues(citizensFilter)

        val fragment = currentFragment
        // Reloads the current list from 0 so it reflects the new filter.
        if (fragment is EventCitizensGridFrag){
            fragment.populateCitizensList(0)
        } else if (fragment is EventStreamFrag){
            fragment.populateNewsfeedList(0)
        }
    }

    // Returns the filter items of the open filter dialog
    override fun getFilter(filterType: Int): ArrayList<FilterItem> {
        // With no dialog open this returns an empty list, not null.
        return filterDialog?.getFilter(filterType) ?: ArrayList()
    }

    // Returns the filter string of the open filter dialog
    override fun getFilterString(filterType: Int): String {
        // With no dialog open this returns an empty string.
        return filterDialog?.getFilterString(filterType) ?: ""
    }

    // Passes an updated filter on to the open filter dialog
    override fun setFilter(filterType: Int, updatedFilter: String) {
        // Does nothing when no filter dialog is open.
        filterDialog?.setFilter(filterType, updatedFilter)
    }

    override fun invalidateMenu() {
        // Does nothing when the fragment is not attached to an activity.
        activity?.let { activity ->
            activity.invalidateOptionsMenu()
        }
    }

    override fun getParentLayout():RelativeLayout{
        // Set even when the fallback layout is returned below.
        reactionViewShown = true
        val currentFragment = currentFragment
        return if (currentFragment is EventStreamFrag) {
            (currentFragment as EventStreamFrag).mainLayout
        } else {
            // Off the stream tab this returns a new layout that is not attached to any view tree.
            RelativeLayout(context)
        }
    }

    override fun getButtonLayout(index:Int):RelativeLayout{
        val currentFragment = currentFragment
        return if (currentFragment is EventStreamFrag) {
            (currentFragment as EventStreamFrag).getButtonLayout(index)
        } else {
            // A detached placeholder, so callers always get a non-null layout.
            RelativeLayout(context)
        }
    }

    override fun didSelectReaction(reactionModel: ReactionModel, index: Int, id:Int){
        val currentFragment = currentFragment
        // Reactions are passed on only while the stream tab is showing; otherwise they are
        // dropped.
        if (currentFragment is EventStreamFrag) {
            (currentFragment as EventStreamFrag).didSelectReaction(reactionModel, index, id)
        }
    }

    // Displays dialog for uploading photo or video
    private fun displayUploadDialog(){
        val container = this
        val choices:Array<CharSequence> = arrayOf(
            Utilities.getLocalizedString(context, R.string.take_photo),
            Utilities.getLocalizedString(context, R.string.photo_from_device),
            Utilities.getLocalizedString(context, R.string.take_video),
            Utilities.getLocalizedString(context, R.string.video_from_device)
        )
        // requireContext throws IllegalStateException if the fragment is detached when the dialog
        // is built.
        MaterialAlertDialogBuilder(requireContext(),R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.upload))
            .setItems(choices
            ) { dialog, which ->
                when(which){
                    0-> { // Take Photo
                        // Below API 29 both storage and camera are needed; from 29 (Q) on only the
                        // camera is checked.
                        if ((ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < 29)
                            || ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // If a rationale is due, the explanation alert is shown instead of a
                            // permission request, and no action is queued.
                            if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                            } else {
                                permissionAction = PermissionAction.NEW_PHOTO
                                // Storage is requested only below API 29, matching the check
                                // above.
                                if (Build.VERSION.SDK_INT < 29)
                                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA))
                                else requestMultiplePermissions.launch(arrayOf(Manifest.permission.CAMERA))
                            }
                        } else {
                            container.takeMedia(true)
                        }
                    }
                    1-> { // Photo From Device
                        // From API 29 on, no storage permission is requested before picking a
                        // photo.
                        if (Build.VERSION.SDK_INT < 29){
                            if (ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                container.getMedia(true)
                            } else {
                                if (container.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    // The alert is shown only while attached to an activity.
                                    if (container.activity != null) Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                                } else {
                                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                                }
                            }
                        } else {
                            container.getMedia(true)
                        }
                    }
                    2-> { // Take Video
                        // && binds tighter than ||, so the storage check applies only below API
                        // 29, while camera and audio are always checked.
                        if ((ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT < 29
                            || ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { // Permission Not Granted
                            // Rationales are checked in the order storage, audio, camera, and all
                            // three show the same message.
                            if ((container.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
                                Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                            } else if(container.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
                                Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                            } else if (container.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                            } else { // We can request permission
                                permissionAction = PermissionAction.NEW_VIDEO
                                // Below API 29 storage is requested along with audio and camera.
                                if (Build.VERSION.SDK_INT < 29)
                                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                                else requestMultiplePermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                            }
                        } else { // Permission Granted
                            container.takeMedia(false)
                        }
                    }
                    3-> { // Video From Device
                        // From API 29 on, the video picker opens without any permission request.
                        if (Build.VERSION.SDK_INT < 29){
                            if (ContextCompat.checkSelfPermission(container.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                container.getMedia(false)
                            } else {
                                if (container.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    Utilities.displayPermissionAlert(container.context, Utilities.getLocalizedString(container.context, R.string.and_storage_perm_app_desc))
                                } else {
                                    // Marks the request so the permission callback reopens the
                                    // video picker.
                                    permissionAction = PermissionAction.EXISTING_VIDEO
                                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                                }
                            }
                        } else {
                            container.getMedia(false)
                        }
                    }
                }
            }.show()
    }
    private fun getMedia(photo:Boolean){
        if (photo) {
            // Cleared because picked media comes back through the launcher result, not a stored
            // file path.
            mCurrentMediaPath = ""
            // Tries ACTION_PICK first and falls back to ACTION_GET_CONTENT when no activity
            // handles it.
            try {
                val photoPickerIntent = Intent(Intent.ACTION_PICK, null)
                photoPickerIntent.type = "image/*"
                photoExistingLauncher.launch(photoPickerIntent)
            } catch (e: ActivityNotFoundException) {
                val photoPickerIntent = Intent()
                photoPickerIntent.action = Intent.ACTION_GET_CONTENT
                photoPickerIntent.type = "image/*"
                photoExistingLauncher.launch(photoPickerIntent)
            }
        } else { // Video From Gallery
            mCurrentMediaPath = ""
            try {
                val photoPickerIntent = Intent(Intent.ACTION_PICK, null)
                photoPickerIntent.type = "video/*"
                videoExistingLauncher.launch(photoPickerIntent)
            } catch (e: ActivityNotFoundException) {
                val photoPickerIntent = Intent()
                photoPickerIntent.action = Intent.ACTION_GET_CONTENT
                photoPickerIntent.type = "video/*"
                videoExistingLauncher.launch(photoPickerIntent)
            }
        }
    }
}

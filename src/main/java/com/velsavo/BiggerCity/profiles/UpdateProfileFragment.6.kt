/*
 * Opens the member's own profile photos and videos from the profile being edited. Each method
 * checks that the requested index lies within the matching list and, if so, hands the selection to
 * iUpdateProfileFragment for display; otherwise it does nothing.
 */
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

    internal fun displayProfilePhoto(index: Int) {
        // With three photos, index 2 passes (3 > 2); with two photos the call is skipped without
        // error.
        if (profile.details.photos.size > index) {
            // The viewer gets a new list, so adding or removing entries there leaves
            // profile.details.photos unchanged.
            val photos: MutableList<Photo> = ArrayList(profile.details.photos)
            // iUpdateProfileFragment must be set before this runs, since the !! throws if it is
            // null.
            iUpdateProfileFragment!!.displayPhoto(Globals.PhotoType.PROFILE, "", auth.memberId, index, profile.details.photosAdult, false, photos, profile.details)
        }
    }

    fun displayVideo(index: Int) {
        if (profile.details.videos.size > index) {
            // Only the chosen video's mediaId is passed, along with profile.cmVideoTour; the same
            // !! rule applies.
            iUpdateProfileFragment!!.displayVideo(profile.details.videos[index].mediaId, profile.cmVideoTour, true, false, false)
        }
    }
}

package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupMenu
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle

import com.android.volley.Request
import com.android.volley.VolleyError
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.lists.CallsFromFilterList
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.dialogs.lists.InterestsFilterList
import com.velsavo.BiggerCity.dialogs.lists.PersonalityFilterList
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the editable profile loaded from "user/profile/edit" and lays out the cover, album and
 * video thumbnails. Async callbacks check _binding first, because a response can arrive after
 * onDestroyView has cleared it.
 */
class UpdateProfileFragment : BaseFragment(), View.OnClickListener, VideoTranscodeListener, TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener, PopupMenu.OnMenuItemClickListener, MenuProvider {
    private var _binding: FragmentUpdateProfileBinding? = null
    private var imageLoader: ImageLoader? = null
    private var newProfile = false
    private lateinit var profile: UpdateProfileModel

    private var updateProfileDialog: AlertDialog? = null

    private var callsFromList: ArrayList<FilterItem>? = null
    private var interestsList: ArrayList<FilterItem>? = null
    private var personalityList: ArrayList<FilterItem>? = null

    private var getProfileRequest: Request<*>? = null
    private var iUpdateProfileFragment:IUpdateProfileFragment? = null

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menuPreview -> {
                iUpdateProfileFragment?.previewProfile(updateProfileViewModel.profile)
                true
            } else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so the menu is removed with the view and is shown only while
        // resumed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun getContext(): Context {
        return ctx
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Each listener removes itself after its first pass, so sizes are recomputed once per
        // configuration change, after the new width is known.
        binding.cardCoverPhoto.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (_binding == null) return
                val picWidth = binding.cardCoverPhoto.width

                // This gives a 9:16 height-to-width ratio. For example, a width of 1080 gives a
                // height of 607.
                binding.ivCoverPhoto.layoutParams.height = (picWidth * 0.5625f).toInt()

                val obs = binding.cardCoverPhoto.viewTreeObserver
                obs?.removeOnGlobalLayoutListener(this)

                // Four tiles fit after a 16dp allowance. density.toInt() truncates, so 2.625
                // becomes 2. For example, width 1080 at density 3 gives (1080 - 48) / 4 = 258, and
                // 0.6 of that is 154 for the add icon.
                val ivSize: Int = (picWidth - (16 * context.resources.displayMetrics.density.toInt())) / 4
                val lp = binding.ivCoverAdd.layoutParams as ConstraintLayout.LayoutParams?
                lp?.width = (ivSize * 0.6).toInt()
                lp?.height = (ivSize * 0.6).toInt()
                binding.ivCoverAdd.layoutParams = lp
            }
        })
        binding.layoutAlbum.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val lp = binding.ivPhoto0.layoutParams
                val ivSize: Int
                ivSize = (binding.layoutAlbum.width - 16 * context.resources.displayMetrics.density.toInt()) / 4
                lp?.height = ivSize
                lp?.width = ivSize
                // ivPhoto0..2 receive the same LayoutParams object, so a later change to it
                // resizes all three.
                binding.ivPhoto0.layoutParams = lp
                binding.ivPhoto1.layoutParams = lp
                binding.ivPhoto2.layoutParams = lp
                // ivPhoto3 has its own RelativeLayout params, so only the size is copied onto
                // them.
                val lpRl = binding.ivPhoto3.layoutParams as RelativeLayout.LayoutParams?
                if (lp != null && lpRl != null) {
                    lpRl.width = lp.width
                    lpRl.height = lp.height
                }
                binding.ivPhoto3.layoutParams = lpRl
                val lpAddPhoto = binding.ivAddPhoto.layoutParams as RelativeLayout.LayoutParams?
                lpAddPhoto?.width = (ivSize * 0.6).toInt()
                lpAddPhoto?.height = (ivSize * 0.6).toInt()
                binding.ivAddPhoto.layoutParams = lpAddPhoto
                val obs = binding.layoutAlbum.viewTreeObserver
                obs?.removeOnGlobalLayoutListener(this)
            }
        })
        binding.layoutVideos.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val lp = binding.ivVideo0.layoutParams
                val ivSize: Int
                ivSize = (binding.layoutAlbum.width - 16 * context.resources.displayMetrics.density.toInt()) / 4
                lp?.height = ivSize
                lp?.width = ivSize
                // All four video tiles share one LayoutParams object. Each play overlay gets its
                // own params sized to 0.6 of the tile.
                binding.ivVideo0.layoutParams = lp
                binding.ivVideo1.layoutParams = lp
                binding.ivVideo2.layoutParams = lp
                binding.ivVideo3.layoutParams = lp
                var lpOvRl = binding.ivVideoPlay0.layoutParams as RelativeLayout.LayoutParams?
                lpOvRl?.width = (ivSize * 0.6).toInt()
                lpOvRl?.height = (ivSize * 0.6).toInt()
                binding.ivVideoPlay0.layoutParams = lpOvRl
                lpOvRl = binding.ivVideoPlay1.layoutParams as RelativeLayout.LayoutParams?
                lpOvRl?.width = (ivSize * 0.6).toInt()
                lpOvRl?.height = (ivSize * 0.6).toInt()
                binding.ivVideoPlay1.layoutParams = lpOvRl
                lpOvRl = binding.ivVideoPlay2.layoutParams as RelativeLayout.LayoutParams?
                lpOvRl?.width = (ivSize * 0.6).toInt()
                lpOvRl?.height = (ivSize * 0.6).toInt()
                binding.ivVideoPlay2.layoutParams = lpOvRl
                lpOvRl = binding.ivVideoPlay3.layoutParams as RelativeLayout.LayoutParams?
                lpOvRl?.width = (ivSize * 0.6).toInt()
                lpOvRl?.height = (ivSize * 0.6).toInt()
                binding.ivVideoPlay3.layoutParams = lpOvRl
                val obs = binding.layoutVideos.viewTreeObserver
                obs?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun videoUploadComplete() {
        Globals.REFRESH_MORE = true
        // Passes true so storeData refreshes only the media parts of the profile.
        getMemberProfile(true)
    }

    fun refreshScreen() {
        createFilters()
        getMemberProfile(false)
    }

    fun handleBackPressed(): Boolean {
        // This is false only for a new profile that still fails requireUpdate. An existing profile
        // always returns true.
        return !newProfile || !requireUpdate()
    }

    /**
     * require 3 checks both rules, 2 checks only the index photo, and 1 checks only the
     * description. For example, require 1 with a 29-character description returns true.
     */
    private fun requireUpdate(): Boolean {
        if ((profile.require == 3 || profile.require == 2) && profile.indexPhoto.isEmpty()) return true
        return if ((profile.require == 3 || profile.require == 1) && profile.details.desc.length < 30) true else false
    }

    private fun createFilters() {
        callsFromList = (CallsFromFilterList()).createList(context)
        interestsList = (InterestsFilterList()).createList(context)
        personalityList = (PersonalityFilterList()).createList(context)
    }

    fun getMemberProfile(updateMediaOnly: Boolean) {
        getProfileRequest = VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, "user/profile/edit", null, false, true, object : VolleyResponseHandler() {
            public override fun onResponse(status: Int, response: JSONObject, dataArray: JSONArray, errors: JSONObject?) {
                super.onResponse(status, response, dataArray, errors)
                // Responses arriving after the view is gone are dropped. When status is not 1, the
                // progress bar stays visible and the form stays hidden.
                if (_binding == null) return
                if (status == 1) {
                    // The model is updated before the view model and the views, which read from
                    // it.
                    profile.storeData(response, updateMediaOnly, context)
                    updateProfileViewModel.setProfile(profile)
                    updateActivityViews()
                    binding.progressBar.visibility = View.GONE
                    binding.svEditProfile.visibility = View.VISIBLE
                    activity?.invalidateOptionsMenu()
                }
            }
        })
    }

    private fun updateActivityViews() {
        if (_binding == null) return
        if (imageLoader != null && profile.indexPhoto.isNotEmpty()) {
            imageLoader!!.get(Utilities.getIndexThumb(profile.indexPhoto), ImageLoader.getImageListener(binding.ivIndexPhoto, R.drawable.no_photo_lg, R.drawable.no_photo_lg))
        } else {
            binding.ivIndexPhoto.setImageResource(R.drawable.no_photo_lg)
        }
        updateRequiredIndexViews()
        updateCoverPhoto()
        updateProfileBasicViews()
        updateProfilePhotosViews()
        updateProfileVideoViews()
        updateProfileIntroViews()
        updateProfileAboutViews()
        updateProfileTravelViews()
        updatePersonalityViews()
        updateInterestsViews()
        updateProfileOptionsViews()
        updateProfileGoalsViews()
        updateProfileSocialViews()
        activity?.invalidateOptionsMenu()

        // The dialog is closed only after every section has been redrawn with the new data.
        updateProfileDialog?.dismiss()
        updateProfileDialog = null
    }

    private fun updateRequiredIndexViews() {
        if (_binding == null) return
        if ((profile.require == 3 || profile.require == 2) && profile.indexPhoto.isEmpty()) {
            binding.ivIndexPhoto.strokeColor = ColorStateList.valueOf(Color.RED)
            binding.cardProfilePhoto.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.profileCardAlert))
            binding.btnEditProfilePhoto.setTextColor(Color.RED)
        } else {
            binding.ivIndexPhoto.strokeColor = ColorStateList.valueOf(Color.TRANSPARENT)
            binding.cardProfilePhoto.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.cardBackground))
            binding.btnEditProfilePhoto.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
        }
    }

    private fun updateCoverPhoto() {
        if (_binding == null) return
        // Without a cover photo, a blurred copy of the index thumbnail is shown. If there is no
        // index photo either, the placeholder is used.
        if (auth.coverPhoto.isEmpty()) {
            if (auth.indexPhoto.isNotEmpty()) {
                BiggerCitySingleton.getInstance(getContext()).imageLoader.get(Utilities.getIndexThumb(auth.indexPhoto), "", object : ImageLoader.ImageListener {
                    public override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                        // A null bitmap leaves the current image in place. Only an error response
                        // sets the placeholder.
                        if (response.bitmap != null) {
                            val bm = response.bitmap!!
                            try {
                                // If fastblur throws IllegalArgumentException for this bitmap, the
                                // placeholder is shown instead of leaving the view unchanged.
                                _binding?.ivCoverPhoto?.setImageBitmap(Utilities.fastblur(bm, 1f, 55))
                            } catch (e: IllegalArgumentException) {
                                _binding?.ivCoverPhoto?.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cover_placeholder))
                            }
                        }
                    }

                    public override fun onErrorResponse(error: VolleyError) {
                        _binding?.ivCoverPhoto?.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cover_placeholder))
                    }
                })
            } else {
                binding.ivCoverPhoto.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cover_placeholder))
            }
            binding.ivCoverAdd.visibility = View.INVISIBLE
        } else {
            if (imageLoader != null && profile.details.coverPhoto.isNotEmpty()) {
                binding.ivCoverAdd.visibility = View.INVISIBLE
                imageLoader!!.get("https://cdn.example" + "/media/pub/cover/" + profile.details.coverPhoto, ImageLoader.getImageListener(binding.ivCoverPhoto, R.drawable.cover_placeholder, R.drawable.cover_placeholder))
            } else {
                binding.ivCoverPhoto.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cover_placeholder))
                binding.ivCoverAdd.visibility = View.INVISIBLE
            }
        }
    }

    private fun updateRequiredViews() {
        // This is the same description rule as requireUpdate: fewer than 30 characters is flagged
        // when require is 1 or 3.
        if ((profile.require == 1 || profile.require == 3) && (profile.details.desc.isEmpty() || profile.details.desc.length < 30)) {
            binding.cardIntro.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.profileCardAlert))
            binding.btnEditIntro.setTextColor(Color.RED)
            binding.tvDesc.setTextColor(Color.RED)
        } else {
            binding.cardIntro.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.cardBackground))
            binding.btnEditIntro.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
            binding.tvDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText))
        }
    }

    companion object {
        /**
         * Shared across all instances. Ids are always handed out in the range 1..0x00FFFFFF.
         */
        private val sNextGeneratedId = AtomicInteger(1)
        fun generateViewId(): Int {
            // If another thread moves the counter between get() and compareAndSet(), the swap
            // fails and the loop retries. This way no two callers get the same id. The value
            // returned is the one from before the increment.
            while (true) {
                val result: Int = sNextGeneratedId.get()
                var newValue = result + 1
                if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result
                }
            }
        }
    }
}

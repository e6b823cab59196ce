package com.velsavo.BiggerCity.profiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupMenu
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import java.util.Locale

/**
 * Profile editing screen: wires the click and layout listeners, sizes the photo,
 * video and cover tiles, fills the section titles, and prepares the options menu.
 */
class UpdateProfileFragment: BaseFragment(), View.OnClickListener, VideoTranscodeListener,
    TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener,
    PopupMenu.OnMenuItemClickListener, MenuProvider {

    //region variables

    private var _binding: FragmentUpdateProfileBinding? = null
  
    //endregion
  
    //region lifecycle

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // _binding stays null until this point. Each album and cover layout listener checks it
        // first and does nothing once it is null.
        _binding = FragmentUpdateProfileBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // never nest scroll view with recycler views
        ViewCompat.setNestedScrollingEnabled(binding.svEditProfile, false)
        ViewCompat.setNestedScrollingEnabled(binding.recyclerTravel, false)

        //region photos and videos

        binding.btnEditProfilePhoto.setOnClickListener(this)
        binding.ivIndexPhoto.setOnClickListener(this)
        binding.btnEditCoverPhoto.setOnClickListener(this)
        binding.ivCoverPhoto.setOnClickListener(this)

        binding.cardCoverPhoto.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    // if binding is null (view has been destroyed)
                    if (_binding == null) return

                    val cardWidth = binding.cardCoverPhoto.width
                    // 0.5625 is 9/16, so a card 1080 px wide gives a cover 607 px tall after
                    // truncation. The add icon below uses the album tile formula on the card
                    // width, so it matches the album's add icon when both widths are equal.
                    binding.ivCoverPhoto.layoutParams.height = (0.5625f * cardWidth).toInt() // 16:9

                    val viewTreeObserver = binding.cardCoverPhoto.viewTreeObserver
                    if (viewTreeObserver != null) {
                        // The listener is removed so the sizing runs once. Reassigning
                        // layoutParams requests another layout pass, which would otherwise call
                        // this listener again.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }

                    // add icon sized from a quarter of the card width, less 16 times the truncated density
                    val maskWidth = (cardWidth - context.resources.displayMetrics.density.toInt() * 16) / 4

                    (binding.ivCoverAdd.layoutParams as ConstraintLayout.LayoutParams?)?.width = (maskWidth * 0.6).toInt()
                    (binding.ivCoverAdd.layoutParams as ConstraintLayout.LayoutParams?)?.height = (maskWidth * 0.6).toInt()

                    // reassign so the new size is applied
                    binding.ivCoverAdd.layoutParams = binding.ivCoverAdd.layoutParams
                }
            }
        )
      
        //endregion

        //region opt-in sections

        binding.btnEditBasics.setOnClickListener(this)
        binding.btnEditIntro.setOnClickListener(this)
        binding.btnEditAbout.setOnClickListener(this)
        binding.btnAddTravel.setOnClickListener(this)
        binding.btnEditPersonality.setOnClickListener(this)
        binding.btnEditInterests.setOnClickListener(this)
        binding.btnEditOptions.setOnClickListener(this)
        binding.btnEditGoals.setOnClickListener(this)
        binding.btnAddSocial.setOnClickListener(this)

        binding.ivPhoto0.setOnClickListener(this)
        binding.ivPhoto1.setOnClickListener(this)
        binding.ivPhoto2.setOnClickListener(this)
        binding.layoutAdd.setOnClickListener(this)
        binding.btnUploadPhoto.setOnClickListener(this)

        binding.layoutAlbum.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    // if binding is null (view has been destroyed)
                    if (_binding == null) return

                    // resize albums photos with the correct width at runtime

                    // max 4 photos for line
                    // 16 times the truncated density is taken for margins
                    val photoWidth = (binding.layoutAlbum.width - context.resources.displayMetrics.density.toInt() * 16) / 4
                    // ivPhoto0, ivPhoto1 and ivPhoto2 are given this one LayoutParams instance, so
                    // a later size change to any of them resizes all three. ivPhoto3 keeps its own
                    // RelativeLayout params and only copies the width and height. For example, an
                    // album 1080 px wide at density 2.75 (truncated to 2) gives (1080 - 32) / 4 =
                    // 262 px square tiles and an add icon of 0.6 * 262 = 157 px.
                    val params = binding.ivPhoto0.layoutParams
                    params.width = photoWidth
                    params.height = photoWidth

                    binding.ivPhoto0.layoutParams = params
                    binding.ivPhoto1.layoutParams = params
                    binding.ivPhoto2.layoutParams = params
                    (binding.ivPhoto3.layoutParams as RelativeLayout.LayoutParams).width = params.width
                    (binding.ivPhoto3.layoutParams as RelativeLayout.LayoutParams).height = params.height

                    // reassign so the new size is applied
                    binding.ivPhoto3.layoutParams = binding.ivPhoto3.layoutParams

                    // add icon sized from the same tile width
                    val maskWidth = (binding.layoutAlbum.width - context.resources.displayMetrics.density.toInt() * 16) / 4

                    (binding.ivAddPhoto.layoutParams as RelativeLayout.LayoutParams?)?.width = (maskWidth * 0.6).toInt()
                    (binding.ivAddPhoto.layoutParams as RelativeLayout.LayoutParams?)?.height = (maskWidth * 0.6).toInt()

                    // reassign so the new size is applied
                    binding.ivAddPhoto.layoutParams = binding.ivAddPhoto.layoutParams

                    val viewTreeObserver = binding.layoutAlbum.viewTreeObserver
                    if (viewTreeObserver != null) {
                        // The listener is removed only after every tile and the add icon are
                        // sized, so all of them are set in a single pass.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        )

        binding.ivVideoPlay0.setOnClickListener(this)
        binding.ivVideoPlay1.setOnClickListener(this)
        binding.ivVideoPlay2.setOnClickListener(this)
        binding.ivVideoPlay3.setOnClickListener(this)
        binding.btnUploadVideo.setOnClickListener(this)

        binding.layoutVideos.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                // set video width
                // max 4 thumbnails for line
                // 16 times the truncated density is taken for margins
                val videoWidth = (binding.layoutVideos.width - context.resources.displayMetrics.density.toInt() * 16) / 4
                // The four video thumbnails end up sharing this single LayoutParams instance, so
                // they always have the same size.
                val params = binding.ivVideo0.layoutParams
                params.width = videoWidth
                params.height = videoWidth

                binding.ivVideo0.layoutParams = params
                binding.ivVideo1.layoutParams = params
                binding.ivVideo2.layoutParams = params
                binding.ivVideo3.layoutParams = params

                // play icons sized from the same tile width
                val playWidth = (binding.layoutVideos.width - context.resources.displayMetrics.density.toInt() * 16) / 4

                (binding.ivVideoPlay0.layoutParams as RelativeLayout.LayoutParams?)?.width = (playWidth * 0.6).toInt()
                (binding.ivVideoPlay0.layoutParams as RelativeLayout.LayoutParams?)?.height = (playWidth * 0.6).toInt()

                (binding.ivVideoPlay1.layoutParams as RelativeLayout.LayoutParams?)?.width = (playWidth * 0.6).toInt()
                (binding.ivVideoPlay1.layoutParams as RelativeLayout.LayoutParams?)?.height = (playWidth * 0.6).toInt()

                (binding.ivVideoPlay2.layoutParams as RelativeLayout.LayoutParams?)?.width = (playWidth * 0.6).toInt()
                (binding.ivVideoPlay2.layoutParams as RelativeLayout.LayoutParams?)?.height = (playWidth * 0.6).toInt()

                (binding.ivVideoPlay3.layoutParams as RelativeLayout.LayoutParams?)?.width = (playWidth * 0.6).toInt()
                (binding.ivVideoPlay3.layoutParams as RelativeLayout.LayoutParams?)?.height = (playWidth * 0.6).toInt()

                // reassign so the new sizes are applied
                binding.ivVideoPlay0.layoutParams = binding.ivVideoPlay0.layoutParams
                binding.ivVideoPlay1.layoutParams = binding.ivVideoPlay1.layoutParams
                binding.ivVideoPlay2.layoutParams = binding.ivVideoPlay2.layoutParams
                binding.ivVideoPlay3.layoutParams = binding.ivVideoPlay3.layoutParams

                // The listener is removed last, after all thumbnails and play icons are sized, so
                // they are set once together.
                binding.layoutVideos.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        //endregion

        //region uppercase section titles

        binding.tvLanguagesTitle.text = Utilities.getLocalizedString(context, R.string.languages).uppercase(Locale.getDefault())
        binding.tvStatusTitle.text = Utilities.getLocalizedString(context, R.string.status).uppercase(Locale.getDefault())
        binding.tvRoleTitle.text = Utilities.getLocalizedString(context, R.string.role).uppercase(Locale.getDefault())
        binding.tvBuildTitle.text = Utilities.getLocalizedString(context, R.string.height_weight_build).uppercase(Locale.getDefault())
        binding.tvEthnicityTitle.text = Utilities.getLocalizedString(context, R.string.ethnicity).uppercase(Locale.getDefault())
        binding.tvEyeColorTitle.text = Utilities.getLocalizedString(context, R.string.eyes).uppercase(Locale.getDefault())
        binding.tvHairTitle.text = Utilities.getLocalizedString(context, R.string.hair).uppercase(Locale.getDefault())
        binding.tvBodyHairTitle.text = Utilities.getLocalizedString(context, R.string.body_hair).uppercase(Locale.getDefault())
        binding.tvSmokingTitle.text = Utilities.getLocalizedString(context, R.string.smoking).uppercase(Locale.getDefault())
        binding.tvDrinkingTitle.text = Utilities.getLocalizedString(context, R.string.drinking).uppercase(Locale.getDefault())
        binding.tvJoinedTitle.text = Utilities.getLocalizedString(context, R.string.joined).uppercase(Locale.getDefault())
        binding.tvCallsTitle.text = Utilities.getLocalizedString(context, R.string.allow_calls_from).uppercase(Locale.getDefault())
        binding.tvFlirtsTitle.text = Utilities.getLocalizedString(context, R.string.flirts).uppercase(Locale.getDefault())
        binding.tvGiftsTitle.text = Utilities.getLocalizedString(context, R.string.gifts).uppercase(Locale.getDefault())
        binding.tvNoCapturesTitle.text = Utilities.getLocalizedString(context, R.string.disable_screen_capture).uppercase(
            Locale.getDefault())
        binding.tvGoalsTitle.text = Utilities.getLocalizedString(context, R.string.goals).uppercase(Locale.getDefault())
        binding.tvInterestedInTitle.text = Utilities.getLocalizedString(context, R.string.interested_in).uppercase(Locale.getDefault())
        binding.tvContactsTitle.text = Utilities.getLocalizedString(context, R.string.prefer_contacts).uppercase(Locale.getDefault())

        //endregion

        binding.ivOptOut.rotation = 90f
        return root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        // The menu is cleared before anything is inflated. When the check below returns early, the
        // menu is left empty instead of keeping items from an earlier screen.
        menu.clear()

        // menu is shown only in UpdateProfileFragContainer
        if (activity is MainActivity && (activity as MainActivity).currentFragment !is UpdateProfileFragContainer) return
        // This is reached when the activity is not a MainActivity or is null, or when the current
        // fragment is an UpdateProfileFragContainer.
        menuInflater.inflate(R.menu.menu_profile_preview, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)

        // The menu can be empty when onCreateMenu returned early, so item 0 is read only if it
        // exists.
        if (menu.size() >= 1) {
            val item = menu.getItem(0)
            if (item != null) {
                // The first item is enabled only while the view exists and the edit scroll view is
                // visible. It stays disabled after the view is destroyed.
                item.isEnabled = _binding != null && binding.svEditProfile.visibility == View.VISIBLE
                // An alpha of 64 out of 255 dims the icon to about a quarter of its opacity while
                // the item is disabled.
                item.icon?.alpha = if (item.isEnabled) 255 else 64
            }
        }
    }

}

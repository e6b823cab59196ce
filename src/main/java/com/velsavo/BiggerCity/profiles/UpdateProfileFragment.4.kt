package com.velsavo.BiggerCity.profiles

import android.os.Build
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import com.google.android.material.chip.Chip
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener

class UpdateProfileFragment : BaseFragment(),
    View.OnClickListener,
    VideoTranscodeListener, TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener,
    PopupMenu.OnMenuItemClickListener, MenuProvider {

    private var _binding: FragmentUpdateProfileBinding? = null
    private lateinit var profile: UpdateProfileModel
    private var imageLoader: ImageLoader? = null
    private var travelAdapter: TravelListAdapter? = null
    private var iUpdateProfileFragment: IUpdateProfileFragment? = null

    fun updateProfileBasicViews(){
        // With no binding there are no views to update, so the call does nothing.
        if(_binding == null) return

        binding.tvUsername.text = updateProfileViewModel.profile.username

        //age and identity
        val ageFormat = String.format(Utilities.getLocalizedString(getContext(), R.string.age_mask), updateProfileViewModel.profile.stats.age)
        // With no identAs, the separator bullet is omitted too. Otherwise identAs is looked up by
        // name as a string resource of this package.
        val identAsStr = if (updateProfileViewModel.profile.stats.identAs.isEmpty()) "" else " \u2022 " + Utilities.getLocalizedString(
            getContext(),
            getContext().resources.getIdentifier(updateProfileViewModel.profile.stats.identAs, "string", getContext().packageName)
        )
        binding.tvAgeIdentAs.text = ageFormat + identAsStr

        //location
        binding.tvLocation.text = getHometownDisplayName()
    }

    private fun updateProfilePhotosViews(){
        if(_binding == null) return

        // There are exactly four photo slots. Photos past index 3 are not shown.
        val ivPhotos = arrayOf(binding.ivPhoto0, binding.ivPhoto1, binding.ivPhoto2, binding.ivPhoto3)

        for(p in 0..3){
            val loader: ImageLoader? = imageLoader
            // A slot gets the placeholder if it has no photo, if the filename is empty, or if
            // there is no loader. The same placeholder is also passed as the loading and error
            // image.
            if(profile.details.photos.isNotEmpty() && p < profile.details.photos.size){
                if(profile.details.photos[p].filename.isNotEmpty() && loader != null){
                    loader.get(
                        Utilities.getPhoto("https://cdn.photoapp.example/media/prot/members/", profile.details.photos[p].filename),
                        profile.details.photos[p].token,
                        ImageLoader.getImageListener(ivPhotos[p], R.drawable.no_photo_lg, R.drawable.no_photo_lg)
                    )

                }else{
                    ivPhotos[p].setImageResource(R.drawable.no_photo_lg)
                }
            }else{
                ivPhotos[p].setImageResource(R.drawable.no_photo_lg)
            }
        }
    }
    private fun updateProfileVideoViews(){
        val ivVideos = arrayOf(binding.ivVideo0, binding.ivVideo1, binding.ivVideo2, binding.ivVideo3)
        val ivPlayIcons = arrayOf(binding.ivVideoPlay0, binding.ivVideoPlay1, binding.ivVideoPlay2, binding.ivVideoPlay3)
        val ivOverlays = arrayOf(binding.videoOverlay0, binding.videoOverlay1, binding.videoOverlay2, binding.videoOverlay3)

        for(v in 0..3){
            if(profile.details.videos.isNotEmpty() && v < profile.details.videos.size){
                // status 20 = ready to play
                if(profile.details.videos[v].statusId == 20){

                    val loader: ImageLoader? = imageLoader
                    if(loader !=null){
                        loader.get(
                            "https://cdn.photoapp.example/media/prot/videos/mthumbs/${profile.details.videos[v].filename}",
                            profile.details.videos[v].token,
                            ImageLoader.getImageListener(ivVideos[v], R.drawable.no_photo_lg, R.drawable.no_photo_lg)
                        )
                        if(v == 3){
                            ivPlayIcons[v].setImageResource(R.drawable.ic_add)
                        }else{
                            ivPlayIcons[v].setImageResource(R.drawable.ic_play)
                        }
                        // Context.getColor(int) exists only from API 23. Older releases fall back
                        // to the deprecated Resources.getColor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ivOverlays[v].setBackgroundColor(getContext().getColor(R.color.colorCitizenFilter))
                        } else {
                            @Suppress("DEPRECATION")
                            ivOverlays[v].setBackgroundColor(resources.getColor(R.color.colorCitizenFilter))
                        }


                    }else{
                        ivVideos[v].setImageResource(R.drawable.no_photo_lg)

                        val bgColor: Int
                        // status 30 = rejected
                        if(profile.details.videos[v].statusId == 30){
                            ivPlayIcons[v].setImageResource(R.drawable.ic_alert)
                            bgColor = R.color.videoError
                        }else{
                            ivPlayIcons[v].setImageResource(R.drawable.ic_processing)
                            bgColor = R.color.videoProcessing
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ivOverlays[v].setBackgroundColor(getContext().getColor(bgColor))
                        } else {
                            @Suppress("DEPRECATION")
                            ivOverlays[v].setBackgroundColor(resources.getColor(bgColor))
                        }

                    }

                }else{
                    //Video processing or rejected
                    ivVideos[v].setImageResource(R.drawable.no_photo_lg)

                    val bgColor: Int
                    // Any status other than 20 and 30 is styled as processing.
                    if(profile.details.videos[v].statusId == 30){
                        ivPlayIcons[v].setImageResource(R.drawable.ic_alert)
                        bgColor = R.color.videoError
                    }else{
                        ivPlayIcons[v].setImageResource(R.drawable.ic_processing)
                        bgColor = R.color.videoProcessing
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ivOverlays[v].setBackgroundColor(getContext().getColor(bgColor))
                    } else {
                        @Suppress("DEPRECATION")
                        ivOverlays[v].setBackgroundColor(resources.getColor(bgColor))
                    }

                }
            }else{
                ivVideos[v].setImageResource(R.drawable.no_photo_lg)

                // An empty slot shows a play icon, except the last slot, which shows an add icon.
                if(v == 3){
                    ivPlayIcons[v].setImageResource(R.drawable.ic_add)
                }else{
                    ivPlayIcons[v].setImageResource(R.drawable.ic_play)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ivOverlays[v].setBackgroundColor(getContext().getColor(R.color.colorCitizenFilter))
                } else {
                    @Suppress("DEPRECATION")
                    ivOverlays[v].setBackgroundColor(resources.getColor(R.color.colorCitizenFilter))
                }
            }
        }

    }
    fun updateProfileIntroViews(){
        if(_binding == null) return

        //show headline
        updateProfileViewModel.profile.details.headline = Utilities.stripHtml(updateProfileViewModel.profile.details.headline)
        if (updateProfileViewModel.profile.details.headline.isEmpty()) {
            binding.tvHeadline.text = Utilities.getLocalizedString(getContext(), R.string.about_me)
        } else {
            binding.tvHeadline.text = updateProfileViewModel.profile.details.headline
        }

        //show description
        updateProfileViewModel.profile.details.desc = Utilities.stripHtml(updateProfileViewModel.profile.details.desc)
        if (updateProfileViewModel.profile.details.desc.isEmpty()) {
            binding.tvDesc.text = Utilities.getLocalizedString(getContext(), R.string.intro)
        } else {
            binding.tvDesc.text = updateProfileViewModel.profile.details.desc
        }

        // Required-field indicators are refreshed after the headline and description may have
        // changed.
        updateRequiredViews()
    }
    fun updateProfileAboutViews(){
        if(_binding == null) return

        //languages
        binding.tvLanguages.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.stats.langs,
            true
        )

        //status
        binding.tvStatus.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.stats.status.toString(),
            true
        )

        //role
        binding.tvRole.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.role.toString(),
            true
        )

        //Height
        val heightSb = StringBuilder()
        // Height uses feet and inches for units 0 and 1, and centimetres for any other value.
        // Weight uses the en mask for 0, kilograms for 2 and stones for anything else, so unit 1
        // pairs feet and inches with stones.
        val unit = Utilities.getUnits(auth.units, getContext())
        when(unit){
            0, 1 -> {
                val heightFtIn = Utilities.getHeightFtIn(updateProfileViewModel.profile.details.heightIn)
                heightSb.append(heightFtIn)
            }
            else -> { //metric
                val heightCm = Utilities.getHeightCm(updateProfileViewModel.profile.details.heightIn)
                val heightCmFormat = String.format(Utilities.getLocalizedString(getContext(), R.string.height_mask_si), heightCm)
                heightSb.append(heightCmFormat)
            }
        }

        //weight
        when(unit){
            0 -> {
                val weightEnFormat = String.format(Utilities.getLocalizedString(getContext(), R.string.weight_mask_en), updateProfileViewModel.profile.details.weightLbs.toInt())
                heightSb.append(" \u2022 $weightEnFormat")
            }
            2 -> {
                val weightKg = Utilities.getWeightKg(updateProfileViewModel.profile.details.weightLbs)
                val weightKgFormat = String.format(Utilities.getLocalizedString(getContext(), R.string.weight_mask_si), weightKg)
                heightSb.append(" \u2022 $weightKgFormat")
            }
            else -> {
                val stones = Utilities.getWeightStones(getContext(), updateProfileViewModel.profile.details.weightLbs)
                heightSb.append(" \u2022 $stones")
            }
        }

        //build
        if (updateProfileViewModel.profile.details.build != 0){
            val buildStr = Utilities.getProfileItemsString(
                getContext(),
                updateProfileViewModel.profile.details.build.toString(),
                true
            )
            heightSb.append(" \u2022 $buildStr")
        }
        binding.tvBuild.text = heightSb.toString()

        //Ethnicity
        binding.tvEthnicity.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.ethnicity.toString(),
            true
        )

        //EyeColor
        binding.tvEyeColor.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.eyes.toString(),
            true
        )

        //Hair
        val hairSb = StringBuilder()
        // Hair and facial hair of 0 are left out. The bullet goes only between two present values.
        // If both are 0, the P0 string is shown.
        if(updateProfileViewModel.profile.details.hair != 0){
            val hairStr = Utilities.getProfileItemsString(
                getContext(),
                updateProfileViewModel.profile.details.hair.toString(),
                true
            )
            hairSb.append(hairStr)
        }
        if(updateProfileViewModel.profile.details.facialHair != 0){
            if(hairSb.isNotEmpty()){
                hairSb.append(" \u2022 ")
            }
            val facialHairStr = getProfileItemsString(profile.details.facialHair.toString())
            hairSb.append(facialHairStr)
        }
        binding.tvHair.text = hairSb.ifEmpty { Utilities.getLocalizedString(getContext(), R.string.P0) }

        //BodyHair
        binding.tvBodyHair.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.bodyHair.toString(),
            true
        )

        //smoking
        binding.tvSmoking.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.smoking.toString(),
            true
        )

        //drinking
        binding.tvDrinking.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.drinking.toString(),
            true
        )

        //joined
        val registeredOn: String
        // regAge is a count of days. Integer division truncates in the weeks, months and years
        // branches: 15 days gives 15 / 7 = 2 weeks, 200 days gives 200 / 30 = 6 months, and 1000
        // days gives 1000 / 365 = 2 years. A value from 7 to 13 gives 1 passed to the plural weeks
        // mask.
        if (updateProfileViewModel.profile.regAge == 0) { //0 = today
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.today
            )
        } else if (updateProfileViewModel.profile.regAge == 1) { //1 = day ago
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.day_ago
            )
        } else if (updateProfileViewModel.profile.regAge < 7) { //2-6 = week ago
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.week_ago
            )
        } else if (updateProfileViewModel.profile.regAge < 30) { //7-29 = X weeks ago
            val weeks = updateProfileViewModel.profile.regAge / 7
            registeredOn = String.format(
                Utilities.getLocalizedString(getContext(), R.string.weeks_ago_mask),
                weeks
            )
        } else if (updateProfileViewModel.profile.regAge < 60) { //30-59 = month ago
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.month_ago
            )
        } else if (updateProfileViewModel.profile.regAge < 365) { //60-364 = X months ago
            val months = updateProfileViewModel.profile.regAge / 30
            registeredOn = String.format(
                Utilities.getLocalizedString(getContext(), R.string.months_ago_mask),
                months
            )
        } else if (updateProfileViewModel.profile.regAge < 730) { //365-729 = over year
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.over_year_ago
            )
        } else { //730+ = X years ago
            val years = updateProfileViewModel.profile.regAge / 365
            registeredOn = String.format(
                Utilities.getLocalizedString(getContext(), R.string.years_ago_mask),
                years
            )
        }
        binding.tvJoined.text = registeredOn
    }

    private fun updateProfileTravelViews(){

        // The adapter is created once from the model's travel list, and later calls reuse it.
        if(travelAdapter == null){
            travelAdapter = TravelListAdapter(getContext(), updateProfileViewModel.profile.details.travel, this, true)
            binding.recyclerTravel.adapter = travelAdapter
        }



        val nPlans = if(travelAdapter!= null) travelAdapter!!.itemCount else 0
        binding.recyclerTravel.visibility = if(nPlans > 0) View.VISIBLE else View.GONE

        // member levels below 20 need an upgrade to publish travel plans
        if(auth.memberLevel < 20 && nPlans > 0){

            if(binding.cardPremiumPublish.visibility != View.VISIBLE){
                binding.cardPremiumPublish.visibility = View.VISIBLE
            }

            // The click listener is set again on every refresh, which replaces the previous one.
            // It does nothing when no IUpdateProfileFragment is attached.
            binding.cardPremiumPublish.setOnClickListener{
                if(iUpdateProfileFragment != null){
                    iUpdateProfileFragment!!.openUpgradeFragment()
                }
            }
        }else{
            // The card is hidden whenever there are no plans or the member level is 20 or higher.
            binding.cardPremiumPublish.visibility = View.GONE
        }
    }
    fun addTravelPlan(travelPlanModel: TravelPlanModel){
        // Once the adapter exists, plans go through appendPlan. Before that, they are added to the
        // model list, which the adapter picks up when the refresh below creates it.
        if(travelAdapter != null){
            travelAdapter?.appendPlan(travelPlanModel)
        }else{
            updateProfileViewModel.profile.details.travel.add(travelPlanModel)
        }
        updateProfileTravelViews()
    }


    private fun updatePersonalityViews(){
        if(_binding == null) return

        // Chips are cleared first so that calling this again rebuilds the group instead of adding
        // duplicate chips.
        binding.chipGroupPersonality.removeAllViews()

        // A value of "-1" is written back into the model as "0", so the model and this check both
        // treat it as "no selection", which hides the chip group.
        if(updateProfileViewModel.profile.details.personality == "-1") updateProfileViewModel.profile.details.personality = "0"
        if(updateProfileViewModel.profile.details.personality == "0"){
            binding.chipGroupPersonality.visibility = View.GONE
        }else{
            binding.chipGroupPersonality.visibility = View.VISIBLE

            // The value is a pipe-separated list of ids, and each id names a string resource
            // "P<id>". For example, "3|12" produces two chips, labelled from P3 and P12.
            val persIds = updateProfileViewModel.profile.details.personality.split("|")

            for (persId in persIds) {
                val chip = Chip(getContext(), null, R.style.BcpiChipAction)
                val resStrID = getContext().resources.getIdentifier(
                    "P$persId",
                    "string",
                    getContext().packageName
                )
                chip.text = Utilities.getLocalizedString(getContext(), resStrID)
                chip.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText))
                binding.chipGroupPersonality.addView(chip)
            }
        }
    }
    private fun updateInterestsViews(){
        if(_binding == null) return

        binding.chipGroupInterests.removeAllViews()

        // As with personality, "-1" is stored back as "0", and "0" hides the group.
        if(updateProfileViewModel.profile.details.interests == "-1") updateProfileViewModel.profile.details.interests = "0"
        if(updateProfileViewModel.profile.details.interests == "0"){
            binding.chipGroupInterests.visibility = View.GONE
        }else{
            binding.chipGroupInterests.visibility = View.VISIBLE

            // The ids are pipe-separated and each one maps to the string resource "P<id>", the
            // same as for personality.
            val intIds = updateProfileViewModel.profile.details.interests.split("|")

            for (intId in intIds) {
                val chip = Chip(getContext(), null, R.style.BcpiChipAction)
                val resStrID = getContext().resources.getIdentifier(
                    "P$intId",
                    "string",
                    getContext().packageName
                )
                chip.text = Utilities.getLocalizedString(getContext(), resStrID)
                chip.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText))
                binding.chipGroupInterests.addView(chip)
            }
        }
    }

}

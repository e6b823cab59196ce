package com.velsavo.BiggerCity.profiles

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONObject

class UpdateProfileFragment : BaseFragment(), View.OnClickListener, VideoTranscodeListener, TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener, PopupMenu.OnMenuItemClickListener, MenuProvider {

    private var _binding: FragmentUpdateProfileBinding? = null
    private var iUpdateProfileFragment: IUpdateProfileFragment? = null
    var profile = UpdateProfileModel()
    private val callsFromList = ArrayList<FilterItem>()

    private var interestedInArray = ArrayList<InterestedInModel>()

    fun updateProfileOptionsViews() {
        // The view may not exist yet or may already be destroyed. The private helpers below skip
        // this check and rely on their callers having made it.
        if(null == _binding) return
        // Matches the profile's talkSetupId against each item's id as a string. If nothing
        // matches, the label is left blank.
        val callsSetupTitle = callsFromList.filter { it?.itemId == updateProfileViewModel.profile?.talkSetupId.toString() }.firstOrNull()?.title ?: ""
        binding.tvCalls.text = callsSetupTitle
        binding.tvFlirts.text = if (updateProfileViewModel.profile?.allowFlirts == true) {
            Utilities.getLocalizedString(context, R.string.enabled)
        } else {
            Utilities.getLocalizedString(context, R.string.disabled)
        }
        binding.tvGifts.text = if (updateProfileViewModel.profile?.allowGifts == true) {
            Utilities.getLocalizedString(context, R.string.enabled)
        } else {
            Utilities.getLocalizedString(context, R.string.disabled)
        }
        binding.tvNoCaptures.text = if (updateProfileViewModel.profile?.noCaptures == true) {
            Utilities.getLocalizedString(context, R.string.enabled)
        } else {
            Utilities.getLocalizedString(context, R.string.disabled)
        }
    }

    fun updateProfileGoalsViews() {
        if(null == _binding) return
        // Any gStatusId other than 0 counts as having goals set.
        auth.setGoals(updateProfileViewModel.profile?.details?.gStatusId != 0)
        // A gStatusId of 0 means no goals are set. The card is styled as an alert and every goal
        // section is hidden.
        if (updateProfileViewModel.profile?.details?.gStatusId == 0) {
            binding.cardGoals.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.profileCardAlert
                )
            )
            binding.btnEditGoals.setTextColor(Color.RED)
            binding.tvGoalsTitle.setTextColor(Color.RED)
            binding.tvGoalsTitle.text = Utilities.getLocalizedString(
                context,
                R.string.goals
            )
            binding.cardOptOut.visibility = View.GONE
            binding.chipGroupLookFor.visibility = View.GONE
            binding.tvInterestedInTitle.visibility = View.GONE
            binding.chipGroupInterestedIn.visibility = View.GONE
            binding.tvContactsTitle.visibility = View.GONE
            binding.chipGroupContacts.visibility = View.GONE
        } else {
            binding.cardGoals.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.cardBackground
                )
            )
            binding.btnEditGoals.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                )
            )
            binding.tvGoalsTitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryText
                )
            )
            binding.tvGoalsTitle.text = Utilities.getLocalizedString(
                context,
                R.string.looking_for
            )
            // The opt-out card is hidden first, then shown again only for gStatusId 2. Every other
            // non-zero status renders the look-for, interested-in and contacts sections instead.
            binding.cardOptOut.visibility = View.GONE
            if (updateProfileViewModel.profile?.details?.gStatusId == 2) {
                binding.cardOptOut.visibility = View.VISIBLE
                binding.chipGroupLookFor.visibility = View.GONE
                binding.tvInterestedInTitle.visibility = View.GONE
                binding.chipGroupInterestedIn.visibility = View.GONE
                binding.tvContactsTitle.visibility = View.GONE
                binding.chipGroupContacts.visibility = View.GONE
            } else {
                updateProfileLookFor()
                updateProfileInterestedIn()
                updateProfileContacts()
            }
        }
    }

    fun updateProfileSocialViews() {
        if(null == _binding) return
        // Chips are rebuilt from scratch on every call, so repeated calls never leave duplicates.
        binding.chipGroupSocial.removeAllViews()
        if (updateProfileViewModel.profile?.details?.social?.isEmpty() == true) {
            binding.chipGroupSocial.visibility = View.GONE
            binding.cardPremiumPublishSocial.visibility = View.GONE
        } else {
            binding.chipGroupSocial.visibility = View.VISIBLE
            // Below member level 20 the premium card is shown. The visibility check keeps the
            // click listener from being reattached on every rebuild.
            if (auth.memberLevel < 20 && binding.cardPremiumPublishSocial.visibility != View.VISIBLE) {
                binding.cardPremiumPublishSocial.visibility = View.VISIBLE
                binding.cardPremiumPublishSocial.setOnClickListener { iUpdateProfileFragment?.openUpgradeFragment() }
            }
            updateProfileViewModel.profile?.details?.social?.withIndex()?.forEach { (pos, social) ->
                val chip = Chip(context, null, R.style.BcpiChipAddSocial)
                // The tag holds the chip's list index. The delete and open handlers look the link
                // up by that index, and rebuilding after a delete keeps tags in line with the
                // list.
                chip.tag = pos
                // An empty url, or the literal text "null", means there is no link to open. The
                // account id is shown beside the name instead.
                chip.text = if (social.url.isEmpty() || social.url == "null") {
                    social.name + ": " + social.accountId
                } else {
                    social.name
                }
                chip.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                // A platformId beyond the icon table falls back to the first icon.
                var iconId = Utilities.socialIcon[0]
                if (social.platformId < Utilities.socialIcon.size) {
                    iconId = Utilities.socialIcon[social.platformId]
                }
                chip.iconStartPadding = Utilities.dpToPx(8).toFloat()
                chip.chipIconSize = Utilities.dpToPx(24).toFloat()
                chip.setChipIconResource(iconId)
                chip.chipIcon?.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                chip.setCloseIconResource(R.drawable.ic_fab_delete)
                chip.closeIconEndPadding = Utilities.dpToPx(8).toFloat()
                chip.closeIconSize = Utilities.dpToPx(24).toFloat()
                chip.closeIcon?.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                chip.isCloseIconVisible = true
                binding.chipGroupSocial.addView(chip)
                chip.setOnCloseIconClickListener {
                    val tag: Any?
                    tag = it.tag
                    if (tag is Int) {
                        displayConfirmDeleteSocial(tag)
                    }
                }
                chip.setOnClickListener { v ->
                    val tag: Any?
                    tag = v.tag
                    // The index is checked again because the list can change between rendering and
                    // the tap. The url test matches the one used for the chip text.
                    if (tag is Int && tag < profile.details.social.size && profile.details.social.get(
                            tag
                        ).url.isNotEmpty() && profile.details.social.get(
                            tag
                        ).url != "null"
                    ) {
                        openUrl(profile.details.social.get(tag).url)
                    }
                }
            }
        }
    }

    private fun displayConfirmDeleteSocial(index: Int) {
        // An index that is out of range shows no dialog.
        if (index < profile.details.social.size) {
            val social = profile.details.social.get(index)
            val builder =
                MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            // The dialog keeps the link object itself, so deletion removes it by equality rather
            // than by its position when tapped.
            builder
                .setTitle(social.name)
                .setMessage(
                    Utilities.getLocalizedString(
                        context,
                        R.string.social_delete_confirm
                    )
                )
                .setPositiveButton(R.string.and_yes) { dialogInterface, _ ->
                    onDeleteSocial(
                        social
                    )
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.and_no) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
            val alertDialog = builder.create()
            // The user has to pick yes or no; tapping outside does not dismiss the dialog.
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
        }
    }

    private fun onDeleteSocial(socialLinkModel: SocialLinkModel) {
        val link = "user/profile/edit/social/" + socialLinkModel.linkId
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.DELETE, link, null, false, true, object :
                VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    param: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, param)
                    // Only status 1 removes the link locally. Any other status leaves the list and
                    // the chips unchanged.
                    if (status == 1) {
                        if (profile.details.social.contains(
                                socialLinkModel
                            )
                        ) {
                            profile.details.social.remove(
                                socialLinkModel
                            )
                        }
                        // Rebuilding reassigns the index tags to match the shortened list.
                        updateProfileSocialViews()
                    }
                }
            }
        )
    }

    private fun openUrl(url: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // If the fragment is detached, activity is null and nothing opens.
            activity?.startActivity(intent)
    }

    private fun updateProfileLookFor() {
        binding.chipGroupLookFor.visibility = View.VISIBLE
        binding.chipGroupLookFor.removeAllViews()
        // gSeeking is a "|" separated list of ids, and "0" stands for anything. For example, "0|3"
        // gives an "anything" chip followed by the P3 string.
        val gSeeking = updateProfileViewModel.profile.details.gSeeking.split("|").toTypedArray()
        for (i in gSeeking.indices) {
            val chip = Chip(context, null, R.style.BcpiChipAction)
            chip.text = if (gSeeking[i] == "0") {
                Utilities.getLocalizedString(
                    context,
                    R.string.opt_anything
                )
            } else {
                // Seeking ids map to string resources named "P<id>"
                Utilities.getLocalizedString(context, context.resources.getIdentifier(
                    "P" + gSeeking[i], "string", context.packageName))
            }
            chip.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryText
                )
            )
            binding.chipGroupLookFor.addView(chip)
        }
    }

    private fun updateProfileInterestedIn() {
        binding.tvInterestedInTitle.visibility = View.VISIBLE
        binding.chipGroupInterestedIn.visibility = View.VISIBLE
        binding.chipGroupInterestedIn.removeAllViews()
        // The list is replaced on every render so that entries from an earlier profile state do
        // not carry over.
        interestedInArray = ArrayList()
        val gComTags = updateProfileViewModel.profile?.details?.gComTags?.split("|")?.toTypedArray()
        // A gComTags value of exactly "0" shows a single "anyone" chip.
        if (gComTags?.isEmpty() == true || updateProfileViewModel.profile?.details?.gComTags == "0") {
            val interestedInModel = InterestedInModel()
            interestedInModel.interestedInString =
                Utilities.getLocalizedString(context, R.string.opt_anyone)
            interestedInArray.add(interestedInModel)
        } else {
            gComTags?.forEach {
                val interestedInModel = InterestedInModel()
                interestedInModel.interestedInString = Utilities.getLocalizedString(
                    context,
                    context.resources.getIdentifier("P$it", "string", context.packageName)
                )
                interestedInArray.add(interestedInModel)
            }
        }
        updateProfileViewModel.profile?.details?.let { details ->
            // An arrow chip separates the tags from the age and build filters
            if(18 != details.gAgeMin || 99 != details.gAgeMax || (0 != details.gBuilds.length && "0" != details.gBuilds)) {
                val interestedInModel = InterestedInModel()
                interestedInModel.displayArrow = true
                interestedInArray.add(interestedInModel)
            }
            if(18 != details.gAgeMin || 99 != details.gAgeMax) {
                val interestedInModel = InterestedInModel()
                val ageRange = String.format(Utilities.getLocalizedString(context, R.string.age_range_mask), details.gAgeMin, details.gAgeMax)
                interestedInModel.interestedInString = ageRange
                interestedInArray.add(interestedInModel)
            }
            // A gBuilds value of "0" means no build filter; otherwise each id becomes its own
            // P<id> chip.
            val gBuilds = details.gBuilds.split("|").toTypedArray()
            if(gBuilds.isNotEmpty() && "0" != details.gBuilds) {
                gBuilds.forEach { build ->
                    val interestedInModel = InterestedInModel()
                    interestedInModel.interestedInString = Utilities.getLocalizedString(context, context.resources.getIdentifier(
                        "P$build", "string", context.packageName))
                    interestedInArray.add(interestedInModel)
                }
            }
        }
        interestedInArray.forEachIndexed { index, interestedInModel ->
            if(interestedInModel.displayArrow) {
                val chip = Chip(context, null, R.style.BcpiChipAction)
                chip.text = null
                chip.chipBackgroundColor = ColorStateList.valueOf(Color.TRANSPARENT)
                chip.chipIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_forward)
                chip.textStartPadding = 0F
                chip.textEndPadding = 0F
                chip.iconStartPadding = 4F
                chip.iconEndPadding = 4F
                chip.chipIcon?.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                binding.chipGroupInterestedIn.addView(chip)
            } else {
                val chip = Chip(context, null, R.style.BcpiChipAction)
                chip.text = interestedInArray[index].interestedInString
                chip.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                binding.chipGroupInterestedIn.addView(chip)
            }
        }
    }

    private fun updateProfileContacts() {
        // A gContacts value of 0 hides the section. The early return comes before removeAllViews,
        // so any earlier chip stays in the group, hidden.
        if (updateProfileViewModel.profile?.details?.gContacts == 0) {
            binding.tvContactsTitle.visibility = View.GONE
            binding.chipGroupContacts.visibility = View.GONE
            return
        }
        binding.tvContactsTitle.visibility = View.VISIBLE
        binding.chipGroupContacts.visibility = View.VISIBLE
        binding.chipGroupContacts.removeAllViews()
        // gContacts is one id, so at most one chip is shown, labelled from the matching P<id>
        // string.
        val chip = Chip(context, null, R.style.BcpiChipAction)
        chip.text = Utilities.getLocalizedString(
            context,
            context.resources.getIdentifier("P" + updateProfileViewModel.profile?.details?.gContacts, "string", context.packageName)
        )
        chip.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.colorPrimaryText
            )
        )
        binding.chipGroupContacts.addView(chip)
    }

    internal fun displayProfilePhoto(position: Int) {
        iUpdateProfileFragment?.displayPhoto(
            Globals.PhotoType.PROFILE,
            "",
            auth.memberId,
            position,
            position == 4,
            false,
            ArrayList(),
            null
        )
    }

    fun displayVideo(position: Int) {
        iUpdateProfileFragment?.displayVideo(
            (profile.details.videos.get(position) as ProfileMediaModel).filename,
            auth.memberId,
            position == 4,
            0, MediaReactionModel(),
            position,
            false
        )
    }
}

/*
 * Wraps one inflated profile-view layout and exposes its child views as typed final fields, so
 * callers reach them without repeated id lookups. Both inflate methods build the view tree from
 * R.layout.fragment_profile_view and then hand its root to bind. bind looks up each id beneath
 * that root in a fixed order, casts the result to its field's type and passes everything to the
 * private constructor. Most lookups are required, and the first missing one ends bind with a
 * NullPointerException naming that id; three lookups are stored whether found or null. Fields are
 * assigned once and never change, so a binding stays tied to the tree it was built from.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.profiles.ProfileScrollView;
import com.velsavo.BiggerCity.utils.FadeInNetworkImageView;
import com.velsavo.BiggerCity.utils.RoundedImageView;

import me.relex.circleindicator.CircleIndicator3;

/**
 * A view binding for {@link com.velsavo.BiggerCity.R.layout#fragment_profile_view}
 */
public final class FragmentProfileViewBinding implements ViewBinding {
    /**
     * The view bind was called with, returned unchanged by getRoot; bind also stores this same
     * object in layoutProfile, so both fields refer to one view.
     */
    @NonNull
    private final View rootView;

    @Nullable
    public final MaterialCardView cardBirthday;

    @Nullable
    public final MaterialCardView cardOptOut;

    /**
     * The six ChipGroup fields are required by bind in declaration order, chipGroupContacts first;
     * if several are absent, only the earliest in that order appears in the error message.
     */
    @Nullable
    public final ChipGroup chipGroupContacts;

    @Nullable
    public final ChipGroup chipGroupInterestedIn;

    @Nullable
    public final ChipGroup chipGroupInterests;

    @Nullable
    public final ChipGroup chipGroupLookFor;

    @Nullable
    public final ChipGroup chipGroupPersonality;

    @Nullable
    public final ChipGroup chipGroupSocial;

    @Nullable
    public final ConstraintLayout constraintLayoutDesc;

    /**
     * Typed as plain View, as are layoutDistance and viewPadding, so bind accepts a view of any
     * class under these ids and only a missing view makes it fail.
     */
    @Nullable
    public final View dummyProfilePic;

    @Nullable
    public final ViewFlipper flipperFavs;

    @Nullable
    public final ViewFlipper flipperLock;

    /**
     * Typed with CircleIndicator3 from the me.relex circleindicator library; bind only finds and
     * casts it, and nothing in this class connects it to viewPager or any other view.
     */
    @Nullable
    public final CircleIndicator3 indicator;

    @Nullable
    public final ImageView ivBbBadge;

    @Nullable
    public final ImageView ivBcBadge;

    @Nullable
    public final ImageView ivBirthday;

    @Nullable
    public final ImageView ivBlocked;

    @Nullable
    public final ImageView ivBvBadge;

    @Nullable
    public final ImageView ivCall;

    @Nullable
    public final ImageView ivChevron;

    @Nullable
    public final ImageView ivCoverPhoto;

    @Nullable
    public final ImageView ivEditProfile;

    @Nullable
    public final ImageView ivEnote;

    @Nullable
    public final ImageView ivFavsAdd;

    @Nullable
    public final ImageView ivFavsDel;

    @Nullable
    public final ImageView ivFlirt;

    @Nullable
    public final ImageView ivGift;

    @Nullable
    public final ImageView ivKey;

    @Nullable
    public final ImageView ivLock;

    @Nullable
    public final ImageView ivLogin;

    @Nullable
    public final ImageView ivOptOut;

    /**
     * Held as the app's FadeInNetworkImageView rather than ImageView, so callers get that
     * subclass's methods directly; the view under this id must be an instance of that class or the
     * cast in bind fails.
     */
    @Nullable
    public final FadeInNetworkImageView ivProfilePic;

    @Nullable
    public final ImageView ivSeen;

    /**
     * Held as RoundedImageView; as with ivProfilePic, a view of another class under this id makes
     * bind fail on the cast rather than on the null check.
     */
    @Nullable
    public final RoundedImageView ivThumb;

    @Nullable
    public final ImageView ivTraveling;

    @Nullable
    public final ImageView ivUnlock;

    @Nullable
    public final RelativeLayout layoutDescDiv;

    @Nullable
    public final RelativeLayout layoutDescription;

    @Nullable
    public final View layoutDistance;

    @Nullable
    public final LinearLayout layoutExtended;

    @Nullable
    public final RelativeLayout layoutGoalsDiv;

    @Nullable
    public final RelativeLayout layoutPersonalDiv;

    @Nullable
    public final ConstraintLayout layoutPhotos;

    @Nullable
    public final RelativeLayout layoutPhotosDiv;

    /**
     * Never looked up by id: bind assigns the root view itself, so this is never null and is
     * always the same object getRoot returns.
     */
    @Nullable
    public final View layoutProfile;

    /**
     * Can be null on a built instance, because bind records whatever findChildViewById returns for
     * this id without checking it; callers need to test it before use.
     */
    @Nullable
    public final View layoutProfileButtons;

    @Nullable
    public final LinearLayout layoutProfileDesc;

    @Nullable
    public final RelativeLayout layoutSeen;

    @Nullable
    public final RelativeLayout layoutSocialDiv;

    @Nullable
    public final RelativeLayout layoutTraitsDiv;

    @Nullable
    public final RelativeLayout layoutTravelDiv;

    @Nullable
    public final ConstraintLayout layoutVideos;

    /**
     * Optional like layoutProfileButtons; a null here means no view with this id lies beneath the
     * root, and bind still succeeds.
     */
    @Nullable
    public final LinearLayout llProfileInfo;

    @Nullable
    public final ProgressBar pbLoading;

    @Nullable
    public final ProgressBar pbLoadingDetails;

    @Nullable
    public final RecyclerView recyclerTravel;

    /**
     * The third view bind stores without a null check; using it unguarded risks a
     * NullPointerException whenever the inflated tree lacks this id.
     */
    @Nullable
    public final RelativeLayout rlTopProfile;

    /**
     * Held as the app's ProfileScrollView; bind requires it, so it is present on every instance,
     * and the found view must be of that class for the cast to pass.
     */
    @Nullable
    public final ProfileScrollView svProfile;

    @Nullable
    public final TextView tvAboutMe;

    @Nullable
    public final TextView tvAgeIdent;

    @Nullable
    public final TextView tvBirthday;

    @Nullable
    public final TextView tvContactsTitle;

    @Nullable
    public final TextView tvDistance;

    @Nullable
    public final TextView tvGoalsTitle;

    @Nullable
    public final TextView tvHeader;

    @Nullable
    public final TextView tvInactive;

    @Nullable
    public final TextView tvInterestedInTitle;

    @Nullable
    public final TextView tvInterestsTitle;

    @Nullable
    public final TextView tvLocation;

    @Nullable
    public final TextView tvOptOut;

    @Nullable
    public final TextView tvPersonalityTitle;

    @Nullable
    public final TextView tvPhotosTitle;

    @Nullable
    public final TextView tvSeen;

    @Nullable
    public final TextView tvSocialTitle;

    @Nullable
    public final TextView tvTravel;

    @Nullable
    public final TextView tvVideosTitle;

    @Nullable
    public final View viewPadding;

    /**
     * Last field and last lookup in bind; as a required view, its absence is reported only when
     * every earlier required lookup has succeeded.
     */
    @Nullable
    public final ViewPager2 viewPager;

    /**
     * Private, so bind is the only way to get an instance. It stores each argument as given, with
     * no checks. The long runs of same-typed parameters, such as the ImageView block and the
     * TextView block, mean two swapped arguments in the call from bind would still compile and
     * silently wire a field to the wrong view, so parameter order and argument order must be kept
     * in step.
     */
    private FragmentProfileViewBinding(@NonNull View rootView, @Nullable MaterialCardView cardBirthday,
            @Nullable MaterialCardView cardOptOut, @Nullable ChipGroup chipGroupContacts,
            @Nullable ChipGroup chipGroupInterestedIn, @Nullable ChipGroup chipGroupInterests,
            @Nullable ChipGroup chipGroupLookFor, @Nullable ChipGroup chipGroupPersonality,
            @Nullable ChipGroup chipGroupSocial, @Nullable ConstraintLayout constraintLayoutDesc,
            @Nullable View dummyProfilePic, @Nullable ViewFlipper flipperFavs,
            @Nullable ViewFlipper flipperLock, @Nullable CircleIndicator3 indicator,
            @Nullable ImageView ivBbBadge, @Nullable ImageView ivBcBadge,
            @Nullable ImageView ivBirthday, @Nullable ImageView ivBlocked,
            @Nullable ImageView ivBvBadge, @Nullable ImageView ivCall,
            @Nullable ImageView ivChevron, @Nullable ImageView ivCoverPhoto,
            @Nullable ImageView ivEditProfile, @Nullable ImageView ivEnote,
            @Nullable ImageView ivFavsAdd, @Nullable ImageView ivFavsDel, @Nullable ImageView ivFlirt,
            @Nullable ImageView ivGift, @Nullable ImageView ivKey, @Nullable ImageView ivLock,
            @Nullable ImageView ivLogin, @Nullable ImageView ivOptOut,
            @Nullable FadeInNetworkImageView ivProfilePic, @Nullable ImageView ivSeen,
            @Nullable RoundedImageView ivThumb, @Nullable ImageView ivTraveling,
            @Nullable ImageView ivUnlock, @Nullable RelativeLayout layoutDescDiv,
            @Nullable RelativeLayout layoutDescription, @Nullable View layoutDistance,
            @Nullable LinearLayout layoutExtended, @Nullable RelativeLayout layoutGoalsDiv,
            @Nullable RelativeLayout layoutPersonalDiv, @Nullable ConstraintLayout layoutPhotos,
            @Nullable RelativeLayout layoutPhotosDiv, @Nullable View layoutProfile,
            @Nullable View layoutProfileButtons, @Nullable LinearLayout layoutProfileDesc,
            @Nullable RelativeLayout layoutSeen, @Nullable RelativeLayout layoutSocialDiv,
            @Nullable RelativeLayout layoutTraitsDiv, @Nullable RelativeLayout layoutTravelDiv,
            @Nullable ConstraintLayout layoutVideos, @Nullable LinearLayout llProfileInfo,
            @Nullable ProgressBar pbLoading, @Nullable ProgressBar pbLoadingDetails,
            @Nullable RecyclerView recyclerTravel, @Nullable RelativeLayout rlTopProfile,
            @Nullable ProfileScrollView svProfile, @Nullable TextView tvAboutMe,
            @Nullable TextView tvAgeIdent, @Nullable TextView tvBirthday,
            @Nullable TextView tvContactsTitle, @Nullable TextView tvDistance,
            @Nullable TextView tvGoalsTitle, @Nullable TextView tvHeader,
            @Nullable TextView tvInactive, @Nullable TextView tvInterestedInTitle,
            @Nullable TextView tvInterestsTitle, @Nullable TextView tvLocation,
            @Nullable TextView tvOptOut, @Nullable TextView tvPersonalityTitle,
            @Nullable TextView tvPhotosTitle, @Nullable TextView tvSeen,
            @Nullable TextView tvSocialTitle, @Nullable TextView tvTravel,
            @Nullable TextView tvVideosTitle, @Nullable View viewPadding,
            @Nullable ViewPager2 viewPager) {
        // One plain assignment per field, in parameter order; nothing is validated, so the fields
        // hold the very view objects bind found.
        this.rootView = rootView;
        this.cardBirthday = cardBirthday;
        this.cardOptOut = cardOptOut;
        this.chipGroupContacts = chipGroupContacts;
        this.chipGroupInterestedIn = chipGroupInterestedIn;
        this.chipGroupInterests = chipGroupInterests;
        this.chipGroupLookFor = chipGroupLookFor;
        this.chipGroupPersonality = chipGroupPersonality;
        this.chipGroupSocial = chipGroupSocial;
        this.constraintLayoutDesc = constraintLayoutDesc;
        this.dummyProfilePic = dummyProfilePic;
        this.flipperFavs = flipperFavs;
        this.flipperLock = flipperLock;
        this.indicator = indicator;
        this.ivBbBadge = ivBbBadge;
        this.ivBcBadge = ivBcBadge;
        this.ivBirthday = ivBirthday;
        this.ivBlocked = ivBlocked;
        this.ivBvBadge = ivBvBadge;
        this.ivCall = ivCall;
        this.ivChevron = ivChevron;
        this.ivCoverPhoto = ivCoverPhoto;
        this.ivEditProfile = ivEditProfile;
        this.ivEnote = ivEnote;
        this.ivFavsAdd = ivFavsAdd;
        this.ivFavsDel = ivFavsDel;
        this.ivFlirt = ivFlirt;
        this.ivGift = ivGift;
        this.ivKey = ivKey;
        this.ivLock = ivLock;
        this.ivLogin = ivLogin;
        this.ivOptOut = ivOptOut;
        this.ivProfilePic = ivProfilePic;
        this.ivSeen = ivSeen;
        this.ivThumb = ivThumb;
        this.ivTraveling = ivTraveling;
        this.ivUnlock = ivUnlock;
        this.layoutDescDiv = layoutDescDiv;
        this.layoutDescription = layoutDescription;
        this.layoutDistance = layoutDistance;
        this.layoutExtended = layoutExtended;
        this.layoutGoalsDiv = layoutGoalsDiv;
        this.layoutPersonalDiv = layoutPersonalDiv;
        this.layoutPhotos = layoutPhotos;
        this.layoutPhotosDiv = layoutPhotosDiv;
        // layoutProfile receives the same reference already stored in rootView above, so both
        // names reach the root.
        this.layoutProfile = layoutProfile;
        this.layoutProfileButtons = layoutProfileButtons;
        this.layoutProfileDesc = layoutProfileDesc;
        this.layoutSeen = layoutSeen;
        this.layoutSocialDiv = layoutSocialDiv;
        this.layoutTraitsDiv = layoutTraitsDiv;
        this.layoutTravelDiv = layoutTravelDiv;
        this.layoutVideos = layoutVideos;
        this.llProfileInfo = llProfileInfo;
        this.pbLoading = pbLoading;
        this.pbLoadingDetails = pbLoadingDetails;
        this.recyclerTravel = recyclerTravel;
        this.rlTopProfile = rlTopProfile;
        this.svProfile = svProfile;
        this.tvAboutMe = tvAboutMe;
        this.tvAgeIdent = tvAgeIdent;
        this.tvBirthday = tvBirthday;
        this.tvContactsTitle = tvContactsTitle;
        this.tvDistance = tvDistance;
        this.tvGoalsTitle = tvGoalsTitle;
        this.tvHeader = tvHeader;
        this.tvInactive = tvInactive;
        this.tvInterestedInTitle = tvInterestedInTitle;
        this.tvInterestsTitle = tvInterestsTitle;
        this.tvLocation = tvLocation;
        this.tvOptOut = tvOptOut;
        this.tvPersonalityTitle = tvPersonalityTitle;
        this.tvPhotosTitle = tvPhotosTitle;
        this.tvSeen = tvSeen;
        this.tvSocialTitle = tvSocialTitle;
        this.tvTravel = tvTravel;
        this.tvVideosTitle = tvVideosTitle;
        this.viewPadding = viewPadding;
        this.viewPager = viewPager;
    }

    /**
     * Required by the ViewBinding interface; returns the root of the tree every other field was
     * found in, so attaching this view also attaches all bound views beneath it.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Shortcut for the three-argument form with no parent and no attaching. With a null parent,
     * LayoutInflater has nothing to build layout parameters from, so the root's layout_ attributes
     * from the XML are not applied at this point.
     */
    @NonNull
    public static FragmentProfileViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the profile layout and binds it in one step. The parent, when given, lets the
     * inflater create layout parameters suited to it, while attaching is done separately below.
     */
    @NonNull
    public static FragmentProfileViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed so that inflate returns the inflated layout itself; with true it would
        // return parent, and bind would then search the parent's tree instead.
        View root = inflater.inflate(R.layout.fragment_profile_view, parent, false);
        // Attaching happens before bind but does not change what bind finds, since bind searches
        // only beneath root. A true flag with a null parent fails here with a NullPointerException
        // before anything is bound.
        if (attachToParent) {
            parent.addView(root);
        }
        // If a required view is missing, bind throws after the addView above, so a caller that
        // passed attachToParent true is left with the view already added to parent and no binding
        // returned.
        return bind(root);
    }

    /**
     * Builds a binding over an existing view tree without inflating anything. Each id is looked up
     * beneath rootView in field order and cast to its field's type. A view of the wrong class
     * throws ClassCastException at the assignment, while a missing required view jumps out of the
     * labeled block to the throw at the end. Calling bind twice on the same tree gives two
     * bindings holding the same view objects.
     */
    @NonNull
    public static FragmentProfileViewBinding bind(@NonNull View rootView) {
        // A missing required view breaks out with its id for the error message.
        int id;
        // The labeled block lets any failed check skip past the constructor call; control cannot
        // fall off the end of the block, because its last statement returns.
        missingId: {
            // id is reassigned before every lookup so that, after a break, it holds exactly the id
            // that failed. Example: with both cardBirthday and cardOptOut absent, the first check
            // breaks out while id is still R.id.cardBirthday, so the message names cardBirthday
            // and cardOptOut is never looked up.
            id = R.id.cardBirthday;
            MaterialCardView cardBirthday = ViewBindings.findChildViewById(rootView, id);
            if (cardBirthday == null) {
                break missingId;
            }

            id = R.id.cardOptOut;
            MaterialCardView cardOptOut = ViewBindings.findChildViewById(rootView, id);
            if (cardOptOut == null) {
                break missingId;
            }

            id = R.id.chipGroupContacts;
            ChipGroup chipGroupContacts = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupContacts == null) {
                break missingId;
            }

            id = R.id.chipGroupInterestedIn;
            ChipGroup chipGroupInterestedIn = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupInterestedIn == null) {
                break missingId;
            }

            id = R.id.chipGroupInterests;
            ChipGroup chipGroupInterests = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupInterests == null) {
                break missingId;
            }

            id = R.id.chipGroupLookFor;
            ChipGroup chipGroupLookFor = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupLookFor == null) {
                break missingId;
            }

            id = R.id.chipGroupPersonality;
            ChipGroup chipGroupPersonality = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupPersonality == null) {
                break missingId;
            }

            id = R.id.chipGroupSocial;
            ChipGroup chipGroupSocial = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupSocial == null) {
                break missingId;
            }

            id = R.id.constraintLayoutDesc;
            ConstraintLayout constraintLayoutDesc = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutDesc == null) {
                break missingId;
            }

            id = R.id.dummyProfilePic;
            View dummyProfilePic = ViewBindings.findChildViewById(rootView, id);
            if (dummyProfilePic == null) {
                break missingId;
            }

            id = R.id.flipperFavs;
            ViewFlipper flipperFavs = ViewBindings.findChildViewById(rootView, id);
            if (flipperFavs == null) {
                break missingId;
            }

            id = R.id.flipperLock;
            ViewFlipper flipperLock = ViewBindings.findChildViewById(rootView, id);
            if (flipperLock == null) {
                break missingId;
            }

            id = R.id.indicator;
            CircleIndicator3 indicator = ViewBindings.findChildViewById(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            id = R.id.ivBbBadge;
            ImageView ivBbBadge = ViewBindings.findChildViewById(rootView, id);
            if (ivBbBadge == null) {
                break missingId;
            }

            id = R.id.ivBcBadge;
            ImageView ivBcBadge = ViewBindings.findChildViewById(rootView, id);
            if (ivBcBadge == null) {
                break missingId;
            }

            id = R.id.ivBirthday;
            ImageView ivBirthday = ViewBindings.findChildViewById(rootView, id);
            if (ivBirthday == null) {
                break missingId;
            }

            id = R.id.ivBlocked;
            ImageView ivBlocked = ViewBindings.findChildViewById(rootView, id);
            if (ivBlocked == null) {
                break missingId;
            }

            id = R.id.ivBvBadge;
            ImageView ivBvBadge = ViewBindings.findChildViewById(rootView, id);
            if (ivBvBadge == null) {
                break missingId;
            }

            id = R.id.ivCall;
            ImageView ivCall = ViewBindings.findChildViewById(rootView, id);
            if (ivCall == null) {
                break missingId;
            }

            id = R.id.ivChevron;
            ImageView ivChevron = ViewBindings.findChildViewById(rootView, id);
            if (ivChevron == null) {
                break missingId;
            }

            id = R.id.ivCoverPhoto;
            ImageView ivCoverPhoto = ViewBindings.findChildViewById(rootView, id);
            if (ivCoverPhoto == null) {
                break missingId;
            }

            id = R.id.ivEditProfile;
            ImageView ivEditProfile = ViewBindings.findChildViewById(rootView, id);
            if (ivEditProfile == null) {
                break missingId;
            }

            id = R.id.ivEnote;
            ImageView ivEnote = ViewBindings.findChildViewById(rootView, id);
            if (ivEnote == null) {
                break missingId;
            }

            id = R.id.ivFavsAdd;
            ImageView ivFavsAdd = ViewBindings.findChildViewById(rootView, id);
            if (ivFavsAdd == null) {
                break missingId;
            }

            id = R.id.ivFavsDel;
            ImageView ivFavsDel = ViewBindings.findChildViewById(rootView, id);
            if (ivFavsDel == null) {
                break missingId;
            }

            id = R.id.ivFlirt;
            ImageView ivFlirt = ViewBindings.findChildViewById(rootView, id);
            if (ivFlirt == null) {
                break missingId;
            }

            id = R.id.ivGift;
            ImageView ivGift = ViewBindings.findChildViewById(rootView, id);
            if (ivGift == null) {
                break missingId;
            }

            id = R.id.ivKey;
            ImageView ivKey = ViewBindings.findChildViewById(rootView, id);
            if (ivKey == null) {
                break missingId;
            }

            id = R.id.ivLock;
            ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
            if (ivLock == null) {
                break missingId;
            }

            id = R.id.ivLogin;
            ImageView ivLogin = ViewBindings.findChildViewById(rootView, id);
            if (ivLogin == null) {
                break missingId;
            }

            id = R.id.ivOptOut;
            ImageView ivOptOut = ViewBindings.findChildViewById(rootView, id);
            if (ivOptOut == null) {
                break missingId;
            }

            id = R.id.ivProfilePic;
            FadeInNetworkImageView ivProfilePic = ViewBindings.findChildViewById(rootView, id);
            if (ivProfilePic == null) {
                break missingId;
            }

            id = R.id.ivSeen;
            ImageView ivSeen = ViewBindings.findChildViewById(rootView, id);
            if (ivSeen == null) {
                break missingId;
            }

            id = R.id.ivThumb;
            RoundedImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
            if (ivThumb == null) {
                break missingId;
            }

            id = R.id.ivTraveling;
            ImageView ivTraveling = ViewBindings.findChildViewById(rootView, id);
            if (ivTraveling == null) {
                break missingId;
            }

            id = R.id.ivUnlock;
            ImageView ivUnlock = ViewBindings.findChildViewById(rootView, id);
            if (ivUnlock == null) {
                break missingId;
            }

            id = R.id.layoutDescDiv;
            RelativeLayout layoutDescDiv = ViewBindings.findChildViewById(rootView, id);
            if (layoutDescDiv == null) {
                break missingId;
            }

            id = R.id.layoutDescription;
            RelativeLayout layoutDescription = ViewBindings.findChildViewById(rootView, id);
            if (layoutDescription == null) {
                break missingId;
            }

            id = R.id.layoutDistance;
            View layoutDistance = ViewBindings.findChildViewById(rootView, id);
            if (layoutDistance == null) {
                break missingId;
            }

            id = R.id.layoutExtended;
            LinearLayout layoutExtended = ViewBindings.findChildViewById(rootView, id);
            if (layoutExtended == null) {
                break missingId;
            }

            id = R.id.layoutGoalsDiv;
            RelativeLayout layoutGoalsDiv = ViewBindings.findChildViewById(rootView, id);
            if (layoutGoalsDiv == null) {
                break missingId;
            }

            id = R.id.layoutPersonalDiv;
            RelativeLayout layoutPersonalDiv = ViewBindings.findChildViewById(rootView, id);
            if (layoutPersonalDiv == null) {
                break missingId;
            }

            id = R.id.layoutPhotos;
            ConstraintLayout layoutPhotos = ViewBindings.findChildViewById(rootView, id);
            if (layoutPhotos == null) {
                break missingId;
            }

            id = R.id.layoutPhotosDiv;
            RelativeLayout layoutPhotosDiv = ViewBindings.findChildViewById(rootView, id);
            if (layoutPhotosDiv == null) {
                break missingId;
            }

            // layoutProfile is the root itself, not a descendant, so it is taken directly instead
            // of searched for; findChildViewById looks only below the root and would not return
            // rootView.
            View layoutProfile = rootView;

            // No null check follows this lookup: a null result is stored as is, and id is
            // overwritten by the next lookup, so this id can never appear in the error message.
            id = R.id.layoutProfileButtons;
            View layoutProfileButtons = ViewBindings.findChildViewById(rootView, id);

            id = R.id.layoutProfileDesc;
            LinearLayout layoutProfileDesc = ViewBindings.findChildViewById(rootView, id);
            if (layoutProfileDesc == null) {
                break missingId;
            }

            id = R.id.layoutSeen;
            RelativeLayout layoutSeen = ViewBindings.findChildViewById(rootView, id);
            if (layoutSeen == null) {
                break missingId;
            }

            id = R.id.layoutSocialDiv;
            RelativeLayout layoutSocialDiv = ViewBindings.findChildViewById(rootView, id);
            if (layoutSocialDiv == null) {
                break missingId;
            }

            id = R.id.layoutTraitsDiv;
            RelativeLayout layoutTraitsDiv = ViewBindings.findChildViewById(rootView, id);
            if (layoutTraitsDiv == null) {
                break missingId;
            }

            id = R.id.layoutTravelDiv;
            RelativeLayout layoutTravelDiv = ViewBindings.findChildViewById(rootView, id);
            if (layoutTravelDiv == null) {
                break missingId;
            }

            id = R.id.layoutVideos;
            ConstraintLayout layoutVideos = ViewBindings.findChildViewById(rootView, id);
            if (layoutVideos == null) {
                break missingId;
            }

            // Unchecked like layoutProfileButtons; if this lookup yields null, the next assignment
            // to id discards R.id.llProfileInfo before any break could use it.
            id = R.id.llProfileInfo;
            LinearLayout llProfileInfo = ViewBindings.findChildViewById(rootView, id);

            id = R.id.pbLoading;
            ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
            if (pbLoading == null) {
                break missingId;
            }

            id = R.id.pbLoadingDetails;
            ProgressBar pbLoadingDetails = ViewBindings.findChildViewById(rootView, id);
            if (pbLoadingDetails == null) {
                break missingId;
            }

            // bind only finds the RecyclerView; it sets no adapter or layout manager, so those are
            // left to whoever holds the binding.
            id = R.id.recyclerTravel;
            RecyclerView recyclerTravel = ViewBindings.findChildViewById(rootView, id);
            if (recyclerTravel == null) {
                break missingId;
            }

            // Unchecked as well, and the last optional lookup; every lookup after it is required
            // again.
            id = R.id.rlTopProfile;
            RelativeLayout rlTopProfile = ViewBindings.findChildViewById(rootView, id);

            id = R.id.svProfile;
            ProfileScrollView svProfile = ViewBindings.findChildViewById(rootView, id);
            if (svProfile == null) {
                break missingId;
            }

            id = R.id.tvAboutMe;
            TextView tvAboutMe = ViewBindings.findChildViewById(rootView, id);
            if (tvAboutMe == null) {
                break missingId;
            }

            id = R.id.tvAgeIdent;
            TextView tvAgeIdent = ViewBindings.findChildViewById(rootView, id);
            if (tvAgeIdent == null) {
                break missingId;
            }

            id = R.id.tvBirthday;
            TextView tvBirthday = ViewBindings.findChildViewById(rootView, id);
            if (tvBirthday == null) {
                break missingId;
            }

            id = R.id.tvContactsTitle;
            TextView tvContactsTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvContactsTitle == null) {
                break missingId;
            }

            id = R.id.tvDistance;
            TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
            if (tvDistance == null) {
                break missingId;
            }

            id = R.id.tvGoalsTitle;
            TextView tvGoalsTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvGoalsTitle == null) {
                break missingId;
            }

            id = R.id.tvHeader;
            TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvHeader == null) {
                break missingId;
            }

            id = R.id.tvInactive;
            TextView tvInactive = ViewBindings.findChildViewById(rootView, id);
            if (tvInactive == null) {
                break missingId;
            }

            id = R.id.tvInterestedInTitle;
            TextView tvInterestedInTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvInterestedInTitle == null) {
                break missingId;
            }

            id = R.id.tvInterestsTitle;
            TextView tvInterestsTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvInterestsTitle == null) {
                break missingId;
            }

            id = R.id.tvLocation;
            TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
            if (tvLocation == null) {
                break missingId;
            }

            id = R.id.tvOptOut;
            TextView tvOptOut = ViewBindings.findChildViewById(rootView, id);
            if (tvOptOut == null) {
                break missingId;
            }

            id = R.id.tvPersonalityTitle;
            TextView tvPersonalityTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPersonalityTitle == null) {
                break missingId;
            }

            id = R.id.tvPhotosTitle;
            TextView tvPhotosTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPhotosTitle == null) {
                break missingId;
            }

            id = R.id.tvSeen;
            TextView tvSeen = ViewBindings.findChildViewById(rootView, id);
            if (tvSeen == null) {
                break missingId;
            }

            id = R.id.tvSocialTitle;
            TextView tvSocialTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSocialTitle == null) {
                break missingId;
            }

            id = R.id.tvTravel;
            TextView tvTravel = ViewBindings.findChildViewById(rootView, id);
            if (tvTravel == null) {
                break missingId;
            }

            id = R.id.tvVideosTitle;
            TextView tvVideosTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvVideosTitle == null) {
                break missingId;
            }

            id = R.id.viewPadding;
            View viewPadding = ViewBindings.findChildViewById(rootView, id);
            if (viewPadding == null) {
                break missingId;
            }

            // Final required check; reaching the return below means every checked lookup found a
            // view of the right class.
            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order exactly. layoutProfile receives
            // rootView a second time, and the three optional views are passed even when null.
            return new FragmentProfileViewBinding(rootView, cardBirthday, cardOptOut,
                    chipGroupContacts, chipGroupInterestedIn, chipGroupInterests, chipGroupLookFor,
                    chipGroupPersonality, chipGroupSocial, constraintLayoutDesc, dummyProfilePic,
                    flipperFavs, flipperLock, indicator, ivBbBadge, ivBcBadge, ivBirthday,
                    ivBlocked, ivBvBadge, ivCall, ivChevron, ivCoverPhoto, ivEditProfile, ivEnote,
                    ivFavsAdd, ivFavsDel, ivFlirt, ivGift, ivKey, ivLock, ivLogin, ivOptOut,
                    ivProfilePic, ivSeen, ivThumb, ivTraveling, ivUnlock, layoutDescDiv,
                    layoutDescription, layoutDistance, layoutExtended, layoutGoalsDiv,
                    layoutPersonalDiv, layoutPhotos, layoutPhotosDiv, layoutProfile,
                    layoutProfileButtons, layoutProfileDesc, layoutSeen, layoutSocialDiv,
                    layoutTraitsDiv, layoutTravelDiv, layoutVideos, llProfileInfo, pbLoading,
                    pbLoadingDetails, recyclerTravel, rlTopProfile, svProfile, tvAboutMe,
                    tvAgeIdent, tvBirthday, tvContactsTitle, tvDistance, tvGoalsTitle, tvHeader,
                    tvInactive, tvInterestedInTitle, tvInterestsTitle, tvLocation, tvOptOut,
                    tvPersonalityTitle, tvPhotosTitle, tvSeen, tvSocialTitle, tvTravel,
                    tvVideosTitle, viewPadding, viewPager);
        }
        // This runs only after a break out of the block. getResourceName gives the full
        // "package:type/entry" form; for example, a missing cardBirthday reads
        // "com.velsavo.BiggerCity:id/cardBirthday".
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning null, so both inflate methods and bind either return a
        // binding or throw; none of them returns null, which keeps their @NonNull return
        // annotations true.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the fragment_update_profile layout to typed fields: the inflate overloads build the view
 * tree from the layout resource and both hand the new root to bind, which looks up each required
 * child by resource id and passes the results to the private constructor. bind either returns a
 * binding whose fields are all non-null or throws before any binding exists: a
 * NullPointerException naming the first id it could not find, or a ClassCastException when a found
 * view has the wrong class. Callers read widgets straight from the public final fields and get the
 * top-level ConstraintLayout from getRoot. Nothing here changes the views themselves; the binding
 * only holds references into the tree it was bound to.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.imageview.ShapeableImageView;
import com.velsavo.BiggerCity.R;

public final class FragmentUpdateProfileBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout; bind casts the view it was given to this type, so
   * a layout whose top element is another class fails with ClassCastException, though only after
   * every child lookup has succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each Button here holds the view found in bind under the R.id of the same name; field,
   * parameter, local and id names are kept identical throughout the file, so renaming an id in the
   * layout means renaming it in all four places.
   */
  @NonNull
  public final Button btnAddSocial;

  @NonNull
  public final Button btnAddTravel;

  @NonNull
  public final Button btnEditAbout;

  @NonNull
  public final Button btnEditBasics;

  @NonNull
  public final Button btnEditCoverPhoto;

  @NonNull
  public final Button btnEditGoals;

  @NonNull
  public final Button btnEditInterests;

  @NonNull
  public final Button btnEditIntro;

  @NonNull
  public final Button btnEditOptions;

  @NonNull
  public final Button btnEditPersonality;

  @NonNull
  public final Button btnEditProfilePhoto;

  @NonNull
  public final Button btnUploadPhoto;

  @NonNull
  public final Button btnUploadVideo;

  /**
   * MaterialCardView comes from the Material components library; the binding only keeps the
   * reference, so showing, hiding or styling a card is left to the code that reads these fields.
   */
  @NonNull
  public final MaterialCardView cardAbout;

  @NonNull
  public final MaterialCardView cardBasics;

  @NonNull
  public final MaterialCardView cardCoverPhoto;

  @NonNull
  public final MaterialCardView cardGoals;

  @NonNull
  public final MaterialCardView cardInterests;

  @NonNull
  public final MaterialCardView cardIntro;

  @NonNull
  public final MaterialCardView cardOptOut;

  @NonNull
  public final MaterialCardView cardOptions;

  @NonNull
  public final MaterialCardView cardPersonality;

  @NonNull
  public final MaterialCardView cardPhotos;

  @NonNull
  public final MaterialCardView cardPremiumPublish;

  @NonNull
  public final MaterialCardView cardPremiumPublishSocial;

  @NonNull
  public final MaterialCardView cardProfilePhoto;

  @NonNull
  public final MaterialCardView cardSocial;

  @NonNull
  public final MaterialCardView cardTravel;

  @NonNull
  public final MaterialCardView cardVideos;

  /**
   * ChipGroup fields are bound as containers only; the chips inside them get no fields of their
   * own, so code that fills or reads them has to work through each group's children.
   */
  @NonNull
  public final ChipGroup chipGroupContacts;

  @NonNull
  public final ChipGroup chipGroupInterestedIn;

  @NonNull
  public final ChipGroup chipGroupInterests;

  @NonNull
  public final ChipGroup chipGroupLookFor;

  @NonNull
  public final ChipGroup chipGroupPersonality;

  @NonNull
  public final ChipGroup chipGroupSocial;

  /**
   * A plain ImageView field accepts any ImageView subclass from the layout, because the lookup in
   * bind only needs the found view to be assignable to ImageView.
   */
  @NonNull
  public final ImageView ivAddPhoto;

  @NonNull
  public final ImageView ivCoverAdd;

  @NonNull
  public final ImageView ivCoverPhoto;

  /**
   * Declared as ShapeableImageView rather than ImageView, so the layout element with this id must
   * be that class or a subclass; a plain ImageView there would match the id yet fail the cast in
   * bind.
   */
  @NonNull
  public final ShapeableImageView ivIndexPhoto;

  @NonNull
  public final ImageView ivOptOut;

  /**
   * The numbered photo fields are separate members rather than an array, so any loop over the
   * slots has to pick each field by name.
   */
  @NonNull
  public final ImageView ivPhoto0;

  @NonNull
  public final ImageView ivPhoto1;

  @NonNull
  public final ImageView ivPhoto2;

  @NonNull
  public final ImageView ivPhoto3;

  @NonNull
  public final ImageView ivPremium;

  @NonNull
  public final ImageView ivPremiumSocial;

  /**
   * ivVideo, ivVideoPlay and videoOverlay each come numbered 0 to 3; code handling one slot has to
   * use the same number in each set to touch the views that belong together.
   */
  @NonNull
  public final ImageView ivVideo0;

  @NonNull
  public final ImageView ivVideo1;

  @NonNull
  public final ImageView ivVideo2;

  @NonNull
  public final ImageView ivVideo3;

  @NonNull
  public final ImageView ivVideoPlay0;

  @NonNull
  public final ImageView ivVideoPlay1;

  @NonNull
  public final ImageView ivVideoPlay2;

  @NonNull
  public final ImageView ivVideoPlay3;

  /**
   * Containers are exposed with their concrete classes, so callers may use RelativeLayout or
   * LinearLayout methods directly; changing a container's class in the layout makes bind throw
   * ClassCastException even though the id is still found.
   */
  @NonNull
  public final RelativeLayout layoutAdd;

  @NonNull
  public final RelativeLayout layoutAddVideo;

  /**
   * Each field's declared type must be the layout element's class or a superclass of it; this one
   * and layoutVideos are LinearLayouts, unlike the RelativeLayout fields beside them.
   */
  @NonNull
  public final LinearLayout layoutAlbum;

  @NonNull
  public final RelativeLayout layoutVideo0;

  @NonNull
  public final RelativeLayout layoutVideo1;

  @NonNull
  public final RelativeLayout layoutVideo2;

  @NonNull
  public final LinearLayout layoutVideos;

  /**
   * Holds the one view found in bind; if the layout ever held two views with this id, the first
   * met in the search order would be kept and the other left unbound.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed with the androidx RecyclerView class; the binding sets no adapter or layout manager, so
   * the caller must provide both before the list can show any items.
   */
  @NonNull
  public final RecyclerView recyclerTravel;

  /**
   * Only the scroll container is bound; its scroll position and content size are read and changed
   * through this reference like any other view property.
   */
  @NonNull
  public final ScrollView svEditProfile;

  /**
   * TextView fields are looked up one at a time; pairs whose names differ only by a Title suffix
   * are still independent fields, and bind fails if either member of a pair is absent.
   */
  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvAgeIdentAs;

  @NonNull
  public final TextView tvBasics;

  @NonNull
  public final TextView tvBodyHair;

  @NonNull
  public final TextView tvBodyHairTitle;

  @NonNull
  public final TextView tvBuild;

  @NonNull
  public final TextView tvBuildTitle;

  @NonNull
  public final TextView tvCalls;

  @NonNull
  public final TextView tvCallsTitle;

  @NonNull
  public final TextView tvContactsTitle;

  @NonNull
  public final TextView tvCoverPhoto;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvDrinking;

  @NonNull
  public final TextView tvDrinkingTitle;

  @NonNull
  public final TextView tvEthnicity;

  @NonNull
  public final TextView tvEthnicityTitle;

  @NonNull
  public final TextView tvEyeColor;

  @NonNull
  public final TextView tvEyeColorTitle;

  @NonNull
  public final TextView tvFlirts;

  @NonNull
  public final TextView tvFlirtsTitle;

  @NonNull
  public final TextView tvGifts;

  @NonNull
  public final TextView tvGiftsTitle;

  @NonNull
  public final TextView tvGoalsTitle;

  @NonNull
  public final TextView tvHair;

  @NonNull
  public final TextView tvHairTitle;

  @NonNull
  public final TextView tvHeadline;

  @NonNull
  public final TextView tvInterestedInTitle;

  @NonNull
  public final TextView tvInterestsTitle;

  @NonNull
  public final TextView tvJoined;

  @NonNull
  public final TextView tvJoinedTitle;

  @NonNull
  public final TextView tvLanguages;

  @NonNull
  public final TextView tvLanguagesTitle;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvNoCaptures;

  @NonNull
  public final TextView tvNoCapturesTitle;

  @NonNull
  public final TextView tvOptOut;

  @NonNull
  public final TextView tvOptions;

  @NonNull
  public final TextView tvPersonalityTitle;

  @NonNull
  public final TextView tvPhotosTitle;

  @NonNull
  public final TextView tvPremium;

  @NonNull
  public final TextView tvPremiumSocial;

  @NonNull
  public final TextView tvProfilePhoto;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvRoleTitle;

  @NonNull
  public final TextView tvSmoking;

  @NonNull
  public final TextView tvSmokingTitle;

  @NonNull
  public final TextView tvSocialTitle;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStatusTitle;

  @NonNull
  public final TextView tvTravelTitle;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final TextView tvVideosTitle;

  /**
   * These four references carry no narrower type than View, so callers need their own cast for any
   * class-specific method, and bind does not check that cast for them.
   */
  @NonNull
  public final View videoOverlay0;

  @NonNull
  public final View videoOverlay1;

  @NonNull
  public final View videoOverlay2;

  @NonNull
  public final View videoOverlay3;

  /**
   * Only stores its arguments and checks nothing, relying on bind having rejected nulls. Arguments
   * are positional and many neighbouring parameters share a type, so swapping two of the same type
   * in the call from bind compiles and silently binds the wrong views; a new field needs a
   * parameter here, an assignment below, and a lookup and argument in bind in the same order.
   */
  private FragmentUpdateProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAddSocial, @NonNull Button btnAddTravel, @NonNull Button btnEditAbout,
      @NonNull Button btnEditBasics, @NonNull Button btnEditCoverPhoto,
      @NonNull Button btnEditGoals, @NonNull Button btnEditInterests, @NonNull Button btnEditIntro,
      @NonNull Button btnEditOptions, @NonNull Button btnEditPersonality,
      @NonNull Button btnEditProfilePhoto, @NonNull Button btnUploadPhoto,
      @NonNull Button btnUploadVideo, @NonNull MaterialCardView cardAbout,
      @NonNull MaterialCardView cardBasics, @NonNull MaterialCardView cardCoverPhoto,
      @NonNull MaterialCardView cardGoals, @NonNull MaterialCardView cardInterests,
      @NonNull MaterialCardView cardIntro, @NonNull MaterialCardView cardOptOut,
      @NonNull MaterialCardView cardOptions, @NonNull MaterialCardView cardPersonality,
      @NonNull MaterialCardView cardPhotos, @NonNull MaterialCardView cardPremiumPublish,
      @NonNull MaterialCardView cardPremiumPublishSocial,
      @NonNull MaterialCardView cardProfilePhoto, @NonNull MaterialCardView cardSocial,
      @NonNull MaterialCardView cardTravel, @NonNull MaterialCardView cardVideos,
      @NonNull ChipGroup chipGroupContacts, @NonNull ChipGroup chipGroupInterestedIn,
      @NonNull ChipGroup chipGroupInterests, @NonNull ChipGroup chipGroupLookFor,
      @NonNull ChipGroup chipGroupPersonality, @NonNull ChipGroup chipGroupSocial,
      @NonNull ImageView ivAddPhoto, @NonNull ImageView ivCoverAdd,
      @NonNull ImageView ivCoverPhoto, @NonNull ShapeableImageView ivIndexPhoto,
      @NonNull ImageView ivOptOut, @NonNull ImageView ivPhoto0, @NonNull ImageView ivPhoto1,
      @NonNull ImageView ivPhoto2, @NonNull ImageView ivPhoto3, @NonNull ImageView ivPremium,
      @NonNull ImageView ivPremiumSocial, @NonNull ImageView ivVideo0, @NonNull ImageView ivVideo1,
      @NonNull ImageView ivVideo2, @NonNull ImageView ivVideo3, @NonNull ImageView ivVideoPlay0,
      @NonNull ImageView ivVideoPlay1, @NonNull ImageView ivVideoPlay2,
      @NonNull ImageView ivVideoPlay3, @NonNull RelativeLayout layoutAdd,
      @NonNull RelativeLayout layoutAddVideo, @NonNull LinearLayout layoutAlbum,
      @NonNull RelativeLayout layoutVideo0, @NonNull RelativeLayout layoutVideo1,
      @NonNull RelativeLayout layoutVideo2, @NonNull LinearLayout layoutVideos,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerTravel,
      @NonNull ScrollView svEditProfile, @NonNull TextView tvAbout,
      @NonNull TextView tvAgeIdentAs, @NonNull TextView tvBasics, @NonNull TextView tvBodyHair,
      @NonNull TextView tvBodyHairTitle, @NonNull TextView tvBuild, @NonNull TextView tvBuildTitle,
      @NonNull TextView tvCalls, @NonNull TextView tvCallsTitle, @NonNull TextView tvContactsTitle,
      @NonNull TextView tvCoverPhoto, @NonNull TextView tvDesc, @NonNull TextView tvDrinking,
      @NonNull TextView tvDrinkingTitle, @NonNull TextView tvEthnicity,
      @NonNull TextView tvEthnicityTitle, @NonNull TextView tvEyeColor,
      @NonNull TextView tvEyeColorTitle, @NonNull TextView tvFlirts,
      @NonNull TextView tvFlirtsTitle, @NonNull TextView tvGifts, @NonNull TextView tvGiftsTitle,
      @NonNull TextView tvGoalsTitle, @NonNull TextView tvHair, @NonNull TextView tvHairTitle,
      @NonNull TextView tvHeadline, @NonNull TextView tvInterestedInTitle,
      @NonNull TextView tvInterestsTitle, @NonNull TextView tvJoined,
      @NonNull TextView tvJoinedTitle, @NonNull TextView tvLanguages,
      @NonNull TextView tvLanguagesTitle, @NonNull TextView tvLocation,
      @NonNull TextView tvNoCaptures, @NonNull TextView tvNoCapturesTitle,
      @NonNull TextView tvOptOut, @NonNull TextView tvOptions,
      @NonNull TextView tvPersonalityTitle, @NonNull TextView tvPhotosTitle,
      @NonNull TextView tvPremium, @NonNull TextView tvPremiumSocial,
      @NonNull TextView tvProfilePhoto, @NonNull TextView tvRole, @NonNull TextView tvRoleTitle,
      @NonNull TextView tvSmoking, @NonNull TextView tvSmokingTitle,
      @NonNull TextView tvSocialTitle, @NonNull TextView tvStatus, @NonNull TextView tvStatusTitle,
      @NonNull TextView tvTravelTitle, @NonNull TextView tvUsername,
      @NonNull TextView tvVideosTitle, @NonNull View videoOverlay0, @NonNull View videoOverlay1,
      @NonNull View videoOverlay2, @NonNull View videoOverlay3) {
    // Each assignment copies a reference; the views stay owned by their parent in the tree, and
    // the binding keeps every one of them reachable for as long as the binding itself is
    // reachable.
    this.rootView = rootView;
    this.btnAddSocial = btnAddSocial;
    this.btnAddTravel = btnAddTravel;
    this.btnEditAbout = btnEditAbout;
    this.btnEditBasics = btnEditBasics;
    this.btnEditCoverPhoto = btnEditCoverPhoto;
    this.btnEditGoals = btnEditGoals;
    this.btnEditInterests = btnEditInterests;
    this.btnEditIntro = btnEditIntro;
    this.btnEditOptions = btnEditOptions;
    this.btnEditPersonality = btnEditPersonality;
    this.btnEditProfilePhoto = btnEditProfilePhoto;
    this.btnUploadPhoto = btnUploadPhoto;
    this.btnUploadVideo = btnUploadVideo;
    this.cardAbout = cardAbout;
    this.cardBasics = cardBasics;
    this.cardCoverPhoto = cardCoverPhoto;
    this.cardGoals = cardGoals;
    this.cardInterests = cardInterests;
    this.cardIntro = cardIntro;
    this.cardOptOut = cardOptOut;
    this.cardOptions = cardOptions;
    this.cardPersonality = cardPersonality;
    this.cardPhotos = cardPhotos;
    this.cardPremiumPublish = cardPremiumPublish;
    this.cardPremiumPublishSocial = cardPremiumPublishSocial;
    this.cardProfilePhoto = cardProfilePhoto;
    this.cardSocial = cardSocial;
    this.cardTravel = cardTravel;
    this.cardVideos = cardVideos;
    this.chipGroupContacts = chipGroupContacts;
    this.chipGroupInterestedIn = chipGroupInterestedIn;
    this.chipGroupInterests = chipGroupInterests;
    this.chipGroupLookFor = chipGroupLookFor;
    this.chipGroupPersonality = chipGroupPersonality;
    this.chipGroupSocial = chipGroupSocial;
    this.ivAddPhoto = ivAddPhoto;
    this.ivCoverAdd = ivCoverAdd;
    this.ivCoverPhoto = ivCoverPhoto;
    this.ivIndexPhoto = ivIndexPhoto;
    this.ivOptOut = ivOptOut;
    this.ivPhoto0 = ivPhoto0;
    this.ivPhoto1 = ivPhoto1;
    this.ivPhoto2 = ivPhoto2;
    this.ivPhoto3 = ivPhoto3;
    this.ivPremium = ivPremium;
    this.ivPremiumSocial = ivPremiumSocial;
    this.ivVideo0 = ivVideo0;
    this.ivVideo1 = ivVideo1;
    this.ivVideo2 = ivVideo2;
    this.ivVideo3 = ivVideo3;
    this.ivVideoPlay0 = ivVideoPlay0;
    this.ivVideoPlay1 = ivVideoPlay1;
    this.ivVideoPlay2 = ivVideoPlay2;
    this.ivVideoPlay3 = ivVideoPlay3;
    this.layoutAdd = layoutAdd;
    this.layoutAddVideo = layoutAddVideo;
    this.layoutAlbum = layoutAlbum;
    this.layoutVideo0 = layoutVideo0;
    this.layoutVideo1 = layoutVideo1;
    this.layoutVideo2 = layoutVideo2;
    this.layoutVideos = layoutVideos;
    this.progressBar = progressBar;
    this.recyclerTravel = recyclerTravel;
    this.svEditProfile = svEditProfile;
    this.tvAbout = tvAbout;
    this.tvAgeIdentAs = tvAgeIdentAs;
    this.tvBasics = tvBasics;
    this.tvBodyHair = tvBodyHair;
    this.tvBodyHairTitle = tvBodyHairTitle;
    this.tvBuild = tvBuild;
    this.tvBuildTitle = tvBuildTitle;
    this.tvCalls = tvCalls;
    this.tvCallsTitle = tvCallsTitle;
    this.tvContactsTitle = tvContactsTitle;
    this.tvCoverPhoto = tvCoverPhoto;
    this.tvDesc = tvDesc;
    this.tvDrinking = tvDrinking;
    this.tvDrinkingTitle = tvDrinkingTitle;
    this.tvEthnicity = tvEthnicity;
    this.tvEthnicityTitle = tvEthnicityTitle;
    this.tvEyeColor = tvEyeColor;
    this.tvEyeColorTitle = tvEyeColorTitle;
    this.tvFlirts = tvFlirts;
    this.tvFlirtsTitle = tvFlirtsTitle;
    this.tvGifts = tvGifts;
    this.tvGiftsTitle = tvGiftsTitle;
    this.tvGoalsTitle = tvGoalsTitle;
    this.tvHair = tvHair;
    this.tvHairTitle = tvHairTitle;
    this.tvHeadline = tvHeadline;
    this.tvInterestedInTitle = tvInterestedInTitle;
    this.tvInterestsTitle = tvInterestsTitle;
    this.tvJoined = tvJoined;
    this.tvJoinedTitle = tvJoinedTitle;
    this.tvLanguages = tvLanguages;
    this.tvLanguagesTitle = tvLanguagesTitle;
    this.tvLocation = tvLocation;
    this.tvNoCaptures = tvNoCaptures;
    this.tvNoCapturesTitle = tvNoCapturesTitle;
    this.tvOptOut = tvOptOut;
    this.tvOptions = tvOptions;
    this.tvPersonalityTitle = tvPersonalityTitle;
    this.tvPhotosTitle = tvPhotosTitle;
    this.tvPremium = tvPremium;
    this.tvPremiumSocial = tvPremiumSocial;
    this.tvProfilePhoto = tvProfilePhoto;
    this.tvRole = tvRole;
    this.tvRoleTitle = tvRoleTitle;
    this.tvSmoking = tvSmoking;
    this.tvSmokingTitle = tvSmokingTitle;
    this.tvSocialTitle = tvSocialTitle;
    this.tvStatus = tvStatus;
    this.tvStatusTitle = tvStatusTitle;
    this.tvTravelTitle = tvTravelTitle;
    this.tvUsername = tvUsername;
    this.tvVideosTitle = tvVideosTitle;
    this.videoOverlay0 = videoOverlay0;
    this.videoOverlay1 = videoOverlay1;
    this.videoOverlay2 = videoOverlay2;
    this.videoOverlay3 = videoOverlay3;
  }

  /**
   * Returns the same ConstraintLayout on every call, narrowed from the View that ViewBinding
   * declares, so callers need no cast to use it as a ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with no parent means the root's layout_ attributes produce no layout parameters;
   * callers that will place the view in a container and need those attributes honoured should use
   * the three-argument form with that container.
   */
  @NonNull
  public static FragmentUpdateProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the attach branch in the other overload
    // is never taken on this path.
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is given to the inflater only so that it can generate layout parameters for
   * the root; attaching, when asked for, is done by hand afterwards rather than by the inflater.
   */
  @NonNull
  public static FragmentUpdateProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here whatever the caller passed, so inflate returns the layout's own
    // root rather than the parent, and that root is the view bind must cast to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_update_profile, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException. The view is added before bind runs, so if bind then throws for a
    // missing or mistyped view, the parent is left holding the new root as a child.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so inflated trees go through exactly the same lookups and
    // failure handling as trees passed to bind directly.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the expected ids and inflates nothing itself, so it can
   * wrap a tree built elsewhere; two bindings made over the same tree share the same view objects.
   */
  @NonNull
  public static FragmentUpdateProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the exception.
    int id;
    // The labelled block turns every failed lookup into a jump past the return; the only normal
    // exit is that return, so reaching the code after the block always means some lookup gave null
    // and id holds that lookup's id.
    missingId: {
      // Lookups run in the order written and the first null ends the scan. Example: if both
      // R.id.btnAddSocial and R.id.tvUsername were absent, the break happens at the btnAddSocial
      // check and the exception names only that id; tvUsername would surface only once
      // btnAddSocial is restored.
      id = R.id.btnAddSocial;
      // findChildViewById returns a generic type, so the assignment to Button is where a view of
      // the wrong class throws ClassCastException; that failure leaves bind directly and skips the
      // missing-id message.
      Button btnAddSocial = ViewBindings.findChildViewById(rootView, id);
      // Absence shows up as null, not as an exception from the lookup: findChildViewById returns
      // null both when no descendant has the id and when the given root is not a ViewGroup at all.
      if (btnAddSocial == null) {
        break missingId;
      }

      id = R.id.btnAddTravel;
      Button btnAddTravel = ViewBindings.findChildViewById(rootView, id);
      if (btnAddTravel == null) {
        break missingId;
      }

      id = R.id.btnEditAbout;
      Button btnEditAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnEditAbout == null) {
        break missingId;
      }

      id = R.id.btnEditBasics;
      Button btnEditBasics = ViewBindings.findChildViewById(rootView, id);
      if (btnEditBasics == null) {
        break missingId;
      }

      id = R.id.btnEditCoverPhoto;
      Button btnEditCoverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnEditCoverPhoto == null) {
        break missingId;
      }

      id = R.id.btnEditGoals;
      Button btnEditGoals = ViewBindings.findChildViewById(rootView, id);
      if (btnEditGoals == null) {
        break missingId;
      }

      id = R.id.btnEditInterests;
      Button btnEditInterests = ViewBindings.findChildViewById(rootView, id);
      if (btnEditInterests == null) {
        break missingId;
      }

      id = R.id.btnEditIntro;
      Button btnEditIntro = ViewBindings.findChildViewById(rootView, id);
      if (btnEditIntro == null) {
        break missingId;
      }

      id = R.id.btnEditOptions;
      Button btnEditOptions = ViewBindings.findChildViewById(rootView, id);
      if (btnEditOptions == null) {
        break missingId;
      }

      id = R.id.btnEditPersonality;
      Button btnEditPersonality = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPersonality == null) {
        break missingId;
      }

      id = R.id.btnEditProfilePhoto;
      Button btnEditProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfilePhoto == null) {
        break missingId;
      }

      // Each lookup searches the tree again from the root's children, so calling bind twice on the
      // same tree repeats all of this work; keeping the returned binding avoids it.
      id = R.id.btnUploadPhoto;
      Button btnUploadPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadPhoto == null) {
        break missingId;
      }

      id = R.id.btnUploadVideo;
      Button btnUploadVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadVideo == null) {
        break missingId;
      }

      id = R.id.cardAbout;
      MaterialCardView cardAbout = ViewBindings.findChildViewById(rootView, id);
      if (cardAbout == null) {
        break missingId;
      }

      id = R.id.cardBasics;
      MaterialCardView cardBasics = ViewBindings.findChildViewById(rootView, id);
      if (cardBasics == null) {
        break missingId;
      }

      id = R.id.cardCoverPhoto;
      MaterialCardView cardCoverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardCoverPhoto == null) {
        break missingId;
      }

      id = R.id.cardGoals;
      MaterialCardView cardGoals = ViewBindings.findChildViewById(rootView, id);
      if (cardGoals == null) {
        break missingId;
      }

      id = R.id.cardInterests;
      MaterialCardView cardInterests = ViewBindings.findChildViewById(rootView, id);
      if (cardInterests == null) {
        break missingId;
      }

      id = R.id.cardIntro;
      MaterialCardView cardIntro = ViewBindings.findChildViewById(rootView, id);
      if (cardIntro == null) {
        break missingId;
      }

      id = R.id.cardOptOut;
      MaterialCardView cardOptOut = ViewBindings.findChildViewById(rootView, id);
      if (cardOptOut == null) {
        break missingId;
      }

      id = R.id.cardOptions;
      MaterialCardView cardOptions = ViewBindings.findChildViewById(rootView, id);
      if (cardOptions == null) {
        break missingId;
      }

      id = R.id.cardPersonality;
      MaterialCardView cardPersonality = ViewBindings.findChildViewById(rootView, id);
      if (cardPersonality == null) {
        break missingId;
      }

      id = R.id.cardPhotos;
      MaterialCardView cardPhotos = ViewBindings.findChildViewById(rootView, id);
      if (cardPhotos == null) {
        break missingId;
      }

      id = R.id.cardPremiumPublish;
      MaterialCardView cardPremiumPublish = ViewBindings.findChildViewById(rootView, id);
      if (cardPremiumPublish == null) {
        break missingId;
      }

      id = R.id.cardPremiumPublishSocial;
      MaterialCardView cardPremiumPublishSocial = ViewBindings.findChildViewById(rootView, id);
      if (cardPremiumPublishSocial == null) {
        break missingId;
      }

      id = R.id.cardProfilePhoto;
      MaterialCardView cardProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardProfilePhoto == null) {
        break missingId;
      }

      id = R.id.cardSocial;
      MaterialCardView cardSocial = ViewBindings.findChildViewById(rootView, id);
      if (cardSocial == null) {
        break missingId;
      }

      id = R.id.cardTravel;
      MaterialCardView cardTravel = ViewBindings.findChildViewById(rootView, id);
      if (cardTravel == null) {
        break missingId;
      }

      id = R.id.cardVideos;
      MaterialCardView cardVideos = ViewBindings.findChildViewById(rootView, id);
      if (cardVideos == null) {
        break missingId;
      }

      // This lookup succeeds as long as some descendant with the id is a ChipGroup, whatever chips
      // it holds, including none.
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

      id = R.id.ivAddPhoto;
      ImageView ivAddPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivAddPhoto == null) {
        break missingId;
      }

      id = R.id.ivCoverAdd;
      ImageView ivCoverAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivCoverAdd == null) {
        break missingId;
      }

      id = R.id.ivCoverPhoto;
      ImageView ivCoverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivCoverPhoto == null) {
        break missingId;
      }

      id = R.id.ivIndexPhoto;
      ShapeableImageView ivIndexPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivIndexPhoto == null) {
        break missingId;
      }

      id = R.id.ivOptOut;
      ImageView ivOptOut = ViewBindings.findChildViewById(rootView, id);
      if (ivOptOut == null) {
        break missingId;
      }

      // The photo slots are checked one by one, so a layout that had only slots 0 to 2 would fail
      // at R.id.ivPhoto3 after the first three lookups had already passed.
      id = R.id.ivPhoto0;
      ImageView ivPhoto0 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto0 == null) {
        break missingId;
      }

      id = R.id.ivPhoto1;
      ImageView ivPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto1 == null) {
        break missingId;
      }

      id = R.id.ivPhoto2;
      ImageView ivPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto2 == null) {
        break missingId;
      }

      id = R.id.ivPhoto3;
      ImageView ivPhoto3 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto3 == null) {
        break missingId;
      }

      id = R.id.ivPremium;
      ImageView ivPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivPremium == null) {
        break missingId;
      }

      id = R.id.ivPremiumSocial;
      ImageView ivPremiumSocial = ViewBindings.findChildViewById(rootView, id);
      if (ivPremiumSocial == null) {
        break missingId;
      }

      id = R.id.ivVideo0;
      ImageView ivVideo0 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideo0 == null) {
        break missingId;
      }

      id = R.id.ivVideo1;
      ImageView ivVideo1 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideo1 == null) {
        break missingId;
      }

      id = R.id.ivVideo2;
      ImageView ivVideo2 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideo2 == null) {
        break missingId;
      }

      id = R.id.ivVideo3;
      ImageView ivVideo3 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideo3 == null) {
        break missingId;
      }

      id = R.id.ivVideoPlay0;
      ImageView ivVideoPlay0 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlay0 == null) {
        break missingId;
      }

      id = R.id.ivVideoPlay1;
      ImageView ivVideoPlay1 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlay1 == null) {
        break missingId;
      }

      id = R.id.ivVideoPlay2;
      ImageView ivVideoPlay2 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlay2 == null) {
        break missingId;
      }

      id = R.id.ivVideoPlay3;
      ImageView ivVideoPlay3 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlay3 == null) {
        break missingId;
      }

      // Container lookups are typed by concrete class, so changing this element to another
      // container class breaks bind here with ClassCastException even though its id is still
      // present.
      id = R.id.layoutAdd;
      RelativeLayout layoutAdd = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdd == null) {
        break missingId;
      }

      id = R.id.layoutAddVideo;
      RelativeLayout layoutAddVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddVideo == null) {
        break missingId;
      }

      id = R.id.layoutAlbum;
      LinearLayout layoutAlbum = ViewBindings.findChildViewById(rootView, id);
      if (layoutAlbum == null) {
        break missingId;
      }

      id = R.id.layoutVideo0;
      RelativeLayout layoutVideo0 = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideo0 == null) {
        break missingId;
      }

      id = R.id.layoutVideo1;
      RelativeLayout layoutVideo1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideo1 == null) {
        break missingId;
      }

      id = R.id.layoutVideo2;
      RelativeLayout layoutVideo2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideo2 == null) {
        break missingId;
      }

      id = R.id.layoutVideos;
      LinearLayout layoutVideos = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideos == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The layout must use the androidx RecyclerView class or a subclass under this id; another
      // list class with the same id would fail the cast here.
      id = R.id.recyclerTravel;
      RecyclerView recyclerTravel = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTravel == null) {
        break missingId;
      }

      // The ScrollView is a descendant of the root, not the root itself; findChildViewById
      // searches each child's whole subtree, so any views nested inside the scroll view are still
      // found by the later lookups.
      id = R.id.svEditProfile;
      ScrollView svEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (svEditProfile == null) {
        break missingId;
      }

      // From here the lookups are TextViews; since Button extends TextView, a Button under one of
      // these ids would still pass, while a view outside the TextView family would not.
      id = R.id.tvAbout;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tvAgeIdentAs;
      TextView tvAgeIdentAs = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeIdentAs == null) {
        break missingId;
      }

      id = R.id.tvBasics;
      TextView tvBasics = ViewBindings.findChildViewById(rootView, id);
      if (tvBasics == null) {
        break missingId;
      }

      id = R.id.tvBodyHair;
      TextView tvBodyHair = ViewBindings.findChildViewById(rootView, id);
      if (tvBodyHair == null) {
        break missingId;
      }

      id = R.id.tvBodyHairTitle;
      TextView tvBodyHairTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBodyHairTitle == null) {
        break missingId;
      }

      id = R.id.tvBuild;
      TextView tvBuild = ViewBindings.findChildViewById(rootView, id);
      if (tvBuild == null) {
        break missingId;
      }

      id = R.id.tvBuildTitle;
      TextView tvBuildTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBuildTitle == null) {
        break missingId;
      }

      id = R.id.tvCalls;
      TextView tvCalls = ViewBindings.findChildViewById(rootView, id);
      if (tvCalls == null) {
        break missingId;
      }

      id = R.id.tvCallsTitle;
      TextView tvCallsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCallsTitle == null) {
        break missingId;
      }

      id = R.id.tvContactsTitle;
      TextView tvContactsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContactsTitle == null) {
        break missingId;
      }

      id = R.id.tvCoverPhoto;
      TextView tvCoverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvCoverPhoto == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvDrinking;
      TextView tvDrinking = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinking == null) {
        break missingId;
      }

      id = R.id.tvDrinkingTitle;
      TextView tvDrinkingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkingTitle == null) {
        break missingId;
      }

      id = R.id.tvEthnicity;
      TextView tvEthnicity = ViewBindings.findChildViewById(rootView, id);
      if (tvEthnicity == null) {
        break missingId;
      }

      id = R.id.tvEthnicityTitle;
      TextView tvEthnicityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEthnicityTitle == null) {
        break missingId;
      }

      id = R.id.tvEyeColor;
      TextView tvEyeColor = ViewBindings.findChildViewById(rootView, id);
      if (tvEyeColor == null) {
        break missingId;
      }

      id = R.id.tvEyeColorTitle;
      TextView tvEyeColorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEyeColorTitle == null) {
        break missingId;
      }

      id = R.id.tvFlirts;
      TextView tvFlirts = ViewBindings.findChildViewById(rootView, id);
      if (tvFlirts == null) {
        break missingId;
      }

      id = R.id.tvFlirtsTitle;
      TextView tvFlirtsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFlirtsTitle == null) {
        break missingId;
      }

      id = R.id.tvGifts;
      TextView tvGifts = ViewBindings.findChildViewById(rootView, id);
      if (tvGifts == null) {
        break missingId;
      }

      id = R.id.tvGiftsTitle;
      TextView tvGiftsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGiftsTitle == null) {
        break missingId;
      }

      id = R.id.tvGoalsTitle;
      TextView tvGoalsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGoalsTitle == null) {
        break missingId;
      }

      id = R.id.tvHair;
      TextView tvHair = ViewBindings.findChildViewById(rootView, id);
      if (tvHair == null) {
        break missingId;
      }

      id = R.id.tvHairTitle;
      TextView tvHairTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHairTitle == null) {
        break missingId;
      }

      id = R.id.tvHeadline;
      TextView tvHeadline = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadline == null) {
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

      id = R.id.tvJoined;
      TextView tvJoined = ViewBindings.findChildViewById(rootView, id);
      if (tvJoined == null) {
        break missingId;
      }

      id = R.id.tvJoinedTitle;
      TextView tvJoinedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvJoinedTitle == null) {
        break missingId;
      }

      id = R.id.tvLanguages;
      TextView tvLanguages = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguages == null) {
        break missingId;
      }

      id = R.id.tvLanguagesTitle;
      TextView tvLanguagesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguagesTitle == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvNoCaptures;
      TextView tvNoCaptures = ViewBindings.findChildViewById(rootView, id);
      if (tvNoCaptures == null) {
        break missingId;
      }

      id = R.id.tvNoCapturesTitle;
      TextView tvNoCapturesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNoCapturesTitle == null) {
        break missingId;
      }

      id = R.id.tvOptOut;
      TextView tvOptOut = ViewBindings.findChildViewById(rootView, id);
      if (tvOptOut == null) {
        break missingId;
      }

      id = R.id.tvOptions;
      TextView tvOptions = ViewBindings.findChildViewById(rootView, id);
      if (tvOptions == null) {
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

      id = R.id.tvPremium;
      TextView tvPremium = ViewBindings.findChildViewById(rootView, id);
      if (tvPremium == null) {
        break missingId;
      }

      id = R.id.tvPremiumSocial;
      TextView tvPremiumSocial = ViewBindings.findChildViewById(rootView, id);
      if (tvPremiumSocial == null) {
        break missingId;
      }

      id = R.id.tvProfilePhoto;
      TextView tvProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvProfilePhoto == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tvRoleTitle;
      TextView tvRoleTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRoleTitle == null) {
        break missingId;
      }

      id = R.id.tvSmoking;
      TextView tvSmoking = ViewBindings.findChildViewById(rootView, id);
      if (tvSmoking == null) {
        break missingId;
      }

      id = R.id.tvSmokingTitle;
      TextView tvSmokingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSmokingTitle == null) {
        break missingId;
      }

      id = R.id.tvSocialTitle;
      TextView tvSocialTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSocialTitle == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvStatusTitle;
      TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTitle == null) {
        break missingId;
      }

      id = R.id.tvTravelTitle;
      TextView tvTravelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTravelTitle == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // The last TextView lookup; only the overlay views remain after it.
      id = R.id.tvVideosTitle;
      TextView tvVideosTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVideosTitle == null) {
        break missingId;
      }

      // The overlay lookups are typed as plain View, so they cannot fail on class, only on
      // absence; any view class under these ids is accepted.
      id = R.id.videoOverlay0;
      View videoOverlay0 = ViewBindings.findChildViewById(rootView, id);
      if (videoOverlay0 == null) {
        break missingId;
      }

      id = R.id.videoOverlay1;
      View videoOverlay1 = ViewBindings.findChildViewById(rootView, id);
      if (videoOverlay1 == null) {
        break missingId;
      }

      id = R.id.videoOverlay2;
      View videoOverlay2 = ViewBindings.findChildViewById(rootView, id);
      if (videoOverlay2 == null) {
        break missingId;
      }

      // The final lookup; once it passes, every local is non-null and the constructor call below
      // can run.
      id = R.id.videoOverlay3;
      View videoOverlay3 = ViewBindings.findChildViewById(rootView, id);
      if (videoOverlay3 == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is checked only here, after all lookups, so a root of the
      // wrong class throws ClassCastException rather than the missing-view exception. The argument
      // list must follow the constructor's parameter order exactly.
      return new FragmentUpdateProfileBinding((ConstraintLayout) rootView, btnAddSocial,
          btnAddTravel, btnEditAbout, btnEditBasics, btnEditCoverPhoto, btnEditGoals,
          btnEditInterests, btnEditIntro, btnEditOptions, btnEditPersonality, btnEditProfilePhoto,
          btnUploadPhoto, btnUploadVideo, cardAbout, cardBasics, cardCoverPhoto, cardGoals,
          cardInterests, cardIntro, cardOptOut, cardOptions, cardPersonality, cardPhotos,
          cardPremiumPublish, cardPremiumPublishSocial, cardProfilePhoto, cardSocial, cardTravel,
          cardVideos, chipGroupContacts, chipGroupInterestedIn, chipGroupInterests, chipGroupLookFor,
          chipGroupPersonality, chipGroupSocial, ivAddPhoto, ivCoverAdd, ivCoverPhoto, ivIndexPhoto,
          ivOptOut, ivPhoto0, ivPhoto1, ivPhoto2, ivPhoto3, ivPremium, ivPremiumSocial, ivVideo0,
          ivVideo1, ivVideo2, ivVideo3, ivVideoPlay0, ivVideoPlay1, ivVideoPlay2, ivVideoPlay3,
          layoutAdd, layoutAddVideo, layoutAlbum, layoutVideo0, layoutVideo1, layoutVideo2,
          layoutVideos, progressBar, recyclerTravel, svEditProfile, tvAbout, tvAgeIdentAs, tvBasics,
          tvBodyHair, tvBodyHairTitle, tvBuild, tvBuildTitle, tvCalls, tvCallsTitle, tvContactsTitle,
          tvCoverPhoto, tvDesc, tvDrinking, tvDrinkingTitle, tvEthnicity, tvEthnicityTitle,
          tvEyeColor, tvEyeColorTitle, tvFlirts, tvFlirtsTitle, tvGifts, tvGiftsTitle, tvGoalsTitle,
          tvHair, tvHairTitle, tvHeadline, tvInterestedInTitle, tvInterestsTitle, tvJoined,
          tvJoinedTitle, tvLanguages, tvLanguagesTitle, tvLocation, tvNoCaptures, tvNoCapturesTitle,
          tvOptOut, tvOptions, tvPersonalityTitle, tvPhotosTitle, tvPremium, tvPremiumSocial,
          tvProfilePhoto, tvRole, tvRoleTitle, tvSmoking, tvSmokingTitle, tvSocialTitle, tvStatus,
          tvStatusTitle, tvTravelTitle, tvUsername, tvVideosTitle, videoOverlay0, videoOverlay1,
          videoOverlay2, videoOverlay3);
    }
    // Reached only through a break, so id belongs to the lookup that returned null;
    // getResourceName turns it into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means no caller ever receives a partly bound object; the
    // message names only the one id that failed first, not every missing one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

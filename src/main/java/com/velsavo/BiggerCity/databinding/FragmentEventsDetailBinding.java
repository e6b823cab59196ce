/*
 * Binds the fragment_events_detail layout to typed view references, so callers reach each child
 * view through a field instead of looking it up by ID. inflate builds the view tree from the
 * layout resource, optionally adds it to a parent, and hands the root to bind. bind finds all
 * forty-seven child views by ID and constructs the holder only when every one is found. Callers
 * then use getRoot for the top view and the public fields to fill it in. A missing child makes
 * bind throw rather than return a partly filled holder.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;

/**
 * Immutable holder: every field is final and set once in the private constructor, so instances
 * come only from inflate or bind.
 */
public final class FragmentEventsDetailBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot. bind casts the given view
   * to LinearLayoutCompat, so the layout's top element must be of that type.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Each public field below is non-null on any instance, because bind calls the constructor only
   * after every lookup has returned a view.
   */
  @NonNull
  public final MaterialCardView cardPublisher;

  @NonNull
  public final ImageView ivCalendar;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final ImageView ivEventPhoto;

  @NonNull
  public final ImageView ivEventStatus;

  @NonNull
  public final ImageView ivGuests;

  @NonNull
  public final ImageView ivPubContact;

  /**
   * This uses the app's own RoundedNetworkImageView type, so the view at this ID must be that
   * class. A view of another class would fail with a ClassCastException when bind assigns it.
   */
  @NonNull
  public final RoundedNetworkImageView ivPubIndexPhoto;

  @NonNull
  public final ImageView ivPublish;

  @NonNull
  public final ImageView ivWebAddress;

  @NonNull
  public final RelativeLayout layoutCalendar;

  @NonNull
  public final ConstraintLayout layoutDelete;

  @NonNull
  public final LinearLayout layoutDetails;

  @NonNull
  public final ConstraintLayout layoutEdit;

  @NonNull
  public final ConstraintLayout layoutEditViews;

  @NonNull
  public final ConstraintLayout layoutEventOwner;

  @NonNull
  public final ConstraintLayout layoutEventStatus;

  @NonNull
  public final RelativeLayout layoutGuests;

  @NonNull
  public final RelativeLayout layoutLocation;

  @NonNull
  public final ConstraintLayout layoutPublish;

  @NonNull
  public final RelativeLayout layoutWebAddress;

  @NonNull
  public final RecyclerView recyclerGuestPreview;

  @NonNull
  public final NestedScrollView svEventDetails;

  @NonNull
  public final SwitchMaterial swPlanToAttend;

  @NonNull
  public final SwitchMaterial swPublish;

  @NonNull
  public final TextView tvCalendar;

  @NonNull
  public final TextView tvDeleteLabel;

  @NonNull
  public final TextView tvDetails;

  @NonNull
  public final TextView tvEditLabel;

  @NonNull
  public final TextView tvEventDetail;

  @NonNull
  public final TextView tvEventStatus;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvGuestCount;

  @NonNull
  public final TextView tvGuests;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvPubContact;

  @NonNull
  public final TextView tvPubLabel;

  @NonNull
  public final TextView tvPubUsername;

  @NonNull
  public final TextView tvWebAddress;

  @NonNull
  public final View viewSeparator1;

  @NonNull
  public final View viewSeparator2;

  @NonNull
  public final View viewSeparator3;

  @NonNull
  public final View viewSeparatorDelete;

  @NonNull
  public final View viewSeparatorEdit;

  @NonNull
  public final View viewSeparatorPublish;

  /**
   * Takes its arguments in the same order as the fields are declared and as bind looks them up.
   * Adding a view means changing the field, this signature and bind together.
   */
  private FragmentEventsDetailBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialCardView cardPublisher, @NonNull ImageView ivCalendar,
      @NonNull ImageView ivDelete, @NonNull ImageView ivEdit, @NonNull ImageView ivEventPhoto,
      @NonNull ImageView ivEventStatus, @NonNull ImageView ivGuests,
      @NonNull ImageView ivPubContact, @NonNull RoundedNetworkImageView ivPubIndexPhoto,
      @NonNull ImageView ivPublish, @NonNull ImageView ivWebAddress,
      @NonNull RelativeLayout layoutCalendar, @NonNull ConstraintLayout layoutDelete,
      @NonNull LinearLayout layoutDetails, @NonNull ConstraintLayout layoutEdit,
      @NonNull ConstraintLayout layoutEditViews, @NonNull ConstraintLayout layoutEventOwner,
      @NonNull ConstraintLayout layoutEventStatus, @NonNull RelativeLayout layoutGuests,
      @NonNull RelativeLayout layoutLocation, @NonNull ConstraintLayout layoutPublish,
      @NonNull RelativeLayout layoutWebAddress, @NonNull RecyclerView recyclerGuestPreview,
      @NonNull NestedScrollView svEventDetails, @NonNull SwitchMaterial swPlanToAttend,
      @NonNull SwitchMaterial swPublish, @NonNull TextView tvCalendar,
      @NonNull TextView tvDeleteLabel, @NonNull TextView tvDetails, @NonNull TextView tvEditLabel,
      @NonNull TextView tvEventDetail, @NonNull TextView tvEventStatus, @NonNull TextView tvFlag,
      @NonNull TextView tvGuestCount, @NonNull TextView tvGuests, @NonNull TextView tvHeader,
      @NonNull TextView tvLocation, @NonNull TextView tvPubContact, @NonNull TextView tvPubLabel,
      @NonNull TextView tvPubUsername, @NonNull TextView tvWebAddress,
      @NonNull View viewSeparator1, @NonNull View viewSeparator2, @NonNull View viewSeparator3,
      @NonNull View viewSeparatorDelete, @NonNull View viewSeparatorEdit,
      @NonNull View viewSeparatorPublish) {
    // Only stores references; no view is inflated, searched or changed here.
    this.rootView = rootView;
    this.cardPublisher = cardPublisher;
    this.ivCalendar = ivCalendar;
    this.ivDelete = ivDelete;
    this.ivEdit = ivEdit;
    this.ivEventPhoto = ivEventPhoto;
    this.ivEventStatus = ivEventStatus;
    this.ivGuests = ivGuests;
    this.ivPubContact = ivPubContact;
    this.ivPubIndexPhoto = ivPubIndexPhoto;
    this.ivPublish = ivPublish;
    this.ivWebAddress = ivWebAddress;
    this.layoutCalendar = layoutCalendar;
    this.layoutDelete = layoutDelete;
    this.layoutDetails = layoutDetails;
    this.layoutEdit = layoutEdit;
    this.layoutEditViews = layoutEditViews;
    this.layoutEventOwner = layoutEventOwner;
    this.layoutEventStatus = layoutEventStatus;
    this.layoutGuests = layoutGuests;
    this.layoutLocation = layoutLocation;
    this.layoutPublish = layoutPublish;
    this.layoutWebAddress = layoutWebAddress;
    this.recyclerGuestPreview = recyclerGuestPreview;
    this.svEventDetails = svEventDetails;
    this.swPlanToAttend = swPlanToAttend;
    this.swPublish = swPublish;
    this.tvCalendar = tvCalendar;
    this.tvDeleteLabel = tvDeleteLabel;
    this.tvDetails = tvDetails;
    this.tvEditLabel = tvEditLabel;
    this.tvEventDetail = tvEventDetail;
    this.tvEventStatus = tvEventStatus;
    this.tvFlag = tvFlag;
    this.tvGuestCount = tvGuestCount;
    this.tvGuests = tvGuests;
    this.tvHeader = tvHeader;
    this.tvLocation = tvLocation;
    this.tvPubContact = tvPubContact;
    this.tvPubLabel = tvPubLabel;
    this.tvPubUsername = tvPubUsername;
    this.tvWebAddress = tvWebAddress;
    this.viewSeparator1 = viewSeparator1;
    this.viewSeparator2 = viewSeparator2;
    this.viewSeparator3 = viewSeparator3;
    this.viewSeparatorDelete = viewSeparatorDelete;
    this.viewSeparatorEdit = viewSeparatorEdit;
    this.viewSeparatorPublish = viewSeparatorPublish;
  }

  /**
   * Returns the top view that was passed to bind, typed as LinearLayoutCompat so callers need no
   * cast.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent, so the inflated root gets no layout parameters from a container
    // and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since it is used directly to add the
   * view.
   */
  @NonNull
  public static FragmentEventsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root rather than the parent. The
    // parent is still given so the root's layout parameters are read against it.
    View root = inflater.inflate(R.layout.fragment_events_detail, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps root pointing at the layout's top view, which is
      // the view bind needs.
      parent.addView(root);
    }
    // bind does the lookups and the root cast in both the attached and the unattached case.
    return bind(root);
  }

  /**
   * Works on a view tree inflated anywhere, as long as its top view is a LinearLayoutCompat and it
   * contains every required child ID.
   */
  @NonNull
  public static FragmentEventsDetailBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one not found is reported by its resource name.
    int id;
    // In this labeled block, any failed lookup jumps straight to the error path below while id
    // still holds the ID just tried. Reaching the end of the block returns normally instead.
    missingId: {
      id = R.id.cardPublisher;
      // findChildViewById searches the views below rootView and returns null when none has this
      // ID. Its generic result is cast to the variable's type, so a view of the wrong class raises
      // ClassCastException instead of returning null.
      MaterialCardView cardPublisher = ViewBindings.findChildViewById(rootView, id);
      if (cardPublisher == null) {
        break missingId;
      }

      // Lookups run in field order, so when several IDs are missing only the first is reported.
      // For example, if ivEdit and tvFlag are both absent, the block exits at ivEdit and tvFlag is
      // never checked.
      id = R.id.ivCalendar;
      ImageView ivCalendar = ViewBindings.findChildViewById(rootView, id);
      if (ivCalendar == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivEdit;
      ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.ivEventPhoto;
      ImageView ivEventPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivEventPhoto == null) {
        break missingId;
      }

      id = R.id.ivEventStatus;
      ImageView ivEventStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivEventStatus == null) {
        break missingId;
      }

      id = R.id.ivGuests;
      ImageView ivGuests = ViewBindings.findChildViewById(rootView, id);
      if (ivGuests == null) {
        break missingId;
      }

      id = R.id.ivPubContact;
      ImageView ivPubContact = ViewBindings.findChildViewById(rootView, id);
      if (ivPubContact == null) {
        break missingId;
      }

      id = R.id.ivPubIndexPhoto;
      RoundedNetworkImageView ivPubIndexPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPubIndexPhoto == null) {
        break missingId;
      }

      id = R.id.ivPublish;
      ImageView ivPublish = ViewBindings.findChildViewById(rootView, id);
      if (ivPublish == null) {
        break missingId;
      }

      id = R.id.ivWebAddress;
      ImageView ivWebAddress = ViewBindings.findChildViewById(rootView, id);
      if (ivWebAddress == null) {
        break missingId;
      }

      id = R.id.layoutCalendar;
      RelativeLayout layoutCalendar = ViewBindings.findChildViewById(rootView, id);
      if (layoutCalendar == null) {
        break missingId;
      }

      id = R.id.layoutDelete;
      ConstraintLayout layoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (layoutDelete == null) {
        break missingId;
      }

      id = R.id.layoutDetails;
      LinearLayout layoutDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetails == null) {
        break missingId;
      }

      id = R.id.layoutEdit;
      ConstraintLayout layoutEdit = ViewBindings.findChildViewById(rootView, id);
      if (layoutEdit == null) {
        break missingId;
      }

      id = R.id.layoutEditViews;
      ConstraintLayout layoutEditViews = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditViews == null) {
        break missingId;
      }

      id = R.id.layoutEventOwner;
      ConstraintLayout layoutEventOwner = ViewBindings.findChildViewById(rootView, id);
      if (layoutEventOwner == null) {
        break missingId;
      }

      id = R.id.layoutEventStatus;
      ConstraintLayout layoutEventStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutEventStatus == null) {
        break missingId;
      }

      id = R.id.layoutGuests;
      RelativeLayout layoutGuests = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuests == null) {
        break missingId;
      }

      id = R.id.layoutLocation;
      RelativeLayout layoutLocation = ViewBindings.findChildViewById(rootView, id);
      if (layoutLocation == null) {
        break missingId;
      }

      id = R.id.layoutPublish;
      ConstraintLayout layoutPublish = ViewBindings.findChildViewById(rootView, id);
      if (layoutPublish == null) {
        break missingId;
      }

      id = R.id.layoutWebAddress;
      RelativeLayout layoutWebAddress = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebAddress == null) {
        break missingId;
      }

      // The list is only located here; no adapter or layout manager is set on it in this class.
      id = R.id.recyclerGuestPreview;
      RecyclerView recyclerGuestPreview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGuestPreview == null) {
        break missingId;
      }

      // svEventDetails is found as a child, so the scroll view sits inside the LinearLayoutCompat
      // root rather than being the root itself.
      id = R.id.svEventDetails;
      NestedScrollView svEventDetails = ViewBindings.findChildViewById(rootView, id);
      if (svEventDetails == null) {
        break missingId;
      }

      id = R.id.swPlanToAttend;
      SwitchMaterial swPlanToAttend = ViewBindings.findChildViewById(rootView, id);
      if (swPlanToAttend == null) {
        break missingId;
      }

      id = R.id.swPublish;
      SwitchMaterial swPublish = ViewBindings.findChildViewById(rootView, id);
      if (swPublish == null) {
        break missingId;
      }

      id = R.id.tvCalendar;
      TextView tvCalendar = ViewBindings.findChildViewById(rootView, id);
      if (tvCalendar == null) {
        break missingId;
      }

      id = R.id.tvDeleteLabel;
      TextView tvDeleteLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteLabel == null) {
        break missingId;
      }

      id = R.id.tvDetails;
      TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDetails == null) {
        break missingId;
      }

      id = R.id.tvEditLabel;
      TextView tvEditLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEditLabel == null) {
        break missingId;
      }

      id = R.id.tvEventDetail;
      TextView tvEventDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvEventDetail == null) {
        break missingId;
      }

      id = R.id.tvEventStatus;
      TextView tvEventStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEventStatus == null) {
        break missingId;
      }

      id = R.id.tvFlag;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      id = R.id.tvGuestCount;
      TextView tvGuestCount = ViewBindings.findChildViewById(rootView, id);
      if (tvGuestCount == null) {
        break missingId;
      }

      id = R.id.tvGuests;
      TextView tvGuests = ViewBindings.findChildViewById(rootView, id);
      if (tvGuests == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvPubContact;
      TextView tvPubContact = ViewBindings.findChildViewById(rootView, id);
      if (tvPubContact == null) {
        break missingId;
      }

      id = R.id.tvPubLabel;
      TextView tvPubLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPubLabel == null) {
        break missingId;
      }

      id = R.id.tvPubUsername;
      TextView tvPubUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvPubUsername == null) {
        break missingId;
      }

      id = R.id.tvWebAddress;
      TextView tvWebAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvWebAddress == null) {
        break missingId;
      }

      // The separators are held as plain View, so any view class at these IDs is accepted.
      id = R.id.viewSeparator1;
      View viewSeparator1 = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparator1 == null) {
        break missingId;
      }

      id = R.id.viewSeparator2;
      View viewSeparator2 = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparator2 == null) {
        break missingId;
      }

      id = R.id.viewSeparator3;
      View viewSeparator3 = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparator3 == null) {
        break missingId;
      }

      id = R.id.viewSeparatorDelete;
      View viewSeparatorDelete = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorDelete == null) {
        break missingId;
      }

      id = R.id.viewSeparatorEdit;
      View viewSeparatorEdit = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorEdit == null) {
        break missingId;
      }

      // This is the last lookup; getting past it means all 47 views are present.
      id = R.id.viewSeparatorPublish;
      View viewSeparatorPublish = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorPublish == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // wrong root type would be.
      return new FragmentEventsDetailBinding((LinearLayoutCompat) rootView, cardPublisher, ivCalendar,
          ivDelete, ivEdit, ivEventPhoto, ivEventStatus, ivGuests, ivPubContact, ivPubIndexPhoto,
          ivPublish, ivWebAddress, layoutCalendar, layoutDelete, layoutDetails, layoutEdit,
          layoutEditViews, layoutEventOwner, layoutEventStatus, layoutGuests, layoutLocation,
          layoutPublish, layoutWebAddress, recyclerGuestPreview, svEventDetails, swPlanToAttend,
          swPublish, tvCalendar, tvDeleteLabel, tvDetails, tvEditLabel, tvEventDetail,
          tvEventStatus, tvFlag, tvGuestCount, tvGuests, tvHeader, tvLocation, tvPubContact,
          tvPubLabel, tvPubUsername, tvWebAddress, viewSeparator1, viewSeparator2, viewSeparator3,
          viewSeparatorDelete, viewSeparatorEdit, viewSeparatorPublish);
    }
    // id still holds the ID of the failed lookup. getResourceName turns it into its full name with
    // package, type and entry, for example package:id/ivEdit when ivEdit is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name rather than the number, so it points at the exact view
    // missing from the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

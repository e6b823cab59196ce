/*
 * Binds the event_list_item layout. Eight of its child views are required, and bind fails with a
 * NullPointerException naming the first one that is absent. Nine others are looked up without a
 * check and may be null. inflate builds the layout and hands its root to bind, which stores every
 * lookup result in a final public field. The root is kept as a plain View, so any root class is
 * accepted. Callers must null-check each @Nullable field before use.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.reactions.ReactionCardView;

public final class EventListItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @Nullable
  public final ReactionCardView cardView;

  @NonNull
  public final Chip chipEventStatus;

  @NonNull
  public final ImageView ivEventPhoto;

  @NonNull
  public final ImageView ivFeatured;

  @NonNull
  public final ImageView ivGuests;

  @Nullable
  public final RelativeLayout layoutDate;

  @Nullable
  public final RelativeLayout layoutDetails;

  @Nullable
  public final RelativeLayout layoutEventDetails;

  @Nullable
  public final RelativeLayout rlEventDate;

  @NonNull
  public final RelativeLayout rlGuests;

  @Nullable
  public final TextView tvEventDate;

  @Nullable
  public final TextView tvEventDay;

  @NonNull
  public final TextView tvEventLocation;

  @Nullable
  public final TextView tvEventMonth;

  @NonNull
  public final TextView tvEventName;

  @NonNull
  public final TextView tvGuests;

  @Nullable
  public final View viewGradient;

  /**
   * Private; bind passes the required views only after their null checks, and passes the optional
   * ones as found, possibly null.
   */
  private EventListItemBinding(@NonNull View rootView, @Nullable ReactionCardView cardView,
      @NonNull Chip chipEventStatus, @NonNull ImageView ivEventPhoto, @NonNull ImageView ivFeatured,
      @NonNull ImageView ivGuests, @Nullable RelativeLayout layoutDate,
      @Nullable RelativeLayout layoutDetails, @Nullable RelativeLayout layoutEventDetails,
      @Nullable RelativeLayout rlEventDate, @NonNull RelativeLayout rlGuests,
      @Nullable TextView tvEventDate, @Nullable TextView tvEventDay,
      @NonNull TextView tvEventLocation, @Nullable TextView tvEventMonth,
      @NonNull TextView tvEventName, @NonNull TextView tvGuests, @Nullable View viewGradient) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.chipEventStatus = chipEventStatus;
    this.ivEventPhoto = ivEventPhoto;
    this.ivFeatured = ivFeatured;
    this.ivGuests = ivGuests;
    this.layoutDate = layoutDate;
    this.layoutDetails = layoutDetails;
    this.layoutEventDetails = layoutEventDetails;
    this.rlEventDate = rlEventDate;
    this.rlGuests = rlGuests;
    this.tvEventDate = tvEventDate;
    this.tvEventDay = tvEventDay;
    this.tvEventLocation = tvEventLocation;
    this.tvEventMonth = tvEventMonth;
    this.tvEventName = tvEventName;
    this.tvGuests = tvGuests;
    this.viewGradient = viewGradient;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EventListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * As in the other binding classes, attachToParent true requires a non-null parent, because
   * addView is called on it after inflating with attach false.
   */
  @NonNull
  public static EventListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.event_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attachment, so if a required view is missing the exception is thrown with
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static EventListItemBinding bind(@NonNull View rootView) {
    // Assigned only before required lookups; optional ones pass their ID straight to
    // findChildViewById, so on a break id always names a required view.
    int id;
    missingId: {
      // Optional in some layout variants, so no null check
      ReactionCardView cardView = ViewBindings.findChildViewById(rootView, R.id.cardView);

      id = R.id.chipEventStatus;
      Chip chipEventStatus = ViewBindings.findChildViewById(rootView, id);
      if (chipEventStatus == null) {
        break missingId;
      }

      id = R.id.ivEventPhoto;
      ImageView ivEventPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivEventPhoto == null) {
        break missingId;
      }

      id = R.id.ivFeatured;
      ImageView ivFeatured = ViewBindings.findChildViewById(rootView, id);
      if (ivFeatured == null) {
        break missingId;
      }

      id = R.id.ivGuests;
      ImageView ivGuests = ViewBindings.findChildViewById(rootView, id);
      if (ivGuests == null) {
        break missingId;
      }

      // Optional lookups such as this one never break out, so their absence cannot stop binding; a
      // missing layoutDate simply leaves the field null.
      RelativeLayout layoutDate = ViewBindings.findChildViewById(rootView, R.id.layoutDate);

      RelativeLayout layoutDetails = ViewBindings.findChildViewById(rootView, R.id.layoutDetails);

      RelativeLayout layoutEventDetails = ViewBindings.findChildViewById(rootView, R.id.layoutEventDetails);

      RelativeLayout rlEventDate = ViewBindings.findChildViewById(rootView, R.id.rlEventDate);

      // Example: in a tree with rlGuests but no rlEventDate, the lookup above yields null silently
      // and this check passes; without rlGuests, binding stops here and the message names
      // rlGuests.
      id = R.id.rlGuests;
      RelativeLayout rlGuests = ViewBindings.findChildViewById(rootView, id);
      if (rlGuests == null) {
        break missingId;
      }

      TextView tvEventDate = ViewBindings.findChildViewById(rootView, R.id.tvEventDate);

      TextView tvEventDay = ViewBindings.findChildViewById(rootView, R.id.tvEventDay);

      id = R.id.tvEventLocation;
      TextView tvEventLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvEventLocation == null) {
        break missingId;
      }

      TextView tvEventMonth = ViewBindings.findChildViewById(rootView, R.id.tvEventMonth);

      id = R.id.tvEventName;
      TextView tvEventName = ViewBindings.findChildViewById(rootView, id);
      if (tvEventName == null) {
        break missingId;
      }

      id = R.id.tvGuests;
      TextView tvGuests = ViewBindings.findChildViewById(rootView, id);
      if (tvGuests == null) {
        break missingId;
      }

      // Last lookup, also optional; reaching the return means the eight required views were all
      // found.
      View viewGradient = ViewBindings.findChildViewById(rootView, R.id.viewGradient);

      // No cast on rootView here, so the root's class is not checked.
      return new EventListItemBinding(rootView, cardView, chipEventStatus, ivEventPhoto, ivFeatured,
          ivGuests, layoutDate, layoutDetails, layoutEventDetails, rlEventDate, rlGuests,
          tvEventDate, tvEventDay, tvEventLocation, tvEventMonth, tvEventName, tvGuests,
          viewGradient);
    }
    // Only required IDs reach this point, so the message names one of the eight checked views, in
    // the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

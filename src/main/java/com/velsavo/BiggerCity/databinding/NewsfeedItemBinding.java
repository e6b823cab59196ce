/*
 * Binds a newsfeed_item row, holding references to fifteen named views under a RelativeLayout
 * root, including the custom ReactionCardView and RoundedNetworkImageView. The inflate overloads
 * both end in bind, which looks up fourteen children one after another and reuses the root as
 * layoutMain. The first child not found aborts with a NullPointerException naming its resource ID.
 * Every field is final and set once by the private constructor, so a bound instance refers only to
 * the views of the one row it was built from.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.reactions.ReactionCardView;
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;

public final class NewsfeedItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ReactionCardView cardView;

  /**
   * Declared as plain View, so a view of any class with this ID satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivOnlineStatus;

  @NonNull
  public final ImageView ivPopup;

  @NonNull
  public final RoundedNetworkImageView ivProfilePic;

  @NonNull
  public final ImageView ivReaction;

  @NonNull
  public final RelativeLayout layoutButton;

  @NonNull
  public final RelativeLayout layoutDetails;

  /**
   * The root view itself, so this equals getRoot; bind does not search for it.
   */
  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final RelativeLayout layoutMessage;

  @NonNull
  public final RelativeLayout layoutReactionDetails;

  @NonNull
  public final LinearLayout layoutTraveling;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvReaction;

  /**
   * Argument order must match the call at the end of bind; many parameters share a type, so a swap
   * would compile but bind the wrong views.
   */
  private NewsfeedItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ReactionCardView cardView, @NonNull View divider,
      @NonNull ImageView ivOnlineStatus, @NonNull ImageView ivPopup,
      @NonNull RoundedNetworkImageView ivProfilePic, @NonNull ImageView ivReaction,
      @NonNull RelativeLayout layoutButton, @NonNull RelativeLayout layoutDetails,
      @NonNull RelativeLayout layoutMain, @NonNull RelativeLayout layoutMessage,
      @NonNull RelativeLayout layoutReactionDetails, @NonNull LinearLayout layoutTraveling,
      @NonNull TextView tvAction, @NonNull TextView tvDate, @NonNull TextView tvReaction) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.divider = divider;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivPopup = ivPopup;
    this.ivProfilePic = ivProfilePic;
    this.ivReaction = ivReaction;
    this.layoutButton = layoutButton;
    this.layoutDetails = layoutDetails;
    this.layoutMain = layoutMain;
    this.layoutMessage = layoutMessage;
    this.layoutReactionDetails = layoutReactionDetails;
    this.layoutTraveling = layoutTraveling;
    this.tvAction = tvAction;
    this.tvDate = tvDate;
    this.tvReaction = tvReaction;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsfeedItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root's XML layout_ attributes are not applied; use the
    // three-argument form when the row goes inside a list or other container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsfeedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached because inflating with attachToRoot true would return the
    // parent; it is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.newsfeed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsfeedItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.cardView;
      // The variable's type sets the generic result, so a view with this ID that is not a
      // ReactionCardView throws ClassCastException here instead of the missing-view error.
      ReactionCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivOnlineStatus;
      ImageView ivOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineStatus == null) {
        break missingId;
      }

      id = R.id.ivPopup;
      ImageView ivPopup = ViewBindings.findChildViewById(rootView, id);
      if (ivPopup == null) {
        break missingId;
      }

      id = R.id.ivProfilePic;
      // Same typing rule as cardView: the ivProfilePic ID must belong to a
      // RoundedNetworkImageView.
      RoundedNetworkImageView ivProfilePic = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePic == null) {
        break missingId;
      }

      id = R.id.ivReaction;
      ImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction == null) {
        break missingId;
      }

      id = R.id.layoutButton;
      RelativeLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.layoutDetails;
      RelativeLayout layoutDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetails == null) {
        break missingId;
      }

      // Placed between lookups without touching id; the next lookup sets id to layoutMessage
      // before searching, so a later failure is still reported under the right name.
      RelativeLayout layoutMain = (RelativeLayout) rootView;

      id = R.id.layoutMessage;
      RelativeLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      id = R.id.layoutReactionDetails;
      RelativeLayout layoutReactionDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionDetails == null) {
        break missingId;
      }

      id = R.id.layoutTraveling;
      LinearLayout layoutTraveling = ViewBindings.findChildViewById(rootView, id);
      if (layoutTraveling == null) {
        break missingId;
      }

      id = R.id.tvAction;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvReaction;
      TextView tvReaction = ViewBindings.findChildViewById(rootView, id);
      if (tvReaction == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null; the root cast throws
      // ClassCastException if the layout root is not a RelativeLayout.
      return new NewsfeedItemBinding((RelativeLayout) rootView, cardView, divider, ivOnlineStatus,
          ivPopup, ivProfilePic, ivReaction, layoutButton, layoutDetails, layoutMain, layoutMessage,
          layoutReactionDetails, layoutTraveling, tvAction, tvDate, tvReaction);
    }
    // getResourceName gives the "package:type/entry" form, so a missing tvAction yields a message
    // ending in ":id/tvAction".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

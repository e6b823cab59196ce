/*
 * Binds the reaction_list_item layout to typed fields: an online-status image, a reaction image, a
 * RoundedNetworkImageView for the user picture, a nested RelativeLayout, and three text views.
 * Either inflate overload creates the tree and passes its root to bind. bind resolves the seven
 * children in a fixed order and throws NullPointerException naming the first one it cannot find.
 * All fields are final, so a binding keeps the same views for its lifetime.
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

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;

public final class ReactionListItemBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to RelativeLayout and returned by getRoot. When inflate did
   * not attach it, the caller places it in a container.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivOnlineStatus;

  @NonNull
  public final ImageView ivReaction;

  @NonNull
  public final RoundedNetworkImageView ivUserPic;

  @NonNull
  public final RelativeLayout layoutCitizenDetails;

  @NonNull
  public final TextView tvAgeIdentAs;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvUsernameTitle;

  private ReactionListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivOnlineStatus, @NonNull ImageView ivReaction,
      @NonNull RoundedNetworkImageView ivUserPic, @NonNull RelativeLayout layoutCitizenDetails,
      @NonNull TextView tvAgeIdentAs, @NonNull TextView tvLocation,
      @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivReaction = ivReaction;
    this.ivUserPic = ivUserPic;
    this.layoutCitizenDetails = layoutCitizenDetails;
    this.tvAgeIdentAs = tvAgeIdentAs;
    this.tvLocation = tvLocation;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReactionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReactionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false in this call, so the parent only lends its layout params, and
    // attaching happens in the next step.
    View root = inflater.inflate(R.layout.reaction_list_item, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReactionListItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.ivOnlineStatus;
      // findChildViewById looks only below rootView, so an id on the root view itself would count
      // as missing.
      ImageView ivOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineStatus == null) {
        break missingId;
      }

      id = R.id.ivReaction;
      ImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction == null) {
        break missingId;
      }

      id = R.id.ivUserPic;
      RoundedNetworkImageView ivUserPic = ViewBindings.findChildViewById(rootView, id);
      if (ivUserPic == null) {
        break missingId;
      }

      id = R.id.layoutCitizenDetails;
      RelativeLayout layoutCitizenDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutCitizenDetails == null) {
        break missingId;
      }

      id = R.id.tvAgeIdentAs;
      TextView tvAgeIdentAs = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeIdentAs == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. Any other root type makes this cast throw
      // ClassCastException after all seven lookups have passed.
      return new ReactionListItemBinding((RelativeLayout) rootView, ivOnlineStatus, ivReaction,
          ivUserPic, layoutCitizenDetails, tvAgeIdentAs, tvLocation, tvUsernameTitle);
    }
    // The checks run in declaration order, so when several views are absent, only the earliest is
    // named. For example, with both tvLocation and tvUsernameTitle missing, the break happens at
    // tvLocation and the message names only that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

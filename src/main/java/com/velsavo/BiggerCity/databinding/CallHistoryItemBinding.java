/*
 * Binds the call_history_item layout, whose root is a RelativeLayout: inflate creates the tree and
 * hands its root to bind, which looks up nine child views by id, including a
 * RoundedNetworkImageView, and exposes the root twice, through getRoot and as layoutCitizen. bind
 * either returns a binding with every field set or throws a NullPointerException naming the first
 * missing id.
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

public final class CallHistoryItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivCallDirection;

  @NonNull
  public final ImageView ivCallIcon;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivOnlineStatus;

  /**
   * Typed as RoundedNetworkImageView, so the view found under this id must be of that class or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RoundedNetworkImageView ivUserPic;

  @NonNull
  public final RelativeLayout layoutCallDetails;

  /**
   * Same object as rootView; bind takes it from the root rather than searching the children.
   */
  @NonNull
  public final RelativeLayout layoutCitizen;

  @NonNull
  public final TextView tvCallStatus;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvUsernameTitle;

  private CallHistoryItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivCallDirection, @NonNull ImageView ivCallIcon,
      @NonNull ImageView ivFavorite, @NonNull ImageView ivOnlineStatus,
      @NonNull RoundedNetworkImageView ivUserPic, @NonNull RelativeLayout layoutCallDetails,
      @NonNull RelativeLayout layoutCitizen, @NonNull TextView tvCallStatus,
      @NonNull TextView tvDuration, @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.ivCallDirection = ivCallDirection;
    this.ivCallIcon = ivCallIcon;
    this.ivFavorite = ivFavorite;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivUserPic = ivUserPic;
    this.layoutCallDetails = layoutCallDetails;
    this.layoutCitizen = layoutCitizen;
    this.tvCallStatus = tvCallStatus;
    this.tvDuration = tvDuration;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params for root; attachToRoot stays false so root is
    // returned and bound, and the addView below attaches it, needing a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.call_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallHistoryItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups proceed in this order and stop at the first null, so only the first missing view
      // is reported.
      id = R.id.ivCallDirection;
      ImageView ivCallDirection = ViewBindings.findChildViewById(rootView, id);
      if (ivCallDirection == null) {
        break missingId;
      }

      id = R.id.ivCallIcon;
      ImageView ivCallIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCallIcon == null) {
        break missingId;
      }

      id = R.id.ivFavorite;
      ImageView ivFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.ivOnlineStatus;
      ImageView ivOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineStatus == null) {
        break missingId;
      }

      id = R.id.ivUserPic;
      RoundedNetworkImageView ivUserPic = ViewBindings.findChildViewById(rootView, id);
      if (ivUserPic == null) {
        break missingId;
      }

      id = R.id.layoutCallDetails;
      RelativeLayout layoutCallDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutCallDetails == null) {
        break missingId;
      }

      // No lookup and no change to id here, since the root itself fills layoutCitizen; the cast
      // throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout layoutCitizen = (RelativeLayout) rootView;

      id = R.id.tvCallStatus;
      TextView tvCallStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCallStatus == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      return new CallHistoryItemBinding((RelativeLayout) rootView, ivCallDirection, ivCallIcon,
          ivFavorite, ivOnlineStatus, ivUserPic, layoutCallDetails, layoutCitizen, tvCallStatus,
          tvDuration, tvUsernameTitle);
    }
    // For a row missing tvDuration, the lookups through tvCallStatus succeed, id holds
    // R.id.tvDuration at the break, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

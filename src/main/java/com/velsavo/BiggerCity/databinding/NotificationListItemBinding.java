/*
 * Binds the child views of the notification_list_item layout to typed fields, so a caller reaches
 * them without repeated lookups. Either inflate overload builds the view tree and passes its root
 * to bind. bind finds each of the ten required children by id and throws on the first one that is
 * missing. The private constructor is reached only through bind. Every field is final, so a
 * binding keeps the same views for as long as it lives.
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

public final class NotificationListItemBinding implements ViewBinding {
  /**
   * Holds the view that was passed to bind, cast to RelativeLayout. getRoot returns it, and when
   * inflate did not attach it, the caller must add this view to a container.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivNotification;

  @NonNull
  public final ImageView ivOnlineStatus;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final RoundedNetworkImageView ivProfilePic;

  @NonNull
  public final ImageView ivReaction;

  @NonNull
  public final RelativeLayout layoutNotification;

  @NonNull
  public final RelativeLayout layoutPlayIcon;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvNewIndicator;

  @NonNull
  public final TextView tvNotification;

  private NotificationListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivNotification, @NonNull ImageView ivOnlineStatus, @NonNull ImageView ivPlay,
      @NonNull RoundedNetworkImageView ivProfilePic, @NonNull ImageView ivReaction,
      @NonNull RelativeLayout layoutNotification, @NonNull RelativeLayout layoutPlayIcon,
      @NonNull TextView tvDate, @NonNull TextView tvNewIndicator, @NonNull TextView tvNotification) {
    this.rootView = rootView;
    this.ivNotification = ivNotification;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivPlay = ivPlay;
    this.ivProfilePic = ivProfilePic;
    this.ivReaction = ivReaction;
    this.layoutNotification = layoutNotification;
    this.layoutPlayIcon = layoutPlayIcon;
    this.tvDate = tvDate;
    this.tvNewIndicator = tvNewIndicator;
    this.tvNotification = tvNotification;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, and the root is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed in but attachment is always false here, so the inflater can take layout
    // params from the parent while attaching is left to the step below.
    View root = inflater.inflate(R.layout.notification_list_item, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationListItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.ivNotification;
      // findChildViewById searches the views below rootView and skips rootView itself, so an id
      // set on the root would not be found.
      ImageView ivNotification = ViewBindings.findChildViewById(rootView, id);
      if (ivNotification == null) {
        break missingId;
      }

      id = R.id.ivOnlineStatus;
      ImageView ivOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineStatus == null) {
        break missingId;
      }

      id = R.id.ivPlay;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.ivProfilePic;
      RoundedNetworkImageView ivProfilePic = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePic == null) {
        break missingId;
      }

      id = R.id.ivReaction;
      ImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction == null) {
        break missingId;
      }

      id = R.id.layoutNotification;
      RelativeLayout layoutNotification = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotification == null) {
        break missingId;
      }

      id = R.id.layoutPlayIcon;
      RelativeLayout layoutPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayIcon == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvNewIndicator;
      TextView tvNewIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvNewIndicator == null) {
        break missingId;
      }

      id = R.id.tvNotification;
      TextView tvNotification = ViewBindings.findChildViewById(rootView, id);
      if (tvNotification == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. Any other root type throws ClassCastException here,
      // even after all ten lookups have succeeded.
      return new NotificationListItemBinding((RelativeLayout) rootView, ivNotification,
          ivOnlineStatus, ivPlay, ivProfilePic, ivReaction, layoutNotification, layoutPlayIcon,
          tvDate, tvNewIndicator, tvNotification);
    }
    // This is reached only through a break, so id still holds the last id tried. For example, if
    // ivNotification through layoutPlayIcon were found but tvDate was not, id is R.id.tvDate and
    // the message gives its full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

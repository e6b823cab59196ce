/*
 * Binds the view_gift_header layout: a RelativeLayout root with an ImageView ivOnlineStatus, a
 * RoundedNetworkImageView ivProfilePic and a TextView tvUsernameTitle. inflate loads the layout
 * and hands it to bind. bind finds those three children in that order and throws on the first one
 * absent. layoutMessageHeader is the root itself cast, so no lookup can fail for it.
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

public final class ViewGiftHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivOnlineStatus;

  @NonNull
  public final RoundedNetworkImageView ivProfilePic;

  @NonNull
  public final RelativeLayout layoutMessageHeader;

  @NonNull
  public final TextView tvUsernameTitle;

  private ViewGiftHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivOnlineStatus, @NonNull RoundedNetworkImageView ivProfilePic,
      @NonNull RelativeLayout layoutMessageHeader, @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivProfilePic = ivProfilePic;
    this.layoutMessageHeader = layoutMessageHeader;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGiftHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGiftHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is this layout's root. Attachment happens only
    // below and requires a non-null parent.
    View root = inflater.inflate(R.layout.view_gift_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGiftHeaderBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ivOnlineStatus;
      ImageView ivOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineStatus == null) {
        break missingId;
      }

      id = R.id.ivProfilePic;
      RoundedNetworkImageView ivProfilePic = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePic == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout; id keeps
      // R.id.ivProfilePic across it.
      RelativeLayout layoutMessageHeader = (RelativeLayout) rootView;

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      return new ViewGiftHeaderBinding((RelativeLayout) rootView, ivOnlineStatus, ivProfilePic,
          layoutMessageHeader, tvUsernameTitle);
    }
    // For example, with tvUsernameTitle absent, ivOnlineStatus and ivProfilePic are found first,
    // id ends as R.id.tvUsernameTitle, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

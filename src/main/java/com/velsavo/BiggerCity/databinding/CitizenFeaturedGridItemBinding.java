/*
 * Binds the citizen_featured_grid_item layout, a MaterialCardView card with an online-status
 * image, a FadeInNetworkImageView picture and a title text. inflate builds the tree and hands it
 * to bind, which resolves the three children in field order. bind throws with the first missing
 * id's name, or else returns a binding whose fields never change.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.FadeInNetworkImageView;

public final class CitizenFeaturedGridItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivOnlineStatus;

  @NonNull
  public final FadeInNetworkImageView ivUserPic;

  @NonNull
  public final TextView tvUsernameTitle;

  private CitizenFeaturedGridItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivOnlineStatus, @NonNull FadeInNetworkImageView ivUserPic,
      @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivUserPic = ivUserPic;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CitizenFeaturedGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitizenFeaturedGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, if any, only supplies layout params here; adding to it happens below, so the
    // inflated root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.citizen_featured_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitizenFeaturedGridItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The check stops at the first failure, so a tree lacking both ivUserPic and tvUsernameTitle
    // reports only ivUserPic.
    missingId: {
      id = R.id.ivOnlineStatus;
      ImageView ivOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineStatus == null) {
        break missingId;
      }

      id = R.id.ivUserPic;
      FadeInNetworkImageView ivUserPic = ViewBindings.findChildViewById(rootView, id);
      if (ivUserPic == null) {
        break missingId;
      }

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      // The cast requires the layout root itself to be a MaterialCardView.
      return new CitizenFeaturedGridItemBinding((MaterialCardView) rootView, ivOnlineStatus,
          ivUserPic, tvUsernameTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the citizen_list_item layout, a RelativeLayout row with a favourite icon, an online-status
 * icon, a rounded network picture, a details container and three text views. inflate builds the
 * tree and passes it to bind, which looks up each child by id in field order. bind throws a
 * NullPointerException with the name of the first child it cannot find. layoutCitizen is not
 * looked up: it is the root itself, so it and getRoot return the same view. Each reference is set
 * once and never reassigned.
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

public final class CitizenListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivOnlineStatus;

  @NonNull
  public final RoundedNetworkImageView ivUserPic;

  @NonNull
  public final RelativeLayout layoutCitizen;

  @NonNull
  public final RelativeLayout layoutCitizenDetails;

  @NonNull
  public final TextView tvAgeIdentAs;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvUsernameTitle;

  /**
   * bind gives layoutCitizen and rootView the same RelativeLayout.
   */
  private CitizenListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivFavorite,
      @NonNull ImageView ivOnlineStatus, @NonNull RoundedNetworkImageView ivUserPic,
      @NonNull RelativeLayout layoutCitizen, @NonNull RelativeLayout layoutCitizenDetails,
      @NonNull TextView tvAgeIdentAs, @NonNull TextView tvLocation,
      @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.ivFavorite = ivFavorite;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivUserPic = ivUserPic;
    this.layoutCitizen = layoutCitizen;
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
  public static CitizenListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitizenListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the inflated row is attached below only when asked.
    View root = inflater.inflate(R.layout.citizen_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitizenListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The search stops at the first gap, so a tree lacking both ivUserPic and tvLocation reports
    // only ivUserPic; once ivUserPic is present, the next run reports tvLocation.
    missingId: {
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

      // The child lookup never matches the root, so the root doubles as layoutCitizen; id is left
      // unchanged here, so an error message cannot point at this view.
      RelativeLayout layoutCitizen = (RelativeLayout) rootView;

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

      // Every child argument has passed a null check; the root comes straight from the caller.
      return new CitizenListItemBinding((RelativeLayout) rootView, ivFavorite, ivOnlineStatus,
          ivUserPic, layoutCitizen, layoutCitizenDetails, tvAgeIdentAs, tvLocation,
          tvUsernameTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

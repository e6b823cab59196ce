/*
 * Binds the citizen_grid_item layout, a RelativeLayout cell with online and travel status images,
 * a DynamicImageView picture, a rank text and a title text. Both inflate overloads create the view
 * tree and hand it to bind, which looks up all five children in turn. The first absent child stops
 * the search, and its resource name goes into a NullPointerException. When all five are found,
 * they are stored once in final fields.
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
import com.velsavo.BiggerCity.citizens.DynamicImageView;

public final class CitizenGridItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivOnlineStatus;

  @NonNull
  public final ImageView ivTraveling;

  @NonNull
  public final DynamicImageView ivUserPic;

  @NonNull
  public final TextView tvRank;

  @NonNull
  public final TextView tvUsernameTitle;

  /**
   * Private, so each binding comes from bind with all five child views already checked non-null.
   */
  private CitizenGridItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivOnlineStatus, @NonNull ImageView ivTraveling,
      @NonNull DynamicImageView ivUserPic, @NonNull TextView tvRank,
      @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivTraveling = ivTraveling;
    this.ivUserPic = ivUserPic;
    this.tvRank = tvRank;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CitizenGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not applied as params for any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitizenGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not a parent, is what bind receives, because attaching is left to the
    // step below.
    View root = inflater.inflate(R.layout.citizen_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitizenGridItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The lookups run in declaration order, so with ivTraveling and tvRank both absent, the
    // message names ivTraveling, the earlier one.
    missingId: {
      id = R.id.ivOnlineStatus;
      ImageView ivOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineStatus == null) {
        break missingId;
      }

      id = R.id.ivTraveling;
      ImageView ivTraveling = ViewBindings.findChildViewById(rootView, id);
      if (ivTraveling == null) {
        break missingId;
      }

      id = R.id.ivUserPic;
      DynamicImageView ivUserPic = ViewBindings.findChildViewById(rootView, id);
      if (ivUserPic == null) {
        break missingId;
      }

      id = R.id.tvRank;
      TextView tvRank = ViewBindings.findChildViewById(rootView, id);
      if (tvRank == null) {
        break missingId;
      }

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws.
      return new CitizenGridItemBinding((RelativeLayout) rootView, ivOnlineStatus, ivTraveling,
          ivUserPic, tvRank, tvUsernameTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

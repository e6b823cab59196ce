/*
 * Binds the profile_photo_pager_item layout to typed fields: a TouchImageView, a watermark
 * ImageView, a TextView, and the root under two names. Either inflate overload builds the tree and
 * passes its root to bind. bind checks the three children in order and throws NullPointerException
 * naming the first one it does not find.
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
import com.ortiz.touchview.TouchImageView;

public final class ProfilePhotoPagerItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind fills it by casting the root rather than by
   * looking up a child. It can therefore never be missing.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final TouchImageView ivPhoto;

  @NonNull
  public final ImageView ivWatermark;

  @NonNull
  public final TextView tvUnableToLoad;

  private ProfilePhotoPagerItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull TouchImageView ivPhoto,
      @NonNull ImageView ivWatermark, @NonNull TextView tvUnableToLoad) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.ivPhoto = ivPhoto;
    this.ivWatermark = ivWatermark;
    this.tvUnableToLoad = tvUnableToLoad;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfilePhotoPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfilePhotoPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. When attachToParent is true, the parent must be
    // non-null for the addView call below.
    View root = inflater.inflate(R.layout.profile_photo_pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfilePhotoPagerItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // The root is taken as this field with no id lookup. A root that is not a RelativeLayout
      // therefore throws ClassCastException here, before any child is checked.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.ivPhoto;
      // The search runs over the views below rootView, so only descendants can match.
      TouchImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.ivWatermark;
      ImageView ivWatermark = ViewBindings.findChildViewById(rootView, id);
      if (ivWatermark == null) {
        break missingId;
      }

      id = R.id.tvUnableToLoad;
      TextView tvUnableToLoad = ViewBindings.findChildViewById(rootView, id);
      if (tvUnableToLoad == null) {
        break missingId;
      }

      return new ProfilePhotoPagerItemBinding((RelativeLayout) rootView, RelativeLayout1, ivPhoto,
          ivWatermark, tvUnableToLoad);
    }
    // If ivPhoto is present but ivWatermark is absent, the block breaks with id equal to
    // R.id.ivWatermark, and tvUnableToLoad is never looked up. That id's resource name then goes
    // into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

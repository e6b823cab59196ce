/*
 * Binds the video_pager_item layout: a RelativeLayout root holding a FadeInNetworkImageView, an
 * ImageView and an overlay RelativeLayout. inflate loads the layout and passes the root to bind.
 * bind finds the three children in the order ivPhoto, ivPlayIcon, layoutOverlay and fails on the
 * first one absent. layoutMain is the root itself, so layoutMain and rootView refer to the same
 * view.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.FadeInNetworkImageView;

public final class VideoPagerItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FadeInNetworkImageView ivPhoto;

  @NonNull
  public final ImageView ivPlayIcon;

  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final RelativeLayout layoutOverlay;

  private VideoPagerItemBinding(@NonNull RelativeLayout rootView,
      @NonNull FadeInNetworkImageView ivPhoto, @NonNull ImageView ivPlayIcon,
      @NonNull RelativeLayout layoutMain, @NonNull RelativeLayout layoutOverlay) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.ivPlayIcon = ivPlayIcon;
    this.layoutMain = layoutMain;
    this.layoutOverlay = layoutOverlay;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is inflated without parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the item root. If attachToParent is true
    // while parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.video_pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPagerItemBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ivPhoto;
      FadeInNetworkImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.ivPlayIcon;
      ImageView ivPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayIcon == null) {
        break missingId;
      }

      // Not looked up: the root is cast instead, so id still holds R.id.ivPlayIcon here. That
      // lookup has already succeeded, so the stale value is never reported.
      RelativeLayout layoutMain = (RelativeLayout) rootView;

      id = R.id.layoutOverlay;
      RelativeLayout layoutOverlay = ViewBindings.findChildViewById(rootView, id);
      if (layoutOverlay == null) {
        break missingId;
      }

      return new VideoPagerItemBinding((RelativeLayout) rootView, ivPhoto, ivPlayIcon, layoutMain,
          layoutOverlay);
    }
    // For example, a missing layoutOverlay leaves id as R.id.layoutOverlay, and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

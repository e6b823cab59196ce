/*
 * Binds the thumbnail_list_item layout: a network image plus four edge views around it. The root
 * RelativeLayout is available both as getRoot and as layoutThumbnail. inflate always ends in bind,
 * which requires the image and all four edge views below the root. The first one missing is
 * reported in a NullPointerException.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.FadeInNetworkImageView;

public final class ThumbnailListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FadeInNetworkImageView ivThumbnail;

  /**
   * Refers to the same object as rootView, because bind assigns it from the root instead of
   * searching for it.
   */
  @NonNull
  public final RelativeLayout layoutThumbnail;

  /**
   * The four selected* fields are plain View instances. bind only checks that they exist and does
   * not cast them to a narrower type.
   */
  @NonNull
  public final View selectedBottom;

  @NonNull
  public final View selectedLeft;

  @NonNull
  public final View selectedRight;

  @NonNull
  public final View selectedTop;

  private ThumbnailListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull FadeInNetworkImageView ivThumbnail, @NonNull RelativeLayout layoutThumbnail,
      @NonNull View selectedBottom, @NonNull View selectedLeft, @NonNull View selectedRight,
      @NonNull View selectedTop) {
    this.rootView = rootView;
    this.ivThumbnail = ivThumbnail;
    this.layoutThumbnail = layoutThumbnail;
    this.selectedBottom = selectedBottom;
    this.selectedLeft = selectedLeft;
    this.selectedRight = selectedRight;
    this.selectedTop = selectedTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThumbnailListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent without being attached. The addView below runs only
    // on request and requires a non-null parent.
    View root = inflater.inflate(R.layout.thumbnail_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThumbnailListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivThumbnail;
      FadeInNetworkImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      // The root is the layoutThumbnail view itself, and the child search does not look at the
      // root, so it is taken by cast. This throws ClassCastException for a non-RelativeLayout
      // root, but only after ivThumbnail was found.
      RelativeLayout layoutThumbnail = (RelativeLayout) rootView;
      // The edges are checked bottom, left, right, top, so with only selectedLeft and selectedTop
      // missing, the message names selectedLeft.
      id = R.id.selectedBottom;
      View selectedBottom = ViewBindings.findChildViewById(rootView, id);
      if (selectedBottom == null) {
        break missingId;
      }

      id = R.id.selectedLeft;
      View selectedLeft = ViewBindings.findChildViewById(rootView, id);
      if (selectedLeft == null) {
        break missingId;
      }

      id = R.id.selectedRight;
      View selectedRight = ViewBindings.findChildViewById(rootView, id);
      if (selectedRight == null) {
        break missingId;
      }

      id = R.id.selectedTop;
      View selectedTop = ViewBindings.findChildViewById(rootView, id);
      if (selectedTop == null) {
        break missingId;
      }

      return new ThumbnailListItemBinding((RelativeLayout) rootView, ivThumbnail, layoutThumbnail,
          selectedBottom, selectedLeft, selectedRight, selectedTop);
    }
    // id holds the failing lookup's id, turned into a resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

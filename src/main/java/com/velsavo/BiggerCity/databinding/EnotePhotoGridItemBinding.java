/*
 * Binds the enote_photo_grid_item layout. inflate creates the tree and passes its root to bind.
 * bind looks up the image view and the four selected views below the root, then builds the object
 * through the private constructor. The root is used directly as both the private root and
 * RelativeLayout1, so no search is made for it. A missing id stops binding with a
 * NullPointerException that names it.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.volley.NetworkImageView;

public final class EnotePhotoGridItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as the root and getRoot; bind assigns it by cast, not by lookup.
   */
  @NonNull
  public final ConstraintLayout RelativeLayout1;

  @NonNull
  public final NetworkImageView ivEnotePhoto;

  /**
   * The four selected fields are typed as plain View, so any view class under those ids binds
   * without a cast failure.
   */
  @NonNull
  public final View selectedBottom;

  @NonNull
  public final View selectedLeft;

  @NonNull
  public final View selectedRight;

  @NonNull
  public final View selectedTop;

  private EnotePhotoGridItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout RelativeLayout1, @NonNull NetworkImageView ivEnotePhoto,
      @NonNull View selectedBottom, @NonNull View selectedLeft, @NonNull View selectedRight,
      @NonNull View selectedTop) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.ivEnotePhoto = ivEnotePhoto;
    this.selectedBottom = selectedBottom;
    this.selectedLeft = selectedLeft;
    this.selectedRight = selectedRight;
    this.selectedTop = selectedTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnotePhotoGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnotePhotoGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added before bind runs. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.enote_photo_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnotePhotoGridItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the error below reports.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException at once instead of a missing-view error.
      ConstraintLayout RelativeLayout1 = (ConstraintLayout) rootView;

      // Lookups go in a fixed order; with several views missing, the error names the first one,
      // here ivEnotePhoto.
      id = R.id.ivEnotePhoto;
      NetworkImageView ivEnotePhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivEnotePhoto == null) {
        break missingId;
      }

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

      return new EnotePhotoGridItemBinding((ConstraintLayout) rootView, RelativeLayout1,
          ivEnotePhoto, selectedBottom, selectedLeft, selectedRight, selectedTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

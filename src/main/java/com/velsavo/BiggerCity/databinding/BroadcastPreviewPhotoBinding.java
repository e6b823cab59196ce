/*
 * Binds the broadcast_preview_photo layout: inflate builds it and hands the root to bind, which
 * finds the one child ImageView by id and exposes the ConstraintLayout root both through getRoot
 * and as layoutPreviewPhoto. bind throws if the ImageView is missing.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class BroadcastPreviewPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ConstraintLayout layoutPreviewPhoto;

  private BroadcastPreviewPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivPhoto, @NonNull ConstraintLayout layoutPreviewPhoto) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.layoutPreviewPhoto = layoutPreviewPhoto;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BroadcastPreviewPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BroadcastPreviewPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is done by the addView below so bind receives
    // root itself, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.broadcast_preview_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BroadcastPreviewPhotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.ivPhoto;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      // Filled by casting the root rather than by a child lookup, so it is the same object getRoot
      // returns and cannot be missing.
      ConstraintLayout layoutPreviewPhoto = (ConstraintLayout) rootView;

      return new BroadcastPreviewPhotoBinding((ConstraintLayout) rootView, ivPhoto,
          layoutPreviewPhoto);
    }
    // ivPhoto is the only lookup, so id is always R.id.ivPhoto when this runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

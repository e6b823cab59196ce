/*
 * Binds the broadcast_preview layout to typed view references. inflate builds the view tree from
 * that layout resource and passes its root to bind, which looks up nine child views by id and
 * stores them, with the ConstraintLayout root, in public final fields. Callers either inflate a
 * new tree or call bind on one already inflated, then read the fields or getRoot. bind returns
 * only when every lookup succeeds and otherwise throws, so a returned binding has no null fields.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.velsavo.BiggerCity.R;

/**
 * Instances come only from bind through the private constructor, and every field points into the
 * single tree under rootView; none is reassigned after construction.
 */
public final class BroadcastPreviewBinding implements ViewBinding {
  /**
   * Root of the tree; bind casts the given view to ConstraintLayout to fill it, and getRoot
   * returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Chip chipInfo;

  @NonNull
  public final ImageView ivAdPhoto;

  @NonNull
  public final ConstraintLayout layoutMessage;

  @NonNull
  public final ConstraintLayout layoutMessageReceived;

  @NonNull
  public final ConstraintLayout layoutPhotos;

  @NonNull
  public final ConstraintLayout layoutPreviewMessage;

  @NonNull
  public final RecyclerView recyclerPhotos;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvPreviewHeader;

  private BroadcastPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull Chip chipInfo,
      @NonNull ImageView ivAdPhoto, @NonNull ConstraintLayout layoutMessage,
      @NonNull ConstraintLayout layoutMessageReceived, @NonNull ConstraintLayout layoutPhotos,
      @NonNull ConstraintLayout layoutPreviewMessage, @NonNull RecyclerView recyclerPhotos,
      @NonNull TextView tvMessage, @NonNull TextView tvPreviewHeader) {
    this.rootView = rootView;
    this.chipInfo = chipInfo;
    this.ivAdPhoto = ivAdPhoto;
    this.layoutMessage = layoutMessage;
    this.layoutMessageReceived = layoutMessageReceived;
    this.layoutPhotos = layoutPhotos;
    this.layoutPreviewMessage = layoutPreviewMessage;
    this.recyclerPhotos = recyclerPhotos;
    this.tvMessage = tvMessage;
    this.tvPreviewHeader = tvPreviewHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BroadcastPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, for callers that place the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BroadcastPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for root, while attachToRoot stays
    // false so the returned view is root itself rather than parent; the addView below does the
    // attaching, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.broadcast_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BroadcastPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null, so when several views are missing
      // only the first one checked is reported; findChildViewById searches the views beneath
      // rootView.
      id = R.id.chipInfo;
      Chip chipInfo = ViewBindings.findChildViewById(rootView, id);
      if (chipInfo == null) {
        break missingId;
      }

      id = R.id.ivAdPhoto;
      ImageView ivAdPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivAdPhoto == null) {
        break missingId;
      }

      id = R.id.layoutMessage;
      ConstraintLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      id = R.id.layoutMessageReceived;
      ConstraintLayout layoutMessageReceived = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageReceived == null) {
        break missingId;
      }

      id = R.id.layoutPhotos;
      ConstraintLayout layoutPhotos = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhotos == null) {
        break missingId;
      }

      id = R.id.layoutPreviewMessage;
      ConstraintLayout layoutPreviewMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutPreviewMessage == null) {
        break missingId;
      }

      id = R.id.recyclerPhotos;
      RecyclerView recyclerPhotos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPhotos == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvPreviewHeader;
      TextView tvPreviewHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewHeader == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new BroadcastPreviewBinding((ConstraintLayout) rootView, chipInfo, ivAdPhoto,
          layoutMessage, layoutMessageReceived, layoutPhotos, layoutPreviewMessage,
          recyclerPhotos, tvMessage, tvPreviewHeader);
    }
    // getResourceName gives the full package:type/entry name, so with ivAdPhoto absent id holds
    // R.id.ivAdPhoto and the message ends in a name of the form package:id/ivAdPhoto.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

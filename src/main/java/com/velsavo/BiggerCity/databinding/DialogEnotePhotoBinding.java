/*
 * Binds the dialog_enote_photo layout. inflate creates the RelativeLayout tree and bind resolves
 * five required children under it: a ProgressBar, a RecyclerView and three TextViews. It returns
 * them with the root in one object. If any id is missing, bind stops at that id and throws a
 * NullPointerException naming it, so callers never receive a binding with absent views.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class DialogEnotePhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView. bind fills it by casting the root rather than by an id lookup, so
   * it can never be reported missing.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerPrivatePhoto;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvSelectedCount;

  private DialogEnotePhotoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerPrivatePhoto, @NonNull TextView tvError,
      @NonNull TextView tvHeader, @NonNull TextView tvSelectedCount) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.progressBar = progressBar;
    this.recyclerPrivatePhoto = recyclerPrivatePhoto;
    this.tvError = tvError;
    this.tvHeader = tvHeader;
    this.tvSelectedCount = tvSelectedCount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnotePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnotePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so bind always receives the layout root rather than
    // the parent. Attaching is left to the addView call below.
    View root = inflater.inflate(R.layout.dialog_enote_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnotePhotoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast is taken from the root before any lookup, so a root that is not a RelativeLayout
      // fails here with ClassCastException. No break can occur before the first assignment to id,
      // which keeps id definitely assigned on the error path.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerPrivatePhoto;
      RecyclerView recyclerPrivatePhoto = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPrivatePhoto == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvSelectedCount;
      TextView tvSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCount == null) {
        break missingId;
      }

      return new DialogEnotePhotoBinding((RelativeLayout) rootView, RelativeLayout1, progressBar,
          recyclerPrivatePhoto, tvError, tvHeader, tvSelectedCount);
    }
    // Reached only through a break, with id holding the failed lookup. For example, a layout
    // without tvError, but with progressBar and recyclerPrivatePhoto, gives a message ending in
    // the entry name tvError.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds dialog_profile_height: a ConstraintLayout root with two ImageViews, a RangeBar from the
 * com.appyvet.rangebar library and a TextView, all required. inflate builds the tree and
 * optionally attaches it. bind then resolves the four ids in order and returns them in one object,
 * or throws naming the first id it could not find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appyvet.rangebar.RangeBar;
import com.velsavo.BiggerCity.R;

public final class DialogProfileHeightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivRemove;

  /**
   * The view under this id must be a RangeBar for the lookup result to be assigned; any other
   * class fails with ClassCastException in bind.
   */
  @NonNull
  public final RangeBar rbHeight;

  @NonNull
  public final TextView tvHeight;

  private DialogProfileHeightBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAdd,
      @NonNull ImageView ivRemove, @NonNull RangeBar rbHeight, @NonNull TextView tvHeight) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.ivRemove = ivRemove;
    this.rbHeight = rbHeight;
    this.tvHeight = tvHeight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfileHeightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfileHeightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout root itself, which bind expects. Attaching
    // happens only through addView below.
    View root = inflater.inflate(R.layout.dialog_profile_height, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProfileHeightBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivAdd;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.ivRemove;
      ImageView ivRemove = ViewBindings.findChildViewById(rootView, id);
      if (ivRemove == null) {
        break missingId;
      }

      id = R.id.rbHeight;
      RangeBar rbHeight = ViewBindings.findChildViewById(rootView, id);
      if (rbHeight == null) {
        break missingId;
      }

      id = R.id.tvHeight;
      TextView tvHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvHeight == null) {
        break missingId;
      }

      // The root is cast only after all four lookups, so a missing id is reported before a wrong
      // root type.
      return new DialogProfileHeightBinding((ConstraintLayout) rootView, ivAdd, ivRemove, rbHeight,
          tvHeight);
    }
    // id holds the first missing view. For example, it is rbHeight when the layout has ivAdd and
    // ivRemove but not rbHeight.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

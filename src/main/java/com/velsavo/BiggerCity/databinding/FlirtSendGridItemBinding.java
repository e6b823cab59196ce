/*
 * Binds the send-grid flirt item, rooted at a ConstraintLayout, to an image, a description
 * TextView and the root itself as layoutFlirt. inflate loads R.layout.flirt_send_grid_item and
 * passes the root to bind, which returns an instance only when both child ids are found and
 * otherwise throws naming the missing one.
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

import com.velsavo.BiggerCity.R;

public final class FlirtSendGridItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivFlirt;

  @NonNull
  public final ConstraintLayout layoutFlirt;

  @NonNull
  public final TextView tvDescription;

  private FlirtSendGridItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivFlirt,
      @NonNull ConstraintLayout layoutFlirt, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.ivFlirt = ivFlirt;
    this.layoutFlirt = layoutFlirt;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlirtSendGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlirtSendGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so a non-null parent only supplies layout params; attachToParent true
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.flirt_send_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlirtSendGridItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.ivFlirt;
      ImageView ivFlirt = ViewBindings.findChildViewById(rootView, id);
      if (ivFlirt == null) {
        break missingId;
      }

      // Cast between the two lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException after ivFlirt has been found.
      ConstraintLayout layoutFlirt = (ConstraintLayout) rootView;

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      return new FlirtSendGridItemBinding((ConstraintLayout) rootView, ivFlirt, layoutFlirt,
          tvDescription);
    }
    // id here is either R.id.ivFlirt or R.id.tvDescription, whichever lookup broke out first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a new_hot_grid_item cell: a RelativeLayout root with a photo ImageView, the
 * layoutReactionDetails container and a username TextView. bind requires all three children,
 * checked in the order photo, reaction details, username. If any is absent it throws a
 * NullPointerException carrying the resource name of the first one missing.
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

public final class NewHotGridItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final RelativeLayout layoutReactionDetails;

  @NonNull
  public final TextView tvUsernameTitle;

  /**
   * Only bind calls this, so each argument has already been checked non-null.
   */
  private NewHotGridItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivPhoto,
      @NonNull RelativeLayout layoutReactionDetails, @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.layoutReactionDetails = layoutReactionDetails;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewHotGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewHotGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would return the parent rather than the new cell, so the
    // cell is inflated detached and added afterwards; a null parent with attachToParent true
    // throws there.
    View root = inflater.inflate(R.layout.new_hot_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewHotGridItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      // The ID is recorded before the lookup so a failed lookup leaves it in place for the error
      // message after the block.
      id = R.id.ivPhoto;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.layoutReactionDetails;
      RelativeLayout layoutReactionDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionDetails == null) {
        break missingId;
      }

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      // The root cast happens only once every child has been found, so a wrong root type surfaces
      // as ClassCastException only after the lookups succeed.
      return new NewHotGridItemBinding((RelativeLayout) rootView, ivPhoto,
          layoutReactionDetails, tvUsernameTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

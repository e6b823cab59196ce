/*
 * Binds the citizen_featured_item layout: a ConstraintLayout root holding one
 * FeaturedRecyclerView. inflate creates the tree and forwards it to bind. bind looks up
 * recyclerFeatured and either wraps it with the root or throws a NullPointerException naming its
 * id.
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
import com.velsavo.BiggerCity.citizens.FeaturedRecyclerView;

public final class CitizenFeaturedItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FeaturedRecyclerView recyclerFeatured;

  /**
   * Only bind calls this, after checking that recyclerFeatured exists.
   */
  private CitizenFeaturedItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FeaturedRecyclerView recyclerFeatured) {
    this.rootView = rootView;
    this.recyclerFeatured = recyclerFeatured;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CitizenFeaturedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitizenFeaturedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done afterwards and only when
    // requested.
    View root = inflater.inflate(R.layout.citizen_featured_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitizenFeaturedItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // findChildViewById searches the root's children and their descendants, so the recycler may
      // sit at any depth inside the root, but the root itself is never matched.
      id = R.id.recyclerFeatured;
      FeaturedRecyclerView recyclerFeatured = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFeatured == null) {
        break missingId;
      }

      // A ClassCastException results if the root view is not a ConstraintLayout.
      return new CitizenFeaturedItemBinding((ConstraintLayout) rootView, recyclerFeatured);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the citizen_featured_add layout, whose root is a
 * MaterialCardView. Both inflate overloads build the view tree and pass it to bind. bind looks up
 * each required child by id in a fixed order. It either returns a binding holding all of them or
 * throws a NullPointerException naming the first id it could not find. Callers read the public
 * final fields directly; the private constructor sets them once and nothing reassigns them.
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

import com.google.android.material.card.MaterialCardView;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;

public final class CitizenFeaturedAddBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivAddBackground;

  @NonNull
  public final RoundedNetworkImageView ivIndexPhoto;

  @NonNull
  public final ImageView ivIndexPhotoBackground;

  @NonNull
  public final ConstraintLayout layoutFeaturedAdd;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final View viewDummy;

  /**
   * Private, so instances come only from bind, which has already checked every child reference for
   * null.
   */
  private CitizenFeaturedAddBinding(@NonNull MaterialCardView rootView, @NonNull ImageView ivAdd,
      @NonNull ImageView ivAddBackground, @NonNull RoundedNetworkImageView ivIndexPhoto,
      @NonNull ImageView ivIndexPhotoBackground, @NonNull ConstraintLayout layoutFeaturedAdd,
      @NonNull TextView tvAdd, @NonNull View viewDummy) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.ivAddBackground = ivAddBackground;
    this.ivIndexPhoto = ivIndexPhoto;
    this.ivIndexPhotoBackground = ivIndexPhotoBackground;
    this.layoutFeaturedAdd = layoutFeaturedAdd;
    this.tvAdd = tvAdd;
    this.viewDummy = viewDummy;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CitizenFeaturedAddBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout attributes are not turned into layout params for any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitizenFeaturedAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root rather than the
    // parent; any parent given only supplies layout params, and attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.citizen_featured_add, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitizenFeaturedAddBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each lookup first stores its id, so a break leaves id naming the absent view. For example,
    // if ivAdd and ivAddBackground are found but ivIndexPhoto is not, id is R.id.ivIndexPhoto when
    // the block exits.
    missingId: {
      id = R.id.ivAdd;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.ivAddBackground;
      ImageView ivAddBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivAddBackground == null) {
        break missingId;
      }

      id = R.id.ivIndexPhoto;
      RoundedNetworkImageView ivIndexPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivIndexPhoto == null) {
        break missingId;
      }

      id = R.id.ivIndexPhotoBackground;
      ImageView ivIndexPhotoBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivIndexPhotoBackground == null) {
        break missingId;
      }

      id = R.id.layoutFeaturedAdd;
      ConstraintLayout layoutFeaturedAdd = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeaturedAdd == null) {
        break missingId;
      }

      id = R.id.tvAdd;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      id = R.id.viewDummy;
      View viewDummy = ViewBindings.findChildViewById(rootView, id);
      if (viewDummy == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast requires the layout root to be a
      // MaterialCardView and throws ClassCastException otherwise.
      return new CitizenFeaturedAddBinding((MaterialCardView) rootView, ivAdd, ivAddBackground,
          ivIndexPhoto, ivIndexPhotoBackground, layoutFeaturedAdd, tvAdd, viewDummy);
    }
    // Converts the numeric id into its resource name for a readable message; this lookup runs only
    // on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

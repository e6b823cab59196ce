/*
 * Binds the travel_list_item layout to typed fields. inflate loads the layout and hands its root
 * to bind, which looks up each required child by id and passes them all to the private
 * constructor. The root must be a ConstraintLayout, and it is stored twice: as rootView for
 * getRoot and as travelLayout. If any required child is absent, bind throws instead of returning a
 * partly filled binding, so every public field is non-null once an instance exists.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class TravelListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as travelLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageView ivArrival;

  @NonNull
  public final ImageView ivLookFor;

  @NonNull
  public final ConstraintLayout travelLayout;

  @NonNull
  public final TextView tvArrival;

  @NonNull
  public final TextView tvEvent;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvLookFor;

  private TravelListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnDelete,
      @NonNull ImageView ivArrival, @NonNull ImageView ivLookFor,
      @NonNull ConstraintLayout travelLayout, @NonNull TextView tvArrival,
      @NonNull TextView tvEvent, @NonNull TextView tvFlag, @NonNull TextView tvLocation,
      @NonNull TextView tvLookFor) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.ivArrival = ivArrival;
    this.ivLookFor = ivLookFor;
    this.travelLayout = travelLayout;
    this.tvArrival = tvArrival;
    this.tvEvent = tvEvent;
    this.tvFlag = tvFlag;
    this.tvLocation = tvLocation;
    this.tvLookFor = tvLookFor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TravelListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below, so parent only supplies
    // layout params and the returned view is the item's own root rather than parent. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.travel_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelListItemBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.ivArrival;
      ImageView ivArrival = ViewBindings.findChildViewById(rootView, id);
      if (ivArrival == null) {
        break missingId;
      }

      id = R.id.ivLookFor;
      ImageView ivLookFor = ViewBindings.findChildViewById(rootView, id);
      if (ivLookFor == null) {
        break missingId;
      }

      // No lookup here: travelLayout is the root view cast to ConstraintLayout. As a result id is
      // not updated, and a root of another type fails with ClassCastException instead of the
      // missing-view error.
      ConstraintLayout travelLayout = (ConstraintLayout) rootView;

      id = R.id.tvArrival;
      TextView tvArrival = ViewBindings.findChildViewById(rootView, id);
      if (tvArrival == null) {
        break missingId;
      }

      id = R.id.tvEvent;
      TextView tvEvent = ViewBindings.findChildViewById(rootView, id);
      if (tvEvent == null) {
        break missingId;
      }

      id = R.id.tvFlag;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvLookFor;
      TextView tvLookFor = ViewBindings.findChildViewById(rootView, id);
      if (tvLookFor == null) {
        break missingId;
      }

      return new TravelListItemBinding((ConstraintLayout) rootView, btnDelete, ivArrival, ivLookFor,
          travelLayout, tvArrival, tvEvent, tvFlag, tvLocation, tvLookFor);
    }
    // Reached only through a break, with id holding the first failed lookup. For example, if
    // tvFlag is absent, id is R.id.tvFlag, the message ends with that full resource name, and the
    // views already found are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

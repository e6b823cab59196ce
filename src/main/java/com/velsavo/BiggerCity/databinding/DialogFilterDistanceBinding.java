/*
 * Binds the dialog_filter_distance LinearLayout. It exposes the root twice, as rootView and as
 * LinearLayout1, plus the sbDistance SeekBar and tvDistanceValue TextView found under it. inflate
 * builds and optionally attaches the tree, then bind resolves the two child ids or throws naming
 * the first missing one.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class DialogFilterDistanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, filled from the cast root rather than by a lookup.
   */
  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final SeekBar sbDistance;

  @NonNull
  public final TextView tvDistanceValue;

  private DialogFilterDistanceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull SeekBar sbDistance,
      @NonNull TextView tvDistanceValue) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.sbDistance = sbDistance;
    this.tvDistanceValue = tvDistanceValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFilterDistanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFilterDistanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_filter_distance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFilterDistanceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast comes first, so a root that is not a LinearLayout throws ClassCastException
      // before any id is checked.
      LinearLayout LinearLayout1 = (LinearLayout) rootView;

      id = R.id.sbDistance;
      SeekBar sbDistance = ViewBindings.findChildViewById(rootView, id);
      if (sbDistance == null) {
        break missingId;
      }

      id = R.id.tvDistanceValue;
      TextView tvDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceValue == null) {
        break missingId;
      }

      return new DialogFilterDistanceBinding((LinearLayout) rootView, LinearLayout1, sbDistance,
          tvDistanceValue);
    }
    // id holds whichever of sbDistance or tvDistanceValue was checked last, that is, the first one
    // found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the citizen_filter_spinner_item layout, whose whole tree is a single TextView, so the
 * binding exposes nothing beyond getRoot. bind performs no id lookups and only checks the root for
 * null before casting it.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velsavo.BiggerCity.R;

public final class CitizenFilterSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private CitizenFilterSpinnerItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CitizenFilterSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitizenFilterSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.citizen_filter_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitizenFilterSpinnerItemBinding bind(@NonNull View rootView) {
    // With no child views there is no id to report, so a null root is the only failure named here;
    // a root of any other view type fails the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CitizenFilterSpinnerItemBinding((TextView) rootView);
  }
}

/*
 * Binds comm_tag_spinner_item, whose root is the only view it holds. There are no child lookups,
 * so bind just checks for null and casts the root to TextView.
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

public final class CommTagSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private CommTagSpinnerItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CommTagSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommTagSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.comm_tag_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommTagSpinnerItemBinding bind(@NonNull View rootView) {
    // This explicit check throws a NullPointerException naming rootView, because no lookup would
    // otherwise fail on null. A root that is not a TextView fails the cast with ClassCastException
    // instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CommTagSpinnerItemBinding((TextView) rootView);
  }
}

/*
 * Wraps the fragment_help layout, whose ConstraintLayout root is the only bound view: bind does no
 * child lookups, so it never fails for a missing id and only rejects a null root.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velsavo.BiggerCity.R;

public final class FragmentHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root, because bind passes the root for both constructor arguments.
   */
  @NonNull
  public final ConstraintLayout layoutWebView;

  private FragmentHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutWebView) {
    this.rootView = rootView;
    this.layoutWebView = layoutWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    // A cast of null succeeds in Java, so without this check a null root would be stored in both
    // fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout throws ClassCastException here.
    ConstraintLayout layoutWebView = (ConstraintLayout) rootView;

    return new FragmentHelpBinding((ConstraintLayout) rootView, layoutWebView);
  }
}

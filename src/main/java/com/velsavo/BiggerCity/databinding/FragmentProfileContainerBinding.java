/*
 * Binds the two child views of the fragment_profile_container layout, a FrameLayout and a
 * ViewPager2, under a ConstraintLayout root. Both inflate overloads inflate the layout and pass it
 * to bind, which looks up each child by id and throws an error naming the first absent one. The
 * private constructor only stores the results, and getRoot returns the root typed as
 * ConstraintLayout.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.velsavo.BiggerCity.R;

public final class FragmentProfileContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout layoutProfileContainer;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentProfileContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout layoutProfileContainer, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.layoutProfileContainer = layoutProfileContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * As in the polls binding, parent supplies only layout parameters here, and it must be non-null
   * when attachToParent is true.
   */
  @NonNull
  public static FragmentProfileContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_profile_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileContainerBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; the last looked-up id names it in the error.
    int id;
    // The frame is checked before the pager, so if both are missing, only layoutProfileContainer
    // is reported.
    missingId: {
      id = R.id.layoutProfileContainer;
      FrameLayout layoutProfileContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout, and it runs
      // only after both lookups have succeeded.
      return new FragmentProfileContainerBinding((ConstraintLayout) rootView,
          layoutProfileContainer, viewPager);
    }
    // id holds the failed lookup, e.g. "com.velsavo.BiggerCity:id/viewPager" when only the pager is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

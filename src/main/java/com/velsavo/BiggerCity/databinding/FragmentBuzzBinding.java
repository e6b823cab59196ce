/*
 * Binds the fragment_buzz layout, whose root is a BuzzRelativeLayout, and exposes a floating
 * filters button, a tab layout and a ViewPager2 as typed fields. inflate delegates to bind, which
 * checks each child id in turn. The object is built only if all are found; otherwise bind throws
 * with the first missing id's resource name.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.buzz.BuzzRelativeLayout;

public final class FragmentBuzzBinding implements ViewBinding {
  @NonNull
  private final BuzzRelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabFilters;

  /**
   * Same object as rootView. bind casts the root instead of looking up a child, so this field is
   * set whenever the root has the right class.
   */
  @NonNull
  public final BuzzRelativeLayout layoutMain;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentBuzzBinding(@NonNull BuzzRelativeLayout rootView,
      @NonNull FloatingActionButton fabFilters, @NonNull BuzzRelativeLayout layoutMain,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.fabFilters = fabFilters;
    this.layoutMain = layoutMain;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public BuzzRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuzzBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuzzBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach the root. When attachToParent is true it is added here
    // instead, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_buzz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuzzBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fabFilters;
      FloatingActionButton fabFilters = ViewBindings.findChildViewById(rootView, id);
      if (fabFilters == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a BuzzRelativeLayout.
      // That case never reaches the missing-id message below.
      BuzzRelativeLayout layoutMain = (BuzzRelativeLayout) rootView;

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Both the rootView and layoutMain fields receive the same root object.
      return new FragmentBuzzBinding((BuzzRelativeLayout) rootView, fabFilters, layoutMain,
          tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

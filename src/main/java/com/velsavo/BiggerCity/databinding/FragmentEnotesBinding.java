/*
 * Binds the enotes layout, whose root is a LinearLayout, to a required ViewPager2 and a TabLayout
 * that may be absent. inflate inflates fragment_enotes and delegates to bind. bind looks up both
 * views and throws a NullPointerException naming the ID if the pager is missing.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.velsavo.BiggerCity.R;

public final class FragmentEnotesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null whenever the inflated layout has no tabLayout child, so callers must check it before use.
   */
  @Nullable
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentEnotesBinding(@NonNull LinearLayout rootView, @Nullable TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnotesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_enotes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnotesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // tabLayout is optional in this layout
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabLayout);

      // The tab lookup never assigns id, so id is first set here and a failure can only ever name
      // viewPager.
      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after the pager was
      // already found.
      return new FragmentEnotesBinding((LinearLayout) rootView, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

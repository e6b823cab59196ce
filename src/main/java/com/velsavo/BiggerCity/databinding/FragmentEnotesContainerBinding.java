/*
 * Binds the enotes container layout. inflate inflates fragment_enotes_container, and bind requires
 * enoteFragHook and fab while accepting the thread hook, the tablet layout and the tab strip as
 * absent. A missing required view ends in a NullPointerException naming its ID. Missing optional
 * views simply leave null fields, so one binding class serves layout variants with and without
 * those views.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.velsavo.BiggerCity.R;

public final class FragmentEnotesContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout enoteFragHook;

  /**
   * Nullable like layoutTablet and tabLayout: it is null when the inflated variant lacks this
   * view, so code that fills a thread pane must check it first.
   */
  @Nullable
  public final FrameLayout enoteThreadFragHook;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Always the root view itself, not a separate child.
   */
  @NonNull
  public final RelativeLayout layoutEnotes;

  @Nullable
  public final LinearLayout layoutTablet;

  @Nullable
  public final TabLayout tabLayout;

  private FragmentEnotesContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout enoteFragHook, @Nullable FrameLayout enoteThreadFragHook,
      @NonNull FloatingActionButton fab, @NonNull RelativeLayout layoutEnotes,
      @Nullable LinearLayout layoutTablet, @Nullable TabLayout tabLayout) {
    this.rootView = rootView;
    this.enoteFragHook = enoteFragHook;
    this.enoteThreadFragHook = enoteThreadFragHook;
    this.fab = fab;
    this.layoutEnotes = layoutEnotes;
    this.layoutTablet = layoutTablet;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnotesContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnotesContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_enotes_container, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnotesContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only enoteFragHook and fab set id and can break out. The three optional lookups below
      // never reach the error path.
      id = R.id.enoteFragHook;
      FrameLayout enoteFragHook = ViewBindings.findChildViewById(rootView, id);
      if (enoteFragHook == null) {
        break missingId;
      }

      // Tablet-only views may be absent
      FrameLayout enoteThreadFragHook = ViewBindings.findChildViewById(rootView, R.id.enote_thread_frag_hook);

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // Cast from the root, so a root that is not a RelativeLayout throws ClassCastException
      // rather than the missing-view error.
      RelativeLayout layoutEnotes = (RelativeLayout) rootView;

      LinearLayout layoutTablet = ViewBindings.findChildViewById(rootView, R.id.layoutTablet);

      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabLayout);

      return new FragmentEnotesContainerBinding((RelativeLayout) rootView, enoteFragHook,
          enoteThreadFragHook, fab, layoutEnotes, layoutTablet, tabLayout);
    }
    // id here is either R.id.enoteFragHook or R.id.fab, the only two lookups that can fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

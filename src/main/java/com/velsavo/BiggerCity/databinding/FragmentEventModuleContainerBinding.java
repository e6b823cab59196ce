/*
 * Wraps the fragment_event_module_container layout in typed, non-null references to its upload
 * button, frame, loading spinner, tab strip and pager. Callers get an instance only through
 * inflate or bind. inflate builds the view tree and hands it to bind. bind looks up each child by
 * id and either returns a fully populated binding or throws. Fields are set once in the private
 * constructor, so each binding refers to exactly one view tree.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.velsavo.BiggerCity.R;

/**
 * Has no behaviour beyond the lookups; the root stays private and is exposed through getRoot to
 * satisfy ViewBinding.
 */
public final class FragmentEventModuleContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabUpload;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentEventModuleContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabUpload, @NonNull FrameLayout frameLayout,
      @NonNull ProgressBar pbLoading, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.fabUpload = fabUpload;
    this.frameLayout = frameLayout;
    this.pbLoading = pbLoading;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventModuleContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventModuleContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns this layout's root rather than the
    // parent; attaching is then done by hand, and a true flag requires a non-null parent because
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_event_module_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventModuleContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing required view can be reported.
    int id;
    // A failed lookup breaks out of this block with id still holding the id just tried, so the
    // code after the block reports exactly that view; reaching the return means all five children
    // were found.
    missingId: {
      id = R.id.fabUpload;
      FloatingActionButton fabUpload = ViewBindings.findChildViewById(rootView, id);
      if (fabUpload == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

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

      // The cast requires the layout's root to be a RelativeLayout; any other root type fails here
      // with ClassCastException instead of the missing-view error.
      return new FragmentEventModuleContainerBinding((RelativeLayout) rootView, fabUpload,
          frameLayout, pbLoading, tabLayout, viewPager);
    }
    // getResourceName turns the numeric id into its resource name for the message; for example, if
    // pbLoading is absent, fabUpload and frameLayout succeed, id holds R.id.pbLoading, and the
    // exception names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

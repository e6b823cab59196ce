/*
 * Gives typed access to the main navigation layout: an ad container, a bottom navigation bar and
 * the content frame. inflate builds the views and passes the root to bind. bind requires all three
 * ids and throws, naming the first one that is absent.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsavo.BiggerCity.R;

public final class FragmentMainNavigationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * adLayout and mainNavContent are both FrameLayouts, so they are told apart only by id.
   */
  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  @NonNull
  public final FrameLayout mainNavContent;

  private FragmentMainNavigationBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout adLayout, @NonNull BottomNavigationView bottomNavigationView,
      @NonNull FrameLayout mainNavContent) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.bottomNavigationView = bottomNavigationView;
    this.mainNavContent = mainNavContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root carries no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainNavigationBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to that view's id.
    missingId: {
      id = R.id.adLayout;
      FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.bottomNavigationView;
      BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      id = R.id.mainNavContent;
      FrameLayout mainNavContent = ViewBindings.findChildViewById(rootView, id);
      if (mainNavContent == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; the unchecked cast throws otherwise.
      return new FragmentMainNavigationBinding((RelativeLayout) rootView, adLayout,
          bottomNavigationView, mainNavContent);
    }
    // Reports the first missing view by name, so the message points at the layout entry to
    // restore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the main_navigation_content layout: a root RelativeLayout holding an ad container, a
 * BottomNavigationView and the main content FrameLayout. inflate delegates to bind, which looks up
 * the three children in order and throws, naming the first one absent. bind then reuses the root
 * itself as navContainer.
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

public final class MainNavigationContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  @NonNull
  public final FrameLayout mainNavContent;

  /**
   * Refers to the root view itself, not a separate child, so it is identical to what getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout navContainer;

  private MainNavigationContentBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout adLayout, @NonNull BottomNavigationView bottomNavigationView,
      @NonNull FrameLayout mainNavContent, @NonNull RelativeLayout navContainer) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.bottomNavigationView = bottomNavigationView;
    this.mainNavContent = mainNavContent;
    this.navContainer = navContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainNavigationContentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's XML layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainNavigationContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, because an attached inflate returns
    // the parent instead of the new root and bind would get the wrong view; addView attaches it
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.main_navigation_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainNavigationContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.adLayout;
      FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.bottomNavigationView;
      // The lookup's return type is inferred from the variable, so a view with this ID of another
      // class throws ClassCastException here rather than returning null.
      BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      id = R.id.mainNavContent;
      FrameLayout mainNavContent = ViewBindings.findChildViewById(rootView, id);
      if (mainNavContent == null) {
        break missingId;
      }

      // Taken after the three lookups; it needs no id update, since the root always exists.
      RelativeLayout navContainer = (RelativeLayout) rootView;

      return new MainNavigationContentBinding((RelativeLayout) rootView, adLayout,
          bottomNavigationView, mainNavContent, navContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the bottom_nav_badge layout by inflating it straight into a caller-supplied parent, which
 * then serves as the binding's root and is searched for the menuItemBadge text view.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class BottomNavBadgeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView menuItemBadge;

  private BottomNavBadgeBinding(@NonNull View rootView, @NonNull TextView menuItemBadge) {
    this.rootView = rootView;
    this.menuItemBadge = menuItemBadge;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation alone does not stop a null parent, so this check fails early with a named
    // exception before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, inflate adds the layout's views to parent itself,
    // which is why bind works on parent rather than a separate inflated view.
    inflater.inflate(R.layout.bottom_nav_badge, parent);
    return bind(parent);
  }

  @NonNull
  public static BottomNavBadgeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      TextView menuItemBadge = ViewBindings.findChildViewById(rootView, R.id.menuItemBadge);
      if (menuItemBadge == null) {
        id = R.id.menuItemBadge;
        break missingId;
      }

      return new BottomNavBadgeBinding(rootView, menuItemBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

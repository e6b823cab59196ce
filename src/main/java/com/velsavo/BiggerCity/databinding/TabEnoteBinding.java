/*
 * Binds the tab_enote layout: a RelativeLayout root holding a badge image and an icon image, here
 * named ivIcon rather than ivTabIcon. Both inflate overloads end in bind, which requires both
 * images and throws a NullPointerException naming the first missing one.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class TabEnoteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBadge;

  @NonNull
  public final ImageView ivIcon;

  private TabEnoteBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBadge,
      @NonNull ImageView ivIcon) {
    this.rootView = rootView;
    this.ivBadge = ivBadge;
    this.ivIcon = ivIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabEnoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabEnoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with the parent's layout params. The optional addView needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.tab_enote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabEnoteBinding bind(@NonNull View rootView) {
    int id;
    // The block exits early on the first null lookup. ivBadge is checked before ivIcon, so ivBadge
    // is reported if both are missing.
    missingId: {
      id = R.id.ivBadge;
      ImageView ivBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivBadge == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout and throws ClassCastException
      // otherwise.
      return new TabEnoteBinding((RelativeLayout) rootView, ivBadge, ivIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

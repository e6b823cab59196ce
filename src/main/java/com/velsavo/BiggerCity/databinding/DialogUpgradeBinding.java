/*
 * Binds the dialog_upgrade layout, whose root element is itself the single ImageView. bind does no
 * child lookups: it checks the view for null and casts it.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velsavo.BiggerCity.R;

public final class DialogUpgradeBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView ivUpgrade;

  private DialogUpgradeBinding(@NonNull ImageView rootView, @NonNull ImageView ivUpgrade) {
    this.rootView = rootView;
    this.ivUpgrade = ivUpgrade;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpgradeBinding bind(@NonNull View rootView) {
    // This explicit check replaces the per-id lookups, since there are no children to search for.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root element is itself the image, so ivUpgrade and rootView refer to the same object; a
    // root of any other type fails this cast with a ClassCastException.
    ImageView ivUpgrade = (ImageView) rootView;

    return new DialogUpgradeBinding((ImageView) rootView, ivUpgrade);
  }
}

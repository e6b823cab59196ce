/*
 * Wraps the chip_profile_social layout, a single Material Chip with no child views bound: inflate
 * creates it from the resource, and bind rejects a null view, casts the rest to Chip and keeps the
 * result as the root.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.velsavo.BiggerCity.R;

public final class ChipProfileSocialBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  private ChipProfileSocialBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipProfileSocialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChipProfileSocialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the Chip layout params, while attaching is left to addView below so
    // bind gets the Chip itself; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.chip_profile_social, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChipProfileSocialBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Only the type is checked, by this cast, which throws ClassCastException if the view is not a
    // Chip.
    return new ChipProfileSocialBinding((Chip) rootView);
  }
}

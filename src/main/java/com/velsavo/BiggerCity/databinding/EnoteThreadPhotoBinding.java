/*
 * Holds a layout whose only view is an ImageView: inflate builds it from enote_thread_photo and
 * passes it to bind, which checks it and keeps it as the root returned by getRoot.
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

public final class EnoteThreadPhotoBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private EnoteThreadPhotoBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static EnoteThreadPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnoteThreadPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards attaches the root once;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.enote_thread_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnoteThreadPhotoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type makes this cast throw ClassCastException.
    return new EnoteThreadPhotoBinding((ImageView) rootView);
  }
}

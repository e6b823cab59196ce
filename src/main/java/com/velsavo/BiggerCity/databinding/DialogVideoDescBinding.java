/*
 * Wraps the dialog_video_desc layout, a LinearLayout root holding the etDesc text field, in a
 * binding with one public field. Both inflate methods inflate the layout detached, optionally add
 * it to the parent and call bind. bind throws a NullPointerException naming the id when the field
 * is missing.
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

import com.google.android.material.textfield.TextInputEditText;
import com.velsavo.BiggerCity.R;

public final class DialogVideoDescBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etDesc;

  private DialogVideoDescBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etDesc) {
    this.rootView = rootView;
    this.etDesc = etDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVideoDescBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVideoDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached during inflation; it is added to the parent below only when
    // attachToParent is true, so the parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_video_desc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoDescBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.etDesc;
      // This is the only required lookup, so a missing etDesc is the only case that reaches the
      // exception.
      TextInputEditText etDesc = ViewBindings.findChildViewById(rootView, id);
      if (etDesc == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new DialogVideoDescBinding((LinearLayout) rootView, etDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

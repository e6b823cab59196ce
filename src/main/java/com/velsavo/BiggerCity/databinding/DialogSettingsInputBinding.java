/*
 * Binds the dialog_settings_input layout, a RelativeLayout root holding an etInput edit field and
 * the inputTextLayout that wraps it, into two public fields. Both inflate methods end in bind,
 * which checks etInput first and then inputTextLayout. bind returns only when both are present;
 * otherwise it throws with the name of the first one missing.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

public final class DialogSettingsInputBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText etInput;

  @NonNull
  public final TextInputLayout inputTextLayout;

  private DialogSettingsInputBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText etInput, @NonNull TextInputLayout inputTextLayout) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.inputTextLayout = inputTextLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached; the view is added to the parent only when attachToParent is
    // true, so a true flag with a null parent fails.
    View root = inflater.inflate(R.layout.dialog_settings_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsInputBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order of the checks decides the error: if both views are missing, the message names
      // etInput, because it is looked up first.
      id = R.id.etInput;
      TextInputEditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.inputTextLayout;
      TextInputLayout inputTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputTextLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout.
      return new DialogSettingsInputBinding((RelativeLayout) rootView, etInput, inputTextLayout);
    }
    // The id left in the variable is that of the failed lookup, so getResourceName reports exactly
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

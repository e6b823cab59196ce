/*
 * Binds the nine required views of the fragment_update_profile_options layout into final fields.
 * inflate builds the layout and defers to bind, which looks up each id in a fixed order. bind
 * either constructs the object with all views present or throws a NullPointerException naming the
 * first id it could not find. getRoot exposes the ConstraintLayout root.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

/**
 * Holds no state beyond the view references themselves, each assigned once in the private
 * constructor.
 */
public final class FragmentUpdateProfileOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout inputCallsFrom;

  @NonNull
  public final ConstraintLayout layoutFlirts;

  @NonNull
  public final ConstraintLayout layoutGifts;

  @NonNull
  public final ConstraintLayout layoutScreenCapture;

  @NonNull
  public final ScrollView svProfileOptions;

  /**
   * The three SwitchMaterial fields come from the Material components library, so their checked
   * state is read and set through the standard CompoundButton methods.
   */
  @NonNull
  public final SwitchMaterial swFlirts;

  @NonNull
  public final SwitchMaterial swGifts;

  @NonNull
  public final SwitchMaterial swScreenCapture;

  @NonNull
  public final EditText tvCallsFrom;

  private FragmentUpdateProfileOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout inputCallsFrom, @NonNull ConstraintLayout layoutFlirts,
      @NonNull ConstraintLayout layoutGifts, @NonNull ConstraintLayout layoutScreenCapture,
      @NonNull ScrollView svProfileOptions, @NonNull SwitchMaterial swFlirts,
      @NonNull SwitchMaterial swGifts, @NonNull SwitchMaterial swScreenCapture,
      @NonNull EditText tvCallsFrom) {
    this.rootView = rootView;
    this.inputCallsFrom = inputCallsFrom;
    this.layoutFlirts = layoutFlirts;
    this.layoutGifts = layoutGifts;
    this.layoutScreenCapture = layoutScreenCapture;
    this.svProfileOptions = svProfileOptions;
    this.swFlirts = swFlirts;
    this.swGifts = swGifts;
    this.swScreenCapture = swScreenCapture;
    this.tvCallsFrom = tvCallsFrom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateProfileOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the layout_ attributes on the XML root have no parent LayoutParams to
    // apply to.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachment off and attaches afterwards when asked, so bind always receives the
   * layout root; with attachToParent true, parent must be non-null.
   */
  @NonNull
  public static FragmentUpdateProfileOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_update_profile_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout for the final cast to succeed, and it must contain all
   * nine ids somewhere below it.
   */
  @NonNull
  public static FragmentUpdateProfileOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Order matters only for the error: if both swGifts and tvCallsFrom are absent, swGifts is
      // named and the later lookups never run.
      id = R.id.inputCallsFrom;
      TextInputLayout inputCallsFrom = ViewBindings.findChildViewById(rootView, id);
      if (inputCallsFrom == null) {
        break missingId;
      }

      id = R.id.layoutFlirts;
      ConstraintLayout layoutFlirts = ViewBindings.findChildViewById(rootView, id);
      if (layoutFlirts == null) {
        break missingId;
      }

      id = R.id.layoutGifts;
      ConstraintLayout layoutGifts = ViewBindings.findChildViewById(rootView, id);
      if (layoutGifts == null) {
        break missingId;
      }

      id = R.id.layoutScreenCapture;
      ConstraintLayout layoutScreenCapture = ViewBindings.findChildViewById(rootView, id);
      if (layoutScreenCapture == null) {
        break missingId;
      }

      id = R.id.svProfileOptions;
      ScrollView svProfileOptions = ViewBindings.findChildViewById(rootView, id);
      if (svProfileOptions == null) {
        break missingId;
      }

      id = R.id.swFlirts;
      SwitchMaterial swFlirts = ViewBindings.findChildViewById(rootView, id);
      if (swFlirts == null) {
        break missingId;
      }

      id = R.id.swGifts;
      SwitchMaterial swGifts = ViewBindings.findChildViewById(rootView, id);
      if (swGifts == null) {
        break missingId;
      }

      id = R.id.swScreenCapture;
      SwitchMaterial swScreenCapture = ViewBindings.findChildViewById(rootView, id);
      if (swScreenCapture == null) {
        break missingId;
      }

      id = R.id.tvCallsFrom;
      EditText tvCallsFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvCallsFrom == null) {
        break missingId;
      }

      // All nine lookups returned non-null views by this point.
      return new FragmentUpdateProfileOptionsBinding((ConstraintLayout) rootView, inputCallsFrom,
          layoutFlirts, layoutGifts, layoutScreenCapture, svProfileOptions, swFlirts, swGifts,
          swScreenCapture, tvCallsFrom);
    }
    // Resolves the id from the failed check into a readable name, such as
    // com.velsavo.BiggerCity:id/tvCallsFrom, before throwing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

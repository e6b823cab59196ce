/*
 * Connects the fragment_settings_account layout to typed fields for three rows, named username,
 * password and verify. Each row has an EditText, an ImageView, a RelativeLayout and a TextView.
 * inflate creates the tree, and bind resolves every view by id and then builds the binding. The
 * first view that cannot be found stops the lookups and raises a NullPointerException carrying its
 * resource name. The binding only holds references; reading or changing the views is left to its
 * callers.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentSettingsAccountBinding implements ViewBinding {
  /**
   * Root of the layout, reached through getRoot; bind never searches for it by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * EditText fields for the three inputs; bind looks these up before any icon or label.
   */
  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final EditText etVerify;

  /**
   * ImageViews that match the three EditTexts above by name.
   */
  @NonNull
  public final ImageView ivPasswordValid;

  @NonNull
  public final ImageView ivUsernameValid;

  @NonNull
  public final ImageView ivVerifyValid;

  /**
   * RelativeLayouts named for the same three rows.
   */
  @NonNull
  public final RelativeLayout layoutPassword;

  @NonNull
  public final RelativeLayout layoutUsername;

  @NonNull
  public final RelativeLayout layoutVerify;

  /**
   * Labels; the username label is named tvUsernameTitle rather than tvUsername, and bind looks it
   * up under that id.
   */
  @NonNull
  public final TextView tvPassword;

  @NonNull
  public final TextView tvUsernameTitle;

  @NonNull
  public final TextView tvVerify;

  /**
   * bind must pass arguments in this parameter order; because three EditTexts, three ImageViews
   * and three RelativeLayouts share types, a swap would still compile.
   */
  private FragmentSettingsAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etPassword, @NonNull EditText etUsername, @NonNull EditText etVerify,
      @NonNull ImageView ivPasswordValid, @NonNull ImageView ivUsernameValid,
      @NonNull ImageView ivVerifyValid, @NonNull RelativeLayout layoutPassword,
      @NonNull RelativeLayout layoutUsername, @NonNull RelativeLayout layoutVerify,
      @NonNull TextView tvPassword, @NonNull TextView tvUsernameTitle, @NonNull TextView tvVerify) {
    this.rootView = rootView;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.etVerify = etVerify;
    this.ivPasswordValid = ivPasswordValid;
    this.ivUsernameValid = ivUsernameValid;
    this.ivVerifyValid = ivVerifyValid;
    this.layoutPassword = layoutPassword;
    this.layoutUsername = layoutUsername;
    this.layoutVerify = layoutVerify;
    this.tvPassword = tvPassword;
    this.tvUsernameTitle = tvUsernameTitle;
    this.tvVerify = tvVerify;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout params; attachment is done by the explicit addView
    // below.
    View root = inflater.inflate(R.layout.fragment_settings_account, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsAccountBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups start with the EditTexts, so when several views are absent the one reported is the
      // earliest in this sequence, for example etPassword before tvVerify.
      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.etVerify;
      EditText etVerify = ViewBindings.findChildViewById(rootView, id);
      if (etVerify == null) {
        break missingId;
      }

      id = R.id.ivPasswordValid;
      ImageView ivPasswordValid = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordValid == null) {
        break missingId;
      }

      id = R.id.ivUsernameValid;
      ImageView ivUsernameValid = ViewBindings.findChildViewById(rootView, id);
      if (ivUsernameValid == null) {
        break missingId;
      }

      id = R.id.ivVerifyValid;
      ImageView ivVerifyValid = ViewBindings.findChildViewById(rootView, id);
      if (ivVerifyValid == null) {
        break missingId;
      }

      id = R.id.layoutPassword;
      RelativeLayout layoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (layoutPassword == null) {
        break missingId;
      }

      id = R.id.layoutUsername;
      RelativeLayout layoutUsername = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsername == null) {
        break missingId;
      }

      id = R.id.layoutVerify;
      RelativeLayout layoutVerify = ViewBindings.findChildViewById(rootView, id);
      if (layoutVerify == null) {
        break missingId;
      }

      id = R.id.tvPassword;
      TextView tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      id = R.id.tvVerify;
      TextView tvVerify = ViewBindings.findChildViewById(rootView, id);
      if (tvVerify == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only here, after every lookup has succeeded; a root
      // of another type throws ClassCastException.
      return new FragmentSettingsAccountBinding((ConstraintLayout) rootView, etPassword, etUsername,
          etVerify, ivPasswordValid, ivUsernameValid, ivVerifyValid, layoutPassword, layoutUsername,
          layoutVerify, tvPassword, tvUsernameTitle, tvVerify);
    }
    // getResourceName turns the int id into a readable package:type/entry string, for example
    // package:id/etVerify.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

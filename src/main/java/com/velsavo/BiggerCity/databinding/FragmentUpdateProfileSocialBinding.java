/*
 * Holds typed references to the views of the fragment_update_profile_social layout, so callers
 * avoid repeated id lookups. A caller gets an instance by inflating the layout through either
 * inflate method, or by passing an already inflated root to bind. Both inflate paths end in bind.
 * bind resolves twelve child views by id and throws an exception naming the first id it cannot
 * find; only after all twelve are found does it call the private constructor, so every public
 * field is non-null once an instance exists.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.CustomTextInputLayout;

public final class FragmentUpdateProfileSocialBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed only through getRoot, which is what the
   * ViewBinding interface asks for.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardAdvise;

  @NonNull
  public final TextInputEditText etAccount;

  @NonNull
  public final CustomTextInputLayout inputAccount;

  @NonNull
  public final TextInputLayout inputPlatform;

  @NonNull
  public final ImageView ivAdvise;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final ScrollView svProfileSocial;

  @NonNull
  public final TextView tvAccountHint;

  @NonNull
  public final TextView tvAdvise;

  @NonNull
  public final EditText tvPlatform;

  @NonNull
  public final TextView tvPreviewLink;

  @NonNull
  public final TextView tvPreviewTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor stores the references without checking them again.
   */
  private FragmentUpdateProfileSocialBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardAdvise, @NonNull TextInputEditText etAccount,
      @NonNull CustomTextInputLayout inputAccount, @NonNull TextInputLayout inputPlatform,
      @NonNull ImageView ivAdvise, @NonNull ProgressBar pbLoading,
      @NonNull ScrollView svProfileSocial, @NonNull TextView tvAccountHint,
      @NonNull TextView tvAdvise, @NonNull EditText tvPlatform, @NonNull TextView tvPreviewLink,
      @NonNull TextView tvPreviewTitle) {
    this.rootView = rootView;
    this.cardAdvise = cardAdvise;
    this.etAccount = etAccount;
    this.inputAccount = inputAccount;
    this.inputPlatform = inputPlatform;
    this.ivAdvise = ivAdvise;
    this.pbLoading = pbLoading;
    this.svProfileSocial = svProfileSocial;
    this.tvAccountHint = tvAccountHint;
    this.tvAdvise = tvAdvise;
    this.tvPlatform = tvPlatform;
    this.tvPreviewLink = tvPreviewLink;
    this.tvPreviewTitle = tvPreviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateProfileSocialBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is inflated without layout parameters from any container and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateProfileSocialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the parent only supplies layout parameters for
    // the root; attaching happens separately below, so that root rather than the parent is what
    // reaches bind.
    View root = inflater.inflate(R.layout.fragment_update_profile_social, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly and a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateProfileSocialBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out to report its id.
    int id;
    // The order of the checks decides which id is reported. If both etAccount and tvPreviewTitle
    // are absent, the message names etAccount, because the block exits at the second lookup.
    missingId: {
      id = R.id.cardAdvise;
      MaterialCardView cardAdvise = ViewBindings.findChildViewById(rootView, id);
      if (cardAdvise == null) {
        break missingId;
      }

      id = R.id.etAccount;
      TextInputEditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.inputAccount;
      CustomTextInputLayout inputAccount = ViewBindings.findChildViewById(rootView, id);
      if (inputAccount == null) {
        break missingId;
      }

      id = R.id.inputPlatform;
      TextInputLayout inputPlatform = ViewBindings.findChildViewById(rootView, id);
      if (inputPlatform == null) {
        break missingId;
      }

      id = R.id.ivAdvise;
      ImageView ivAdvise = ViewBindings.findChildViewById(rootView, id);
      if (ivAdvise == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.svProfileSocial;
      ScrollView svProfileSocial = ViewBindings.findChildViewById(rootView, id);
      if (svProfileSocial == null) {
        break missingId;
      }

      id = R.id.tvAccountHint;
      TextView tvAccountHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountHint == null) {
        break missingId;
      }

      id = R.id.tvAdvise;
      TextView tvAdvise = ViewBindings.findChildViewById(rootView, id);
      if (tvAdvise == null) {
        break missingId;
      }

      id = R.id.tvPlatform;
      EditText tvPlatform = ViewBindings.findChildViewById(rootView, id);
      if (tvPlatform == null) {
        break missingId;
      }

      id = R.id.tvPreviewLink;
      TextView tvPreviewLink = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewLink == null) {
        break missingId;
      }

      id = R.id.tvPreviewTitle;
      TextView tvPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other View type passed to bind
      // throws ClassCastException here, even after all twelve lookups succeed.
      return new FragmentUpdateProfileSocialBinding((ConstraintLayout) rootView, cardAdvise,
          etAccount, inputAccount, inputPlatform, ivAdvise, pbLoading, svProfileSocial,
          tvAccountHint, tvAdvise, tvPlatform, tvPreviewLink, tvPreviewTitle);
    }
    // Reached only through a break, with id holding the last id tried; getResourceName turns it
    // into the full package:id/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

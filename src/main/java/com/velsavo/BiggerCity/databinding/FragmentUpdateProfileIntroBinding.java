/*
 * Gives direct, typed access to the twenty-two views of the fragment_update_profile_intro layout.
 * Callers either inflate the layout through one of the inflate methods or pass an existing tree to
 * bind. Both paths end in bind, which looks up each required id in turn and builds the object only
 * if all are found. The first absent id aborts the binding with a NullPointerException naming that
 * resource, so an instance, once obtained, holds no null fields. getRoot returns the
 * ConstraintLayout at the top of the bound tree.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Instances are fixed after construction: all references are final and point at views inside the
 * tree returned by getRoot.
 */
public final class FragmentUpdateProfileIntroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardIntroTipGreen;

  @NonNull
  public final MaterialCardView cardIntroTipRed;

  /**
   * Typed as TextInputEditText, the Material edit field, rather than as the plain TextView or
   * ImageView used by most fields around it, so Material-specific methods are available on it
   * directly.
   */
  @NonNull
  public final TextInputEditText etDesc;

  @NonNull
  public final TextInputEditText etHeadline;

  @NonNull
  public final ImageView ivIntroTip;

  /**
   * The numbered tip views are separate fields rather than an array, so code that treats them as a
   * group has to list all five numbered image fields and all five numbered text fields by name.
   */
  @NonNull
  public final ImageView ivIntroTip0;

  @NonNull
  public final ImageView ivIntroTip1;

  @NonNull
  public final ImageView ivIntroTip2;

  @NonNull
  public final ImageView ivIntroTip3;

  @NonNull
  public final ImageView ivIntroTip4;

  @NonNull
  public final TextInputLayout layoutDesc;

  @NonNull
  public final TextInputLayout layoutHeadline;

  @NonNull
  public final ScrollView svProfileIntro;

  @NonNull
  public final TextView tvDescTitle;

  @NonNull
  public final TextView tvHeadlineHint;

  @NonNull
  public final TextView tvHeadlineTitle;

  @NonNull
  public final TextView tvIntroTip;

  @NonNull
  public final TextView tvIntroTip0;

  @NonNull
  public final TextView tvIntroTip1;

  @NonNull
  public final TextView tvIntroTip2;

  @NonNull
  public final TextView tvIntroTip3;

  @NonNull
  public final TextView tvIntroTip4;

  /**
   * Reachable only from bind, which has already rejected any null view, so the constructor just
   * copies its twenty-three arguments into fields.
   */
  private FragmentUpdateProfileIntroBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardIntroTipGreen, @NonNull MaterialCardView cardIntroTipRed,
      @NonNull TextInputEditText etDesc, @NonNull TextInputEditText etHeadline,
      @NonNull ImageView ivIntroTip, @NonNull ImageView ivIntroTip0, @NonNull ImageView ivIntroTip1,
      @NonNull ImageView ivIntroTip2, @NonNull ImageView ivIntroTip3,
      @NonNull ImageView ivIntroTip4, @NonNull TextInputLayout layoutDesc,
      @NonNull TextInputLayout layoutHeadline, @NonNull ScrollView svProfileIntro,
      @NonNull TextView tvDescTitle, @NonNull TextView tvHeadlineHint,
      @NonNull TextView tvHeadlineTitle, @NonNull TextView tvIntroTip, @NonNull TextView tvIntroTip0,
      @NonNull TextView tvIntroTip1, @NonNull TextView tvIntroTip2, @NonNull TextView tvIntroTip3,
      @NonNull TextView tvIntroTip4) {
    this.rootView = rootView;
    this.cardIntroTipGreen = cardIntroTipGreen;
    this.cardIntroTipRed = cardIntroTipRed;
    this.etDesc = etDesc;
    this.etHeadline = etHeadline;
    this.ivIntroTip = ivIntroTip;
    this.ivIntroTip0 = ivIntroTip0;
    this.ivIntroTip1 = ivIntroTip1;
    this.ivIntroTip2 = ivIntroTip2;
    this.ivIntroTip3 = ivIntroTip3;
    this.ivIntroTip4 = ivIntroTip4;
    this.layoutDesc = layoutDesc;
    this.layoutHeadline = layoutHeadline;
    this.svProfileIntro = svProfileIntro;
    this.tvDescTitle = tvDescTitle;
    this.tvHeadlineHint = tvHeadlineHint;
    this.tvHeadlineTitle = tvHeadlineTitle;
    this.tvIntroTip = tvIntroTip;
    this.tvIntroTip0 = tvIntroTip0;
    this.tvIntroTip1 = tvIntroTip1;
    this.tvIntroTip2 = tvIntroTip2;
    this.tvIntroTip3 = tvIntroTip3;
    this.tvIntroTip4 = tvIntroTip4;
  }

  /**
   * Returns the root stored at construction; it is the view to place in a container when inflate
   * was not asked to attach it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attachment; without a parent, the layout_
   * attributes on the XML root are not applied.
   */
  @NonNull
  public static FragmentUpdateProfileIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateProfileIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false at this call, even when attachToParent is true, so the inflater
    // returns the layout's own root rather than the parent, which is the tree bind needs to
    // search.
    View root = inflater.inflate(R.layout.fragment_update_profile_intro, parent, false);
    // When true, parent must not be null; the root is added as the parent's last child before the
    // views are bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds all the required ids, but the final cast means rootView
   * itself must be a ConstraintLayout.
   */
  @NonNull
  public static FragmentUpdateProfileIntroBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Lookups follow the written order rather than layout order, and the first failure ends the
      // block: if ivIntroTip3 and tvIntroTip3 are both gone, only ivIntroTip3 is reported.
      id = R.id.cardIntroTipGreen;
      // The result type is inferred from the local variable, so a view found under this id but of
      // another class throws ClassCastException here instead of reaching the missing-view path.
      MaterialCardView cardIntroTipGreen = ViewBindings.findChildViewById(rootView, id);
      if (cardIntroTipGreen == null) {
        break missingId;
      }

      id = R.id.cardIntroTipRed;
      MaterialCardView cardIntroTipRed = ViewBindings.findChildViewById(rootView, id);
      if (cardIntroTipRed == null) {
        break missingId;
      }

      id = R.id.etDesc;
      TextInputEditText etDesc = ViewBindings.findChildViewById(rootView, id);
      if (etDesc == null) {
        break missingId;
      }

      id = R.id.etHeadline;
      TextInputEditText etHeadline = ViewBindings.findChildViewById(rootView, id);
      if (etHeadline == null) {
        break missingId;
      }

      id = R.id.ivIntroTip;
      ImageView ivIntroTip = ViewBindings.findChildViewById(rootView, id);
      if (ivIntroTip == null) {
        break missingId;
      }

      id = R.id.ivIntroTip0;
      ImageView ivIntroTip0 = ViewBindings.findChildViewById(rootView, id);
      if (ivIntroTip0 == null) {
        break missingId;
      }

      id = R.id.ivIntroTip1;
      ImageView ivIntroTip1 = ViewBindings.findChildViewById(rootView, id);
      if (ivIntroTip1 == null) {
        break missingId;
      }

      id = R.id.ivIntroTip2;
      ImageView ivIntroTip2 = ViewBindings.findChildViewById(rootView, id);
      if (ivIntroTip2 == null) {
        break missingId;
      }

      id = R.id.ivIntroTip3;
      ImageView ivIntroTip3 = ViewBindings.findChildViewById(rootView, id);
      if (ivIntroTip3 == null) {
        break missingId;
      }

      id = R.id.ivIntroTip4;
      ImageView ivIntroTip4 = ViewBindings.findChildViewById(rootView, id);
      if (ivIntroTip4 == null) {
        break missingId;
      }

      id = R.id.layoutDesc;
      TextInputLayout layoutDesc = ViewBindings.findChildViewById(rootView, id);
      if (layoutDesc == null) {
        break missingId;
      }

      id = R.id.layoutHeadline;
      TextInputLayout layoutHeadline = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeadline == null) {
        break missingId;
      }

      id = R.id.svProfileIntro;
      ScrollView svProfileIntro = ViewBindings.findChildViewById(rootView, id);
      if (svProfileIntro == null) {
        break missingId;
      }

      id = R.id.tvDescTitle;
      TextView tvDescTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDescTitle == null) {
        break missingId;
      }

      id = R.id.tvHeadlineHint;
      TextView tvHeadlineHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadlineHint == null) {
        break missingId;
      }

      id = R.id.tvHeadlineTitle;
      TextView tvHeadlineTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadlineTitle == null) {
        break missingId;
      }

      id = R.id.tvIntroTip;
      TextView tvIntroTip = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroTip == null) {
        break missingId;
      }

      id = R.id.tvIntroTip0;
      TextView tvIntroTip0 = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroTip0 == null) {
        break missingId;
      }

      id = R.id.tvIntroTip1;
      TextView tvIntroTip1 = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroTip1 == null) {
        break missingId;
      }

      id = R.id.tvIntroTip2;
      TextView tvIntroTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroTip2 == null) {
        break missingId;
      }

      id = R.id.tvIntroTip3;
      TextView tvIntroTip3 = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroTip3 == null) {
        break missingId;
      }

      id = R.id.tvIntroTip4;
      TextView tvIntroTip4 = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroTip4 == null) {
        break missingId;
      }

      // Only reached after all twenty-two checks pass; the cast of rootView is the one step here
      // that can still fail.
      return new FragmentUpdateProfileIntroBinding((ConstraintLayout) rootView, cardIntroTipGreen,
          cardIntroTipRed, etDesc, etHeadline, ivIntroTip, ivIntroTip0, ivIntroTip1, ivIntroTip2,
          ivIntroTip3, ivIntroTip4, layoutDesc, layoutHeadline, svProfileIntro, tvDescTitle,
          tvHeadlineHint, tvHeadlineTitle, tvIntroTip, tvIntroTip0, tvIntroTip1, tvIntroTip2,
          tvIntroTip3, tvIntroTip4);
    }
    // Maps the int id left over from the failed check to its full resource name, for example
    // com.velsavo.BiggerCity:id/etHeadline.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception leaves bind and propagates unchanged out of both inflate overloads, so a
    // layout missing a view cannot produce a half-bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

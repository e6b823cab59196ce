/*
 * Binds the fragment_broadcast layout: a root ConstraintLayout holding image views, text views, a
 * card, a button, nested scroll views and four included sub-layouts, each wrapped in its own
 * binding object. bind resolves every child in a fixed order and passes each included layout's
 * root view to that layout's own bind. It builds the object only when every part is present. The
 * first absent id ends the search and is reported by its resource name.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velsavo.BiggerCity.R;

public final class FragmentBroadcastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final MaterialCardView cardGuidelines;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivGuidelines;

  /**
   * Refers to the same object as rootView. bind takes it from the root itself instead of searching
   * the children, so it is never the cause of a missing-id error.
   */
  @NonNull
  public final ConstraintLayout layoutBroadcast;

  @NonNull
  public final ConstraintLayout layoutBroadcastConfirm;

  /**
   * Held as a binding rather than a view, so the included layout's child views are reached through
   * this object's own fields.
   */
  @NonNull
  public final BroadcastFormBinding layoutBroadcastForm;

  @NonNull
  public final BroadcastPreviewBinding layoutBroadcastPreview;

  @NonNull
  public final BroadcastSelectBinding layoutBroadcastSelect;

  @NonNull
  public final ConstraintLayout layoutButtons;

  @NonNull
  public final BroadcastConfirmBinding layoutConfirm;

  @NonNull
  public final ConstraintLayout layoutForm;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final NestedScrollView svBroadcastForm;

  @NonNull
  public final NestedScrollView svBroadcastPreview;

  @NonNull
  public final NestedScrollView svBroadcastSelect;

  @NonNull
  public final TextView tvBroadcastHeader;

  @NonNull
  public final TextView tvGuidelines;

  /**
   * Private, so instances only come from bind, after every lookup and nested bind has succeeded.
   */
  private FragmentBroadcastBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnNext, @NonNull MaterialCardView cardGuidelines,
      @NonNull ImageView ivBack, @NonNull ImageView ivClose, @NonNull ImageView ivGuidelines,
      @NonNull ConstraintLayout layoutBroadcast,
      @NonNull ConstraintLayout layoutBroadcastConfirm,
      @NonNull BroadcastFormBinding layoutBroadcastForm,
      @NonNull BroadcastPreviewBinding layoutBroadcastPreview,
      @NonNull BroadcastSelectBinding layoutBroadcastSelect,
      @NonNull ConstraintLayout layoutButtons, @NonNull BroadcastConfirmBinding layoutConfirm,
      @NonNull ConstraintLayout layoutForm, @NonNull ConstraintLayout layoutTitle,
      @NonNull NestedScrollView svBroadcastForm,
      @NonNull NestedScrollView svBroadcastPreview,
      @NonNull NestedScrollView svBroadcastSelect, @NonNull TextView tvBroadcastHeader,
      @NonNull TextView tvGuidelines) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.cardGuidelines = cardGuidelines;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
    this.ivGuidelines = ivGuidelines;
    this.layoutBroadcast = layoutBroadcast;
    this.layoutBroadcastConfirm = layoutBroadcastConfirm;
    this.layoutBroadcastForm = layoutBroadcastForm;
    this.layoutBroadcastPreview = layoutBroadcastPreview;
    this.layoutBroadcastSelect = layoutBroadcastSelect;
    this.layoutButtons = layoutButtons;
    this.layoutConfirm = layoutConfirm;
    this.layoutForm = layoutForm;
    this.layoutTitle = layoutTitle;
    this.svBroadcastForm = svBroadcastForm;
    this.svBroadcastPreview = svBroadcastPreview;
    this.svBroadcastSelect = svBroadcastSelect;
    this.tvBroadcastHeader = tvBroadcastHeader;
    this.tvGuidelines = tvGuidelines;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBroadcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only supplies layout params; attachToRoot is false here. When attachToParent
    // is true the root is added below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_broadcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBroadcastBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so on a break it names the view that was not found.
    // For example, if btnNext and cardGuidelines exist but ivBack does not, the exception names
    // ivBack's resource and nothing after it is searched.
    missingId: {
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.cardGuidelines;
      MaterialCardView cardGuidelines = ViewBindings.findChildViewById(rootView, id);
      if (cardGuidelines == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivGuidelines;
      ImageView ivGuidelines = ViewBindings.findChildViewById(rootView, id);
      if (ivGuidelines == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root of another class fails here with
      // ClassCastException and never takes the missing-id path.
      ConstraintLayout layoutBroadcast = (ConstraintLayout) rootView;

      id = R.id.layoutBroadcastConfirm;
      ConstraintLayout layoutBroadcastConfirm = ViewBindings.findChildViewById(rootView, id);
      if (layoutBroadcastConfirm == null) {
        break missingId;
      }

      id = R.id.layoutBroadcastForm;
      // Found as a plain View because only its id is known at this level. Its typed children are
      // resolved by the nested binding on the next line.
      View layoutBroadcastForm = ViewBindings.findChildViewById(rootView, id);
      if (layoutBroadcastForm == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates from here, before the remaining lookups in
      // this method run.
      BroadcastFormBinding binding_layoutBroadcastForm = BroadcastFormBinding.bind(layoutBroadcastForm);

      id = R.id.layoutBroadcastPreview;
      View layoutBroadcastPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutBroadcastPreview == null) {
        break missingId;
      }
      BroadcastPreviewBinding binding_layoutBroadcastPreview = BroadcastPreviewBinding.bind(layoutBroadcastPreview);

      id = R.id.layoutBroadcastSelect;
      View layoutBroadcastSelect = ViewBindings.findChildViewById(rootView, id);
      if (layoutBroadcastSelect == null) {
        break missingId;
      }
      BroadcastSelectBinding binding_layoutBroadcastSelect = BroadcastSelectBinding.bind(layoutBroadcastSelect);

      id = R.id.layoutButtons;
      ConstraintLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layoutConfirm;
      View layoutConfirm = ViewBindings.findChildViewById(rootView, id);
      if (layoutConfirm == null) {
        break missingId;
      }
      // layoutConfirm is bound through its own binding class like the other includes.
      // layoutBroadcastConfirm above is kept as a plain ConstraintLayout.
      BroadcastConfirmBinding binding_layoutConfirm = BroadcastConfirmBinding.bind(layoutConfirm);

      id = R.id.layoutForm;
      ConstraintLayout layoutForm = ViewBindings.findChildViewById(rootView, id);
      if (layoutForm == null) {
        break missingId;
      }

      id = R.id.layoutTitle;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.svBroadcastForm;
      NestedScrollView svBroadcastForm = ViewBindings.findChildViewById(rootView, id);
      if (svBroadcastForm == null) {
        break missingId;
      }

      id = R.id.svBroadcastPreview;
      NestedScrollView svBroadcastPreview = ViewBindings.findChildViewById(rootView, id);
      if (svBroadcastPreview == null) {
        break missingId;
      }

      id = R.id.svBroadcastSelect;
      NestedScrollView svBroadcastSelect = ViewBindings.findChildViewById(rootView, id);
      if (svBroadcastSelect == null) {
        break missingId;
      }

      id = R.id.tvBroadcastHeader;
      TextView tvBroadcastHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvBroadcastHeader == null) {
        break missingId;
      }

      id = R.id.tvGuidelines;
      TextView tvGuidelines = ViewBindings.findChildViewById(rootView, id);
      if (tvGuidelines == null) {
        break missingId;
      }

      // rootView is cast again and stored twice: once as rootView and once, through
      // layoutBroadcast, as the same object in a second field.
      return new FragmentBroadcastBinding((ConstraintLayout) rootView, btnNext, cardGuidelines,
          ivBack, ivClose, ivGuidelines, layoutBroadcast, layoutBroadcastConfirm,
          binding_layoutBroadcastForm, binding_layoutBroadcastPreview,
          binding_layoutBroadcastSelect, layoutButtons, binding_layoutConfirm, layoutForm,
          layoutTitle, svBroadcastForm, svBroadcastPreview, svBroadcastSelect, tvBroadcastHeader,
          tvGuidelines);
    }
    // getResourceName turns the int id into its package:type/name form for the message. If the id
    // has no resource name, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

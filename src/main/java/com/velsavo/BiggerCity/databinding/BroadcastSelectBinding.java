/*
 * Binds the broadcast_select layout, a ConstraintLayout holding two MaterialButtons, a
 * ProgressBar, an ImageView, four ConstraintLayouts and five TextViews. inflate builds the tree
 * and passes its root to bind; bind resolves those thirteen children by id in a fixed sequence and
 * either returns a binding with all of them set or throws naming the first id it could not find.
 * Callers read the public final fields after either path, and the fields do not change after
 * construction.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velsavo.BiggerCity.R;

/**
 * Created only by bind through the private constructor; the root and all thirteen view fields
 * belong to one inflated tree.
 */
public final class BroadcastSelectBinding implements ViewBinding {
  /**
   * The ConstraintLayout root returned by getRoot; bind fills it by casting the view it was given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView broadcastIntro1;

  @NonNull
  public final TextView broadcastIntro2;

  @NonNull
  public final MaterialButton btnCommercial;

  @NonNull
  public final MaterialButton btnPersonal;

  @NonNull
  public final ImageView ivBullhorn;

  @NonNull
  public final ConstraintLayout layoutIntro;

  @NonNull
  public final ConstraintLayout layoutIntroContainer;

  @NonNull
  public final ConstraintLayout layoutSelect;

  @NonNull
  public final ConstraintLayout layoutSelectOptions;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvCommercialInfo;

  @NonNull
  public final TextView tvIntro;

  @NonNull
  public final TextView tvPersonalInfo;

  private BroadcastSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView broadcastIntro1, @NonNull TextView broadcastIntro2,
      @NonNull MaterialButton btnCommercial, @NonNull MaterialButton btnPersonal,
      @NonNull ImageView ivBullhorn, @NonNull ConstraintLayout layoutIntro,
      @NonNull ConstraintLayout layoutIntroContainer, @NonNull ConstraintLayout layoutSelect,
      @NonNull ConstraintLayout layoutSelectOptions, @NonNull ProgressBar pbLoading,
      @NonNull TextView tvCommercialInfo, @NonNull TextView tvIntro,
      @NonNull TextView tvPersonalInfo) {
    this.rootView = rootView;
    this.broadcastIntro1 = broadcastIntro1;
    this.broadcastIntro2 = broadcastIntro2;
    this.btnCommercial = btnCommercial;
    this.btnPersonal = btnPersonal;
    this.ivBullhorn = ivBullhorn;
    this.layoutIntro = layoutIntro;
    this.layoutIntroContainer = layoutIntroContainer;
    this.layoutSelect = layoutSelect;
    this.layoutSelectOptions = layoutSelectOptions;
    this.pbLoading = pbLoading;
    this.tvCommercialInfo = tvCommercialInfo;
    this.tvIntro = tvIntro;
    this.tvPersonalInfo = tvPersonalInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BroadcastSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving placement of the root to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BroadcastSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because with true the inflater would return
    // parent and bind would search the wrong view; parent is still passed so root gets layout
    // params from it, and addView then attaches it, which throws if parent is null.
    View root = inflater.inflate(R.layout.broadcast_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BroadcastSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Each lookup sets id before searching, so a break leaves id naming exactly the view that
      // failed; views are checked in this order and later ones are not examined.
      id = R.id.broadcastIntro1;
      TextView broadcastIntro1 = ViewBindings.findChildViewById(rootView, id);
      if (broadcastIntro1 == null) {
        break missingId;
      }

      id = R.id.broadcastIntro2;
      TextView broadcastIntro2 = ViewBindings.findChildViewById(rootView, id);
      if (broadcastIntro2 == null) {
        break missingId;
      }

      id = R.id.btnCommercial;
      MaterialButton btnCommercial = ViewBindings.findChildViewById(rootView, id);
      if (btnCommercial == null) {
        break missingId;
      }

      id = R.id.btnPersonal;
      MaterialButton btnPersonal = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonal == null) {
        break missingId;
      }

      id = R.id.ivBullhorn;
      ImageView ivBullhorn = ViewBindings.findChildViewById(rootView, id);
      if (ivBullhorn == null) {
        break missingId;
      }

      id = R.id.layoutIntro;
      ConstraintLayout layoutIntro = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntro == null) {
        break missingId;
      }

      id = R.id.layoutIntroContainer;
      ConstraintLayout layoutIntroContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntroContainer == null) {
        break missingId;
      }

      id = R.id.layoutSelect;
      ConstraintLayout layoutSelect = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelect == null) {
        break missingId;
      }

      id = R.id.layoutSelectOptions;
      ConstraintLayout layoutSelectOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectOptions == null) {
        break missingId;
      }

      // pbLoading is required like every other view here: a layout without it makes bind throw
      // rather than leave the field null.
      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tvCommercialInfo;
      TextView tvCommercialInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCommercialInfo == null) {
        break missingId;
      }

      id = R.id.tvIntro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tvPersonalInfo;
      TextView tvPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalInfo == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups return views; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new BroadcastSelectBinding((ConstraintLayout) rootView, broadcastIntro1,
          broadcastIntro2, btnCommercial, btnPersonal, ivBullhorn, layoutIntro,
          layoutIntroContainer, layoutSelect, layoutSelectOptions, pbLoading, tvCommercialInfo,
          tvIntro, tvPersonalInfo);
    }
    // If btnCommercial is absent while both intro texts exist, the first two lookups pass, id is
    // R.id.btnCommercial at the break, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the broadcast_confirm layout, exposing its root ConstraintLayout with a check image and
 * two text views. The inflate overloads create the tree and pass it to bind. bind requires all
 * three children and returns a holder whose final fields stay fixed, or it throws for the first
 * child it cannot find.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class BroadcastConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvDone;

  private BroadcastConfirmBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCheck,
      @NonNull TextView tvConfirm, @NonNull TextView tvDone) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.tvConfirm = tvConfirm;
    this.tvDone = tvDone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BroadcastConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BroadcastConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent, if any, only supplies layout params; because addView
    // is called below, attachToParent true must come with a non-null parent.
    View root = inflater.inflate(R.layout.broadcast_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BroadcastConfirmBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run ivCheck, then tvConfirm, then tvDone; the first null one records its id and
    // breaks here, so if both text views are missing, only tvConfirm is named.
    missingId: {
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, R.id.ivCheck);
      if (ivCheck == null) {
        id = R.id.ivCheck;
        break missingId;
      }

      TextView tvConfirm = ViewBindings.findChildViewById(rootView, R.id.tvConfirm);
      if (tvConfirm == null) {
        id = R.id.tvConfirm;
        break missingId;
      }

      TextView tvDone = ViewBindings.findChildViewById(rootView, R.id.tvDone);
      if (tvDone == null) {
        id = R.id.tvDone;
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new BroadcastConfirmBinding((ConstraintLayout) rootView, ivCheck, tvConfirm, tvDone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

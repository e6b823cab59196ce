/*
 * Binds one wallet history row: amount, balance, date, description and type texts inside a
 * ConstraintLayout root. inflate builds the row and passes its root to bind. bind checks the five
 * text views in order and throws, naming the first one that is absent.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class WalletActivityItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The row's root view under a second public name, not a separate child.
   */
  @NonNull
  public final ConstraintLayout layoutWalletActivity;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvType;

  /**
   * Five TextViews are passed by position, so their order must match the call in bind, or the
   * fields would hold the wrong views.
   */
  private WalletActivityItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutWalletActivity, @NonNull TextView tvAmount,
      @NonNull TextView tvBalance, @NonNull TextView tvDate, @NonNull TextView tvDesc,
      @NonNull TextView tvType) {
    this.rootView = rootView;
    this.layoutWalletActivity = layoutWalletActivity;
    this.tvAmount = tvAmount;
    this.tvBalance = tvBalance;
    this.tvDate = tvDate;
    this.tvDesc = tvDesc;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletActivityItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletActivityItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the parent, if given, only supplies layout params for the root.
    View root = inflater.inflate(R.layout.wallet_activity_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletActivityItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast happens before any lookup, so a root of the wrong type throws a
      // ClassCastException before id is first set.
      ConstraintLayout layoutWalletActivity = (ConstraintLayout) rootView;

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // rootView is cast again and fills both the rootView and layoutWalletActivity slots.
      return new WalletActivityItemBinding((ConstraintLayout) rootView, layoutWalletActivity,
          tvAmount, tvBalance, tvDate, tvDesc, tvType);
    }
    // Reached only by a break, when id holds the id of the text view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

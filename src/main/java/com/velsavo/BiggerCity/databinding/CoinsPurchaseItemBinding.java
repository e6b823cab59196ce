/*
 * Wraps the coins_purchase_item layout so its views can be used as typed fields. inflate builds
 * the view tree and hands it to bind, which looks up six required child views by id and stores
 * them, together with the ConstraintLayout root, in final fields. The inflater itself never
 * attaches the view; attaching, when asked, is a separate addView call. A layout that lacks any of
 * the ids makes bind throw instead of returning a partly filled object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.velsavo.BiggerCity.R;

public final class CoinsPurchaseItemBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot. bind casts the passed view to ConstraintLayout only
   * after every lookup succeeds, so a root of another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final MaterialCardView cardBundle;

  @NonNull
  public final Chip chipBundle;

  @NonNull
  public final ImageView ivBundle;

  @NonNull
  public final ImageView ivCoins;

  @NonNull
  public final TextView tvQuantity;

  private CoinsPurchaseItemBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPurchase,
      @NonNull MaterialCardView cardBundle, @NonNull Chip chipBundle, @NonNull ImageView ivBundle,
      @NonNull ImageView ivCoins, @NonNull TextView tvQuantity) {
    this.rootView = rootView;
    this.btnPurchase = btnPurchase;
    this.cardBundle = cardBundle;
    this.chipBundle = chipBundle;
    this.ivBundle = ivBundle;
    this.ivCoins = ivCoins;
    this.tvQuantity = tvQuantity;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoinsPurchaseItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no parent to turn them into layout
    // params, and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoinsPurchaseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater only uses parent to build layout params, and the call
    // returns the layout's own root for bind. A true attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.coins_purchase_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoinsPurchaseItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a lookup returns null the break leaves
    // id naming that view. The checks run in the order shown: if ivBundle and tvQuantity are both
    // absent, only ivBundle is reported.
    missingId: {
      id = R.id.btnPurchase;
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.cardBundle;
      MaterialCardView cardBundle = ViewBindings.findChildViewById(rootView, id);
      if (cardBundle == null) {
        break missingId;
      }

      id = R.id.chipBundle;
      Chip chipBundle = ViewBindings.findChildViewById(rootView, id);
      if (chipBundle == null) {
        break missingId;
      }

      id = R.id.ivBundle;
      ImageView ivBundle = ViewBindings.findChildViewById(rootView, id);
      if (ivBundle == null) {
        break missingId;
      }

      id = R.id.ivCoins;
      ImageView ivCoins = ViewBindings.findChildViewById(rootView, id);
      if (ivCoins == null) {
        break missingId;
      }

      id = R.id.tvQuantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      return new CoinsPurchaseItemBinding((ConstraintLayout) rootView, btnPurchase, cardBundle,
          chipBundle, ivBundle, ivCoins, tvQuantity);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

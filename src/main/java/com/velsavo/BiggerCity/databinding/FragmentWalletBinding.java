/*
 * Holds the views of the fragment_wallet layout: a ConstraintLayout root and ten required
 * descendants. These are a Button, a MaterialCardView, an ImageView, a SwipeRefreshLayout, a
 * ProgressBar, a RecyclerView, a NestedScrollView and three TextViews. inflate builds the tree and
 * passes it to bind, which finds each descendant by id in a fixed order and throws on the first
 * absent one. A constructed binding therefore never holds a null view. No public field refers to
 * the root; it is reached only through getRoot.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velsavo.BiggerCity.R;

public final class FragmentWalletBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final MaterialCardView cardActivity;

  @NonNull
  public final ImageView ivWallet;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerWallet;

  @NonNull
  public final NestedScrollView svWallet;

  @NonNull
  public final TextView tvNoActivity;

  @NonNull
  public final TextView tvWalletDesc;

  @NonNull
  public final TextView tvWalletTitle;

  /**
   * Private, so instances come only from bind.
   */
  private FragmentWalletBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPurchase,
      @NonNull MaterialCardView cardActivity, @NonNull ImageView ivWallet,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerWallet, @NonNull NestedScrollView svWallet,
      @NonNull TextView tvNoActivity, @NonNull TextView tvWalletDesc,
      @NonNull TextView tvWalletTitle) {
    this.rootView = rootView;
    this.btnPurchase = btnPurchase;
    this.cardActivity = cardActivity;
    this.ivWallet = ivWallet;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.progressBar = progressBar;
    this.recyclerWallet = recyclerWallet;
    this.svWallet = svWallet;
    this.tvNoActivity = tvNoActivity;
    this.tvWalletDesc = tvWalletDesc;
    this.tvWalletTitle = tvWalletTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Typed as ConstraintLayout, so callers can use ConstraintLayout methods on the root without a
    // cast.
    return rootView;
  }

  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching. The caller places getRoot() in a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. A given parent only shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_wallet, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true is not allowed.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWalletBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // Checks run in alphabetical order of field name. If svWallet and tvNoActivity are both
      // absent, the svWallet check breaks out first, tvNoActivity is never queried, and the
      // message names svWallet.
      id = R.id.btnPurchase;
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.cardActivity;
      MaterialCardView cardActivity = ViewBindings.findChildViewById(rootView, id);
      if (cardActivity == null) {
        break missingId;
      }

      id = R.id.ivWallet;
      ImageView ivWallet = ViewBindings.findChildViewById(rootView, id);
      if (ivWallet == null) {
        break missingId;
      }

      id = R.id.layoutSwipeRefresh;
      // findChildViewById searches every level below rootView, so the SwipeRefreshLayout is found
      // however deeply the layout nests it.
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerWallet;
      RecyclerView recyclerWallet = ViewBindings.findChildViewById(rootView, id);
      if (recyclerWallet == null) {
        break missingId;
      }

      id = R.id.svWallet;
      NestedScrollView svWallet = ViewBindings.findChildViewById(rootView, id);
      if (svWallet == null) {
        break missingId;
      }

      id = R.id.tvNoActivity;
      TextView tvNoActivity = ViewBindings.findChildViewById(rootView, id);
      if (tvNoActivity == null) {
        break missingId;
      }

      id = R.id.tvWalletDesc;
      TextView tvWalletDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletDesc == null) {
        break missingId;
      }

      id = R.id.tvWalletTitle;
      TextView tvWalletTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletTitle == null) {
        break missingId;
      }

      // This is the only cast of the root. A root of another type therefore passes all ten lookups
      // and then fails here with ClassCastException.
      return new FragmentWalletBinding((ConstraintLayout) rootView, btnPurchase, cardActivity,
          ivWallet, layoutSwipeRefresh, progressBar, recyclerWallet, svWallet, tvNoActivity,
          tvWalletDesc, tvWalletTitle);
    }
    // id still holds the lookup that returned null. getResourceName turns it into a
    // package:type/name string such as "com.velsavo.BiggerCity:id/btnPurchase".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds the views of the gift_send_item layout: a ConstraintLayout root with a NetworkImageView, a
 * LinearLayout, a second ConstraintLayout and two TextViews. It is created either through inflate
 * or by GiftConfirmItemBinding, which passes its included card view to bind. In both cases bind
 * looks up each descendant by id, stops at the first absent one and throws.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.volley.NetworkImageView;

public final class GiftSendItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NetworkImageView ivGift;

  @NonNull
  public final LinearLayout layoutGift;

  /**
   * This is a descendant found by id, distinct from the root even though both are
   * ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout pollBackgroundView;

  @NonNull
  public final TextView tvGiftDesc;

  @NonNull
  public final TextView tvGiftTitle;

  private GiftSendItemBinding(@NonNull ConstraintLayout rootView, @NonNull NetworkImageView ivGift,
      @NonNull LinearLayout layoutGift, @NonNull ConstraintLayout pollBackgroundView,
      @NonNull TextView tvGiftDesc, @NonNull TextView tvGiftTitle) {
    this.rootView = rootView;
    this.ivGift = ivGift;
    this.layoutGift = layoutGift;
    this.pollBackgroundView = pollBackgroundView;
    this.tvGiftDesc = tvGiftDesc;
    this.tvGiftTitle = tvGiftTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftSendItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftSendItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater only uses a given parent for the root's layout params.
    View root = inflater.inflate(R.layout.gift_send_item, parent, false);
    if (attachToParent) {
      // parent may be null only when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftSendItemBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow alphabetical field order. If ivGift and tvGiftDesc are both absent, the
      // message names ivGift and tvGiftDesc is never queried.
      id = R.id.ivGift;
      NetworkImageView ivGift = ViewBindings.findChildViewById(rootView, id);
      if (ivGift == null) {
        break missingId;
      }

      id = R.id.layoutGift;
      LinearLayout layoutGift = ViewBindings.findChildViewById(rootView, id);
      if (layoutGift == null) {
        break missingId;
      }

      id = R.id.pollBackgroundView;
      ConstraintLayout pollBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (pollBackgroundView == null) {
        break missingId;
      }

      id = R.id.tvGiftDesc;
      TextView tvGiftDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvGiftDesc == null) {
        break missingId;
      }

      id = R.id.tvGiftTitle;
      TextView tvGiftTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGiftTitle == null) {
        break missingId;
      }

      // The root is cast only after all five lookups pass. A root that is not a ConstraintLayout
      // therefore ends in ClassCastException rather than the missing-view message.
      return new GiftSendItemBinding((ConstraintLayout) rootView, ivGift, layoutGift,
          pollBackgroundView, tvGiftDesc, tvGiftTitle);
    }
    // The reported name is the inner id, e.g. "com.velsavo.BiggerCity:id/tvGiftTitle", even when
    // the outer GiftConfirmItemBinding called this bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

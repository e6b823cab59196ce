/*
 * Holds the views of the gift_confirm_item layout: a ConstraintLayout root, also available as
 * layoutGiftConfirm, a Button, a TextInputEditText, a TextInputLayout, four TextViews and an
 * included card held as a nested GiftSendItemBinding. inflate builds the tree and passes it to
 * bind, which looks up each view by id in a fixed order and throws on the first absent one. The
 * card is bound partway through that sequence by calling GiftSendItemBinding.bind on its root
 * view. Its children are therefore checked before the views that follow it.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

public final class GiftConfirmItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnGift;

  @NonNull
  public final TextInputEditText etMessage;

  /**
   * This field is a binding rather than a View. The card's root is layoutGiftCard.getRoot(), and
   * its children are that binding's fields.
   */
  @NonNull
  public final GiftSendItemBinding layoutGiftCard;

  @NonNull
  public final ConstraintLayout layoutGiftConfirm;

  @NonNull
  public final TextInputLayout layoutMessage;

  @NonNull
  public final TextView tvMessageHeader;

  @NonNull
  public final TextView tvMessageHint;

  @NonNull
  public final TextView tvSendDesc;

  @NonNull
  public final TextView tvSendTitle;

  /**
   * Private; bind supplies every argument after its checks.
   */
  private GiftConfirmItemBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnGift,
      @NonNull TextInputEditText etMessage, @NonNull GiftSendItemBinding layoutGiftCard,
      @NonNull ConstraintLayout layoutGiftConfirm, @NonNull TextInputLayout layoutMessage,
      @NonNull TextView tvMessageHeader, @NonNull TextView tvMessageHint,
      @NonNull TextView tvSendDesc, @NonNull TextView tvSendTitle) {
    this.rootView = rootView;
    this.btnGift = btnGift;
    this.etMessage = etMessage;
    this.layoutGiftCard = layoutGiftCard;
    this.layoutGiftConfirm = layoutGiftConfirm;
    this.layoutMessage = layoutMessage;
    this.tvMessageHeader = tvMessageHeader;
    this.tvMessageHint = tvMessageHint;
    this.tvSendDesc = tvSendDesc;
    this.tvSendTitle = tvSendTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftConfirmItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftConfirmItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. A given parent only provides layout params for the root.
    View root = inflater.inflate(R.layout.gift_confirm_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftConfirmItemBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnGift;
      Button btnGift = ViewBindings.findChildViewById(rootView, id);
      if (btnGift == null) {
        break missingId;
      }

      id = R.id.etMessage;
      TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.layoutGiftCard;
      // Fetched as a plain View. GiftSendItemBinding.bind casts it to ConstraintLayout, so a card
      // root of another type fails there with ClassCastException.
      View layoutGiftCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutGiftCard == null) {
        break missingId;
      }
      // If a child inside the card is absent, the inner bind throws its own NullPointerException
      // naming the inner id. Nothing here catches it, and layoutMessage and the later views are
      // never looked up.
      GiftSendItemBinding binding_layoutGiftCard = GiftSendItemBinding.bind(layoutGiftCard);

      // This is the same object as rootView, so getRoot() and layoutGiftConfirm are
      // interchangeable.
      ConstraintLayout layoutGiftConfirm = (ConstraintLayout) rootView;

      id = R.id.layoutMessage;
      TextInputLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      id = R.id.tvMessageHeader;
      TextView tvMessageHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageHeader == null) {
        break missingId;
      }

      id = R.id.tvMessageHint;
      TextView tvMessageHint = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageHint == null) {
        break missingId;
      }

      id = R.id.tvSendDesc;
      TextView tvSendDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSendDesc == null) {
        break missingId;
      }

      id = R.id.tvSendTitle;
      TextView tvSendTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSendTitle == null) {
        break missingId;
      }

      return new GiftConfirmItemBinding((ConstraintLayout) rootView, btnGift, etMessage,
          binding_layoutGiftCard, layoutGiftConfirm, layoutMessage, tvMessageHeader, tvMessageHint,
          tvSendDesc, tvSendTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

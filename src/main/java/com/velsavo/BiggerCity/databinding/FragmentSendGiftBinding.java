/*
 * Connects the fragment_send_gift layout to typed fields for its button, text input, images, list,
 * scroll view, labels and two included sub-layouts. inflate builds the tree and passes its root to
 * bind. bind resolves each child by id in field order, builds the nested bindings for the included
 * card and header, and calls the private constructor. The first child that cannot be found stops
 * the lookups, and bind then throws a NullPointerException carrying that child's resource name.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

public final class FragmentSendGiftBinding implements ViewBinding {
  /**
   * Top-level view; bind also stores this same object in layoutSendGift, so both fields refer to
   * one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnGift;

  @NonNull
  public final TextInputEditText etMessage;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClose;

  /**
   * Binding for the included gift card, built by GiftSendItemBinding.bind from the view whose id
   * is layoutGiftCard.
   */
  @NonNull
  public final GiftSendItemBinding layoutGiftCard;

  @NonNull
  public final ConstraintLayout layoutGiftConfirm;

  /**
   * Binding for the included header, built the same way through ViewGiftHeaderBinding.bind.
   */
  @NonNull
  public final ViewGiftHeaderBinding layoutHeader;

  @NonNull
  public final TextInputLayout layoutMessage;

  @NonNull
  public final ConstraintLayout layoutSendGift;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final RecyclerView recyclerGifts;

  @NonNull
  public final NestedScrollView svGiftConfirm;

  @NonNull
  public final TextView tvMessageHeader;

  @NonNull
  public final TextView tvMessageHint;

  @NonNull
  public final TextView tvSendDesc;

  @NonNull
  public final TextView tvSendTitle;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument was
   * found; the parameters follow the field order.
   */
  private FragmentSendGiftBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnGift,
      @NonNull TextInputEditText etMessage, @NonNull ImageView ivBack, @NonNull ImageView ivClose,
      @NonNull GiftSendItemBinding layoutGiftCard, @NonNull ConstraintLayout layoutGiftConfirm,
      @NonNull ViewGiftHeaderBinding layoutHeader, @NonNull TextInputLayout layoutMessage,
      @NonNull ConstraintLayout layoutSendGift, @NonNull ConstraintLayout layoutTitle,
      @NonNull RecyclerView recyclerGifts, @NonNull NestedScrollView svGiftConfirm,
      @NonNull TextView tvMessageHeader, @NonNull TextView tvMessageHint,
      @NonNull TextView tvSendDesc, @NonNull TextView tvSendTitle) {
    this.rootView = rootView;
    this.btnGift = btnGift;
    this.etMessage = etMessage;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
    this.layoutGiftCard = layoutGiftCard;
    this.layoutGiftConfirm = layoutGiftConfirm;
    this.layoutHeader = layoutHeader;
    this.layoutMessage = layoutMessage;
    this.layoutSendGift = layoutSendGift;
    this.layoutTitle = layoutTitle;
    this.recyclerGifts = recyclerGifts;
    this.svGiftConfirm = svGiftConfirm;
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
  public static FragmentSendGiftBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSendGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve layout params; attachment is done afterwards by the
    // explicit addView rather than by the inflater.
    View root = inflater.inflate(R.layout.fragment_send_gift, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSendGiftBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnGift;
      // findChildViewById searches the children of rootView and their descendants, which is why
      // the root's own id is handled by a cast further down instead.
      Button btnGift = ViewBindings.findChildViewById(rootView, id);
      if (btnGift == null) {
        break missingId;
      }

      id = R.id.etMessage;
      TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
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

      id = R.id.layoutGiftCard;
      // Fetched as a plain View because only the binding wrapped around it is stored, not the view
      // itself.
      View layoutGiftCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutGiftCard == null) {
        break missingId;
      }
      // The included card is bound right after its lookup, before the remaining lookups run.
      GiftSendItemBinding binding_layoutGiftCard = GiftSendItemBinding.bind(layoutGiftCard);

      id = R.id.layoutGiftConfirm;
      ConstraintLayout layoutGiftConfirm = ViewBindings.findChildViewById(rootView, id);
      if (layoutGiftConfirm == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      ViewGiftHeaderBinding binding_layoutHeader = ViewGiftHeaderBinding.bind(layoutHeader);

      id = R.id.layoutMessage;
      TextInputLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      // The root holds this id, so it is cast rather than looked up; a root that is not a
      // ConstraintLayout throws ClassCastException here and in the return below.
      ConstraintLayout layoutSendGift = (ConstraintLayout) rootView;

      id = R.id.layoutTitle;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.recyclerGifts;
      RecyclerView recyclerGifts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGifts == null) {
        break missingId;
      }

      id = R.id.svGiftConfirm;
      NestedScrollView svGiftConfirm = ViewBindings.findChildViewById(rootView, id);
      if (svGiftConfirm == null) {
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

      // Argument order must match the constructor's parameter list; swapping two views of the same
      // type, such as two of the TextViews, would still compile but would bind the wrong view.
      return new FragmentSendGiftBinding((ConstraintLayout) rootView, btnGift, etMessage, ivBack,
          ivClose, binding_layoutGiftCard, layoutGiftConfirm, binding_layoutHeader, layoutMessage,
          layoutSendGift, layoutTitle, recyclerGifts, svGiftConfirm, tvMessageHeader, tvMessageHint,
          tvSendDesc, tvSendTitle);
    }
    // id keeps the last value assigned, so if tvSendDesc is absent the name takes the form
    // package:id/tvSendDesc, and no binding is constructed.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked exception, so callers need no try block; the message is the literal
    // prefix joined to the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

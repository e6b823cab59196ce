/*
 * Binds the enote thread layout to typed fields. inflate turns R.layout.fragment_enote_thread into
 * a view tree, then bind looks up each required child by ID and passes them all to the private
 * constructor in one call. Instances come only from inflate or bind. Once built, every field is
 * final and non-null, so callers can use the fields without null checks. If any required child is
 * missing, bind throws a NullPointerException naming that ID rather than returning a partial
 * binding. The included reaction view is wrapped in its own ReactionMessageViewBinding.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.enotes.MessageEditText;

public final class FragmentEnoteThreadBinding implements ViewBinding {
  /**
   * The inflated root. bind passes this same object in again as rlMessage, so both fields refer to
   * one view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnJoin;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final MaterialCardView cardEventPhoto;

  @NonNull
  public final MaterialCardView cardFab;

  @NonNull
  public final MaterialCardView cardNewUser;

  @NonNull
  public final MessageEditText etMessage;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivBadge;

  @NonNull
  public final ImageView ivChevron;

  @NonNull
  public final ImageView ivEventPhoto;

  @NonNull
  public final ImageView ivNewUserAlert;

  @NonNull
  public final RelativeLayout layoutAdd;

  @NonNull
  public final ConstraintLayout layoutFab;

  @NonNull
  public final ConstraintLayout layoutJoinChat;

  /**
   * Holds a nested binding rather than a raw View, so the reaction view's own children are reached
   * through this object.
   */
  @NonNull
  public final ReactionMessageViewBinding layoutReactions;

  @NonNull
  public final RelativeLayout layoutSend;

  @NonNull
  public final RecyclerView recyclerMessages;

  @NonNull
  public final RelativeLayout rlMessage;

  @NonNull
  public final RelativeLayout rlNewUser;

  @NonNull
  public final TextView tvEventDesc;

  @NonNull
  public final TextView tvEventName;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvNewUserAlert;

  @NonNull
  public final View vSeparator;

  /**
   * Private so instances exist only after bind has found every view. The constructor stores the
   * values and does no checking of its own.
   */
  private FragmentEnoteThreadBinding(@NonNull RelativeLayout rootView, @NonNull Button btnJoin,
      @NonNull Button btnSend, @NonNull MaterialCardView cardEventPhoto,
      @NonNull MaterialCardView cardFab, @NonNull MaterialCardView cardNewUser,
      @NonNull MessageEditText etMessage, @NonNull ImageView ivAdd, @NonNull ImageView ivBadge,
      @NonNull ImageView ivChevron, @NonNull ImageView ivEventPhoto,
      @NonNull ImageView ivNewUserAlert, @NonNull RelativeLayout layoutAdd,
      @NonNull ConstraintLayout layoutFab, @NonNull ConstraintLayout layoutJoinChat,
      @NonNull ReactionMessageViewBinding layoutReactions, @NonNull RelativeLayout layoutSend,
      @NonNull RecyclerView recyclerMessages, @NonNull RelativeLayout rlMessage,
      @NonNull RelativeLayout rlNewUser, @NonNull TextView tvEventDesc,
      @NonNull TextView tvEventName, @NonNull TextView tvFooter, @NonNull TextView tvHeader,
      @NonNull TextView tvNewUserAlert, @NonNull View vSeparator) {
    this.rootView = rootView;
    this.btnJoin = btnJoin;
    this.btnSend = btnSend;
    this.cardEventPhoto = cardEventPhoto;
    this.cardFab = cardFab;
    this.cardNewUser = cardNewUser;
    this.etMessage = etMessage;
    this.ivAdd = ivAdd;
    this.ivBadge = ivBadge;
    this.ivChevron = ivChevron;
    this.ivEventPhoto = ivEventPhoto;
    this.ivNewUserAlert = ivNewUserAlert;
    this.layoutAdd = layoutAdd;
    this.layoutFab = layoutFab;
    this.layoutJoinChat = layoutJoinChat;
    this.layoutReactions = layoutReactions;
    this.layoutSend = layoutSend;
    this.recyclerMessages = recyclerMessages;
    this.rlMessage = rlMessage;
    this.rlNewUser = rlNewUser;
    this.tvEventDesc = tvEventDesc;
    this.tvEventName = tvEventName;
    this.tvFooter = tvFooter;
    this.tvHeader = tvHeader;
    this.tvNewUserAlert = tvNewUserAlert;
    this.vSeparator = vSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root that bind cast to RelativeLayout. This is the view a fragment hands back as
    // its content.
    return rootView;
  }

  @NonNull
  public static FragmentEnoteThreadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnoteThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only for layout-param resolution and never attaches during inflation.
    // Attaching is done separately, so inflate always returns the layout's own root. When
    // attachToParent is true, parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_enote_thread, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root whether or not it was attached, so both paths fail the same way on a
    // missing view.
    return bind(root);
  }

  @NonNull
  public static FragmentEnoteThreadBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. Each step sets it before searching, so when a lookup
    // breaks out, id names exactly the view that was not found.
    int id;
    // Labeled block: every break jumps past the return to the error code below, so only a complete
    // run reaches the constructor.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss. Example: if btnJoin is present
      // but btnSend is not, id becomes R.id.btnSend and the null check breaks out. The message
      // then names btnSend, and the views after it are never searched.
      id = R.id.btnJoin;
      Button btnJoin = ViewBindings.findChildViewById(rootView, id);
      if (btnJoin == null) {
        break missingId;
      }

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.cardEventPhoto;
      MaterialCardView cardEventPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardEventPhoto == null) {
        break missingId;
      }

      id = R.id.cardFab;
      MaterialCardView cardFab = ViewBindings.findChildViewById(rootView, id);
      if (cardFab == null) {
        break missingId;
      }

      id = R.id.cardNewUser;
      MaterialCardView cardNewUser = ViewBindings.findChildViewById(rootView, id);
      if (cardNewUser == null) {
        break missingId;
      }

      id = R.id.etMessage;
      MessageEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.ivAdd;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.ivBadge;
      ImageView ivBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivBadge == null) {
        break missingId;
      }

      id = R.id.ivChevron;
      ImageView ivChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivChevron == null) {
        break missingId;
      }

      id = R.id.ivEventPhoto;
      ImageView ivEventPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivEventPhoto == null) {
        break missingId;
      }

      id = R.id.ivNewUserAlert;
      ImageView ivNewUserAlert = ViewBindings.findChildViewById(rootView, id);
      if (ivNewUserAlert == null) {
        break missingId;
      }

      id = R.id.layoutAdd;
      RelativeLayout layoutAdd = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdd == null) {
        break missingId;
      }

      id = R.id.layoutFab;
      ConstraintLayout layoutFab = ViewBindings.findChildViewById(rootView, id);
      if (layoutFab == null) {
        break missingId;
      }

      id = R.id.layoutJoinChat;
      ConstraintLayout layoutJoinChat = ViewBindings.findChildViewById(rootView, id);
      if (layoutJoinChat == null) {
        break missingId;
      }

      id = R.id.layoutReactions;
      // Fetched as a plain View because only its presence is checked here. Its children are bound
      // by the nested binding.
      View layoutReactions = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactions == null) {
        break missingId;
      }
      // Built only after the null check, so the nested bind never receives a null view.
      ReactionMessageViewBinding binding_layoutReactions = ReactionMessageViewBinding.bind(layoutReactions);

      id = R.id.layoutSend;
      RelativeLayout layoutSend = ViewBindings.findChildViewById(rootView, id);
      if (layoutSend == null) {
        break missingId;
      }

      id = R.id.recyclerMessages;
      RecyclerView recyclerMessages = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMessages == null) {
        break missingId;
      }

      // No lookup here: rlMessage is the root itself, cast to RelativeLayout. A root of any other
      // type throws ClassCastException at this point, after all earlier lookups have already
      // succeeded.
      RelativeLayout rlMessage = (RelativeLayout) rootView;

      id = R.id.rlNewUser;
      RelativeLayout rlNewUser = ViewBindings.findChildViewById(rootView, id);
      if (rlNewUser == null) {
        break missingId;
      }

      id = R.id.tvEventDesc;
      TextView tvEventDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEventDesc == null) {
        break missingId;
      }

      id = R.id.tvEventName;
      TextView tvEventName = ViewBindings.findChildViewById(rootView, id);
      if (tvEventName == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvNewUserAlert;
      TextView tvNewUserAlert = ViewBindings.findChildViewById(rootView, id);
      if (tvNewUserAlert == null) {
        break missingId;
      }

      id = R.id.vSeparator;
      View vSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vSeparator == null) {
        break missingId;
      }

      // Reached only when every lookup found its view. rootView is cast again for the private root
      // field.
      return new FragmentEnoteThreadBinding((RelativeLayout) rootView, btnJoin, btnSend,
          cardEventPhoto, cardFab, cardNewUser, etMessage, ivAdd, ivBadge, ivChevron, ivEventPhoto,
          ivNewUserAlert, layoutAdd, layoutFab, layoutJoinChat, binding_layoutReactions, layoutSend,
          recyclerMessages, rlMessage, rlNewUser, tvEventDesc, tvEventName, tvFooter, tvHeader,
          tvNewUserAlert, vSeparator);
    }
    // getResourceName turns the numeric id into its package:type/entry name. The message therefore
    // ends in something like id/btnSend instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the dialog_feedback RelativeLayout and twenty views inside it: six ImageViews, four
 * LinearLayouts, six RelativeLayouts and four TextViews, each found by id. inflate only builds the
 * tree and optionally adds it to a parent. bind does all the lookups and either returns a fully
 * populated instance or throws. Callers reach every view through the public final fields and the
 * root through getRoot.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class DialogFeedbackBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot. The cast in bind runs only after all twenty lookups
   * succeed, so a missing id is reported before a wrong root type would be.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like every public field here, this is non-null by construction: the constructor is private,
   * and bind calls it only after each lookup has returned a view.
   */
  @NonNull
  public final ImageView ivConfused;

  @NonNull
  public final ImageView ivContact;

  @NonNull
  public final ImageView ivHappy;

  @NonNull
  public final ImageView ivKb;

  @NonNull
  public final ImageView ivRate;

  @NonNull
  public final ImageView ivUnhappy;

  @NonNull
  public final LinearLayout llFeedback;

  @NonNull
  public final LinearLayout llGateway;

  @NonNull
  public final LinearLayout llMoods;

  @NonNull
  public final LinearLayout llPrompt;

  @NonNull
  public final RelativeLayout rlConfused;

  @NonNull
  public final RelativeLayout rlContact;

  @NonNull
  public final RelativeLayout rlHappy;

  @NonNull
  public final RelativeLayout rlKb;

  @NonNull
  public final RelativeLayout rlRate;

  @NonNull
  public final RelativeLayout rlUnhappy;

  @NonNull
  public final TextView tvAskLater;

  @NonNull
  public final TextView tvFeedbackPrompt;

  @NonNull
  public final TextView tvLeader;

  @NonNull
  public final TextView tvNotNow;

  /**
   * Private, so instances come only from bind. It stores references without checks and relies on
   * the null tests in bind.
   */
  private DialogFeedbackBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivConfused,
      @NonNull ImageView ivContact, @NonNull ImageView ivHappy, @NonNull ImageView ivKb,
      @NonNull ImageView ivRate, @NonNull ImageView ivUnhappy,
      @NonNull LinearLayout llFeedback, @NonNull LinearLayout llGateway,
      @NonNull LinearLayout llMoods, @NonNull LinearLayout llPrompt,
      @NonNull RelativeLayout rlConfused, @NonNull RelativeLayout rlContact,
      @NonNull RelativeLayout rlHappy, @NonNull RelativeLayout rlKb,
      @NonNull RelativeLayout rlRate, @NonNull RelativeLayout rlUnhappy,
      @NonNull TextView tvAskLater, @NonNull TextView tvFeedbackPrompt, @NonNull TextView tvLeader,
      @NonNull TextView tvNotNow) {
    this.rootView = rootView;
    this.ivConfused = ivConfused;
    this.ivContact = ivContact;
    this.ivHappy = ivHappy;
    this.ivKb = ivKb;
    this.ivRate = ivRate;
    this.ivUnhappy = ivUnhappy;
    this.llFeedback = llFeedback;
    this.llGateway = llGateway;
    this.llMoods = llMoods;
    this.llPrompt = llPrompt;
    this.rlConfused = rlConfused;
    this.rlContact = rlContact;
    this.rlHappy = rlHappy;
    this.rlKb = rlKb;
    this.rlRate = rlRate;
    this.rlUnhappy = rlUnhappy;
    this.tvAskLater = tvAskLater;
    this.tvFeedbackPrompt = tvFeedbackPrompt;
    this.tvLeader = tvLeader;
    this.tvNotNow = tvNotNow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent. The root's layout_ attributes then have no parent to turn them into
   * layout params, and nothing is attached.
   */
  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. With true it would return the parent rather than this
    // layout's root, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.dialog_feedback, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id set to that
    // lookup's id. The twenty checks run in field order, so the first absent view in that order is
    // the one named.
    missingId: {
      id = R.id.ivConfused;
      ImageView ivConfused = ViewBindings.findChildViewById(rootView, id);
      if (ivConfused == null) {
        break missingId;
      }

      id = R.id.ivContact;
      ImageView ivContact = ViewBindings.findChildViewById(rootView, id);
      if (ivContact == null) {
        break missingId;
      }

      id = R.id.ivHappy;
      ImageView ivHappy = ViewBindings.findChildViewById(rootView, id);
      if (ivHappy == null) {
        break missingId;
      }

      id = R.id.ivKb;
      ImageView ivKb = ViewBindings.findChildViewById(rootView, id);
      if (ivKb == null) {
        break missingId;
      }

      id = R.id.ivRate;
      ImageView ivRate = ViewBindings.findChildViewById(rootView, id);
      if (ivRate == null) {
        break missingId;
      }

      id = R.id.ivUnhappy;
      ImageView ivUnhappy = ViewBindings.findChildViewById(rootView, id);
      if (ivUnhappy == null) {
        break missingId;
      }

      id = R.id.llFeedback;
      LinearLayout llFeedback = ViewBindings.findChildViewById(rootView, id);
      if (llFeedback == null) {
        break missingId;
      }

      id = R.id.llGateway;
      LinearLayout llGateway = ViewBindings.findChildViewById(rootView, id);
      if (llGateway == null) {
        break missingId;
      }

      id = R.id.llMoods;
      LinearLayout llMoods = ViewBindings.findChildViewById(rootView, id);
      if (llMoods == null) {
        break missingId;
      }

      id = R.id.llPrompt;
      LinearLayout llPrompt = ViewBindings.findChildViewById(rootView, id);
      if (llPrompt == null) {
        break missingId;
      }

      // The rl views are looked up separately from the iv views with matching suffixes. Nothing
      // here assumes one contains the other; each only has to exist somewhere under the root.
      id = R.id.rlConfused;
      RelativeLayout rlConfused = ViewBindings.findChildViewById(rootView, id);
      if (rlConfused == null) {
        break missingId;
      }

      id = R.id.rlContact;
      RelativeLayout rlContact = ViewBindings.findChildViewById(rootView, id);
      if (rlContact == null) {
        break missingId;
      }

      id = R.id.rlHappy;
      RelativeLayout rlHappy = ViewBindings.findChildViewById(rootView, id);
      if (rlHappy == null) {
        break missingId;
      }

      id = R.id.rlKb;
      RelativeLayout rlKb = ViewBindings.findChildViewById(rootView, id);
      if (rlKb == null) {
        break missingId;
      }

      id = R.id.rlRate;
      RelativeLayout rlRate = ViewBindings.findChildViewById(rootView, id);
      if (rlRate == null) {
        break missingId;
      }

      id = R.id.rlUnhappy;
      RelativeLayout rlUnhappy = ViewBindings.findChildViewById(rootView, id);
      if (rlUnhappy == null) {
        break missingId;
      }

      id = R.id.tvAskLater;
      TextView tvAskLater = ViewBindings.findChildViewById(rootView, id);
      if (tvAskLater == null) {
        break missingId;
      }

      id = R.id.tvFeedbackPrompt;
      TextView tvFeedbackPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackPrompt == null) {
        break missingId;
      }

      id = R.id.tvLeader;
      TextView tvLeader = ViewBindings.findChildViewById(rootView, id);
      if (tvLeader == null) {
        break missingId;
      }

      id = R.id.tvNotNow;
      TextView tvNotNow = ViewBindings.findChildViewById(rootView, id);
      if (tvNotNow == null) {
        break missingId;
      }

      // Reached only when all twenty lookups have found a view. The cast here throws
      // ClassCastException if the root is not a RelativeLayout.
      return new DialogFeedbackBinding((RelativeLayout) rootView, ivConfused, ivContact, ivHappy,
          ivKb, ivRate, ivUnhappy, llFeedback, llGateway, llMoods, llPrompt, rlConfused, rlContact,
          rlHappy, rlKb, rlRate, rlUnhappy, tvAskLater, tvFeedbackPrompt, tvLeader, tvNotNow);
    }
    // For example, a layout without tvLeader, but with every earlier id, produces a message ending
    // in the tvLeader entry name, in the package:type/entry form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps one inflated likes_item row and keeps direct references to its eight named views, so
 * callers skip repeated lookups. Both inflate overloads end in bind. bind finds each child by ID
 * and fails fast with a NullPointerException naming the first ID not found. Only then does it call
 * the private constructor. The root must be a RelativeLayout, since bind casts it before building
 * the instance.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class LikesItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivMedia;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivReaction;

  @NonNull
  public final RelativeLayout layoutDetails;

  /**
   * Not found by ID: bind stores the root view itself here, so this field and getRoot return the
   * same object.
   */
  @NonNull
  public final RelativeLayout layoutLikeItem;

  @NonNull
  public final RelativeLayout layoutPlayIcon;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvReaction;

  /**
   * Private, so instances come only from bind, after every view passed in has been found non-null.
   */
  private LikesItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivMedia,
      @NonNull ImageView ivPlay, @NonNull ImageView ivReaction,
      @NonNull RelativeLayout layoutDetails, @NonNull RelativeLayout layoutLikeItem,
      @NonNull RelativeLayout layoutPlayIcon, @NonNull TextView tvDate,
      @NonNull TextView tvReaction) {
    this.rootView = rootView;
    this.ivMedia = ivMedia;
    this.ivPlay = ivPlay;
    this.ivReaction = ivReaction;
    this.layoutDetails = layoutDetails;
    this.layoutLikeItem = layoutLikeItem;
    this.layoutPlayIcon = layoutPlayIcon;
    this.tvDate = tvDate;
    this.tvReaction = tvReaction;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LikesItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to resolve the root's XML layout_ attributes
    // against, so they are dropped; use the three-argument form when the row goes into a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LikesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because inflating with it true would return the parent rather than
    // the row that bind needs; the parent only shapes the layout params, and a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.likes_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LikesItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it holding the ID that was not found;
      // a missing ivPlay gives a message ending in ":id/ivPlay".
      id = R.id.ivMedia;
      ImageView ivMedia = ViewBindings.findChildViewById(rootView, id);
      if (ivMedia == null) {
        break missingId;
      }

      id = R.id.ivPlay;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.ivReaction;
      ImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction == null) {
        break missingId;
      }

      id = R.id.layoutDetails;
      RelativeLayout layoutDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetails == null) {
        break missingId;
      }

      // No id assignment, because the root cannot be missing; a root that is not a RelativeLayout
      // throws ClassCastException instead.
      RelativeLayout layoutLikeItem = (RelativeLayout) rootView;

      id = R.id.layoutPlayIcon;
      RelativeLayout layoutPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayIcon == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvReaction;
      TextView tvReaction = ViewBindings.findChildViewById(rootView, id);
      if (tvReaction == null) {
        break missingId;
      }

      return new LikesItemBinding((RelativeLayout) rootView, ivMedia, ivPlay, ivReaction,
          layoutDetails, layoutLikeItem, layoutPlayIcon, tvDate, tvReaction);
    }
    // getResourceName returns the full "package:type/entry" form, so the message names the exact
    // resource that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

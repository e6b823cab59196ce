/*
 * Binds the views of one flirt list row, rooted at a RelativeLayout, to typed fields: reply and
 * delete controls, several images, a ShapeNetworkImageView, two views typed only as View, and
 * date, description and username text. inflate loads R.layout.flirt_list_item and passes the root
 * to bind, which can also take a row view inflated from that layout. bind looks up fifteen
 * children by id in a fixed order and either returns an instance with all of them set or throws
 * naming the first one missing. No public field refers to the root; it is reached only through
 * getRoot.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.ShapeNetworkImageView;

public final class FlirtListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnReply;

  @NonNull
  public final ImageView flirtBubble;

  /**
   * Typed only as View, as is horizontalGuideline, so any view with the id satisfies bind.
   */
  @NonNull
  public final View guideline;

  @NonNull
  public final View horizontalGuideline;

  @NonNull
  public final FrameLayout indexLayout;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivDirection;

  @NonNull
  public final ImageView ivFlirt;

  @NonNull
  public final ImageView ivFlirtNew;

  @NonNull
  public final ImageView ivReply;

  @NonNull
  public final ShapeNetworkImageView ivUserPic;

  @NonNull
  public final RelativeLayout layoutFlirt;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvUsername;

  private FlirtListItemBinding(@NonNull RelativeLayout rootView, @NonNull Button btnReply,
      @NonNull ImageView flirtBubble, @NonNull View guideline, @NonNull View horizontalGuideline,
      @NonNull FrameLayout indexLayout, @NonNull ImageView ivDelete,
      @NonNull ImageView ivDirection, @NonNull ImageView ivFlirt, @NonNull ImageView ivFlirtNew,
      @NonNull ImageView ivReply, @NonNull ShapeNetworkImageView ivUserPic,
      @NonNull RelativeLayout layoutFlirt, @NonNull TextView tvDate,
      @NonNull TextView tvDescription, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnReply = btnReply;
    this.flirtBubble = flirtBubble;
    this.guideline = guideline;
    this.horizontalGuideline = horizontalGuideline;
    this.indexLayout = indexLayout;
    this.ivDelete = ivDelete;
    this.ivDirection = ivDirection;
    this.ivFlirt = ivFlirt;
    this.ivFlirtNew = ivFlirtNew;
    this.ivReply = ivReply;
    this.ivUserPic = ivUserPic;
    this.layoutFlirt = layoutFlirt;
    this.tvDate = tvDate;
    this.tvDescription = tvDescription;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlirtListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlirtListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching while a non-null parent still supplies
    // layout params; when attachToParent is true the parent must be non-null for the addView
    // below.
    View root = inflater.inflate(R.layout.flirt_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlirtListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step assigns id before its lookup, so a break leaves id pointing at the view that was
    // not found.
    missingId: {
      id = R.id.btnReply;
      Button btnReply = ViewBindings.findChildViewById(rootView, id);
      if (btnReply == null) {
        break missingId;
      }

      id = R.id.flirtBubble;
      ImageView flirtBubble = ViewBindings.findChildViewById(rootView, id);
      if (flirtBubble == null) {
        break missingId;
      }

      id = R.id.guideline;
      View guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.horizontalGuideline;
      View horizontalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (horizontalGuideline == null) {
        break missingId;
      }

      id = R.id.indexLayout;
      FrameLayout indexLayout = ViewBindings.findChildViewById(rootView, id);
      if (indexLayout == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivDirection;
      ImageView ivDirection = ViewBindings.findChildViewById(rootView, id);
      if (ivDirection == null) {
        break missingId;
      }

      id = R.id.ivFlirt;
      ImageView ivFlirt = ViewBindings.findChildViewById(rootView, id);
      if (ivFlirt == null) {
        break missingId;
      }

      id = R.id.ivFlirtNew;
      ImageView ivFlirtNew = ViewBindings.findChildViewById(rootView, id);
      if (ivFlirtNew == null) {
        break missingId;
      }

      id = R.id.ivReply;
      ImageView ivReply = ViewBindings.findChildViewById(rootView, id);
      if (ivReply == null) {
        break missingId;
      }

      id = R.id.ivUserPic;
      ShapeNetworkImageView ivUserPic = ViewBindings.findChildViewById(rootView, id);
      if (ivUserPic == null) {
        break missingId;
      }

      id = R.id.layoutFlirt;
      RelativeLayout layoutFlirt = ViewBindings.findChildViewById(rootView, id);
      if (layoutFlirt == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null; a root that is not a
      // RelativeLayout throws ClassCastException at this cast.
      return new FlirtListItemBinding((RelativeLayout) rootView, btnReply, flirtBubble, guideline,
          horizontalGuideline, indexLayout, ivDelete, ivDirection, ivFlirt, ivFlirtNew, ivReply,
          ivUserPic, layoutFlirt, tvDate, tvDescription, tvUsername);
    }
    // Reports only the first failure in lookup order: with btnReply present and flirtBubble
    // missing, the message names flirtBubble whatever else is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

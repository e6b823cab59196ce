/*
 * Holds the views of the fragment_video_pager layout: a RelativeLayout root, also available as
 * layoutMain, and fifteen required descendants. These are four ImageViews, four RelativeLayouts,
 * two plain Views, a RecyclerView, three TextViews and a ViewPager2. inflate builds the tree and
 * hands it to bind, which looks up each descendant by id in a fixed order, stops at the first
 * absent one and throws. A binding is therefore either created with every view present or not
 * created at all. All fields are final and set once by the private constructor, so the binding
 * stays tied to the tree it was bound to.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.velsavo.BiggerCity.R;

public final class FragmentVideoPagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivReaction;

  @NonNull
  public final ImageView ivThumbs;

  @NonNull
  public final ImageView ivUpload;

  @NonNull
  public final RelativeLayout layoutBottomIcons;

  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final RelativeLayout layoutReactionButton;

  @NonNull
  public final RelativeLayout layoutReactionDetails;

  @NonNull
  public final RelativeLayout layoutTopIcons;

  @NonNull
  public final View navBarPaddingBottom;

  /**
   * navBarPaddingBottom and navBarPaddingEnd are typed as plain View, so only View methods are
   * available on them without a cast.
   */
  @NonNull
  public final View navBarPaddingEnd;

  @NonNull
  public final RecyclerView thumbnailView;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvReaction;

  @NonNull
  public final TextView tvViews;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Only bind calls this, after every argument has passed its null check.
   */
  private FragmentVideoPagerBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivDelete,
      @NonNull ImageView ivReaction, @NonNull ImageView ivThumbs, @NonNull ImageView ivUpload,
      @NonNull RelativeLayout layoutBottomIcons, @NonNull RelativeLayout layoutMain,
      @NonNull RelativeLayout layoutReactionButton,
      @NonNull RelativeLayout layoutReactionDetails, @NonNull RelativeLayout layoutTopIcons,
      @NonNull View navBarPaddingBottom, @NonNull View navBarPaddingEnd,
      @NonNull RecyclerView thumbnailView, @NonNull TextView tvDesc, @NonNull TextView tvReaction,
      @NonNull TextView tvViews, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.ivReaction = ivReaction;
    this.ivThumbs = ivThumbs;
    this.ivUpload = ivUpload;
    this.layoutBottomIcons = layoutBottomIcons;
    this.layoutMain = layoutMain;
    this.layoutReactionButton = layoutReactionButton;
    this.layoutReactionDetails = layoutReactionDetails;
    this.layoutTopIcons = layoutTopIcons;
    this.navBarPaddingBottom = navBarPaddingBottom;
    this.navBarPaddingEnd = navBarPaddingEnd;
    this.thumbnailView = thumbnailView;
    this.tvDesc = tvDesc;
    this.tvReaction = tvReaction;
    this.tvViews = tvViews;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object as layoutMain.
    return rootView;
  }

  @NonNull
  public static FragmentVideoPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree with no parent, so the root's own layout attributes are not turned into
    // layout params until the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A non-null parent only supplies the layout params, and
    // attaching happens in the next step.
    View root = inflater.inflate(R.layout.fragment_video_pager, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoPagerBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in alphabetical order of field name. If both tvDesc and tvViews are absent,
      // the tvDesc check breaks out first, tvViews is never queried, and the message names tvDesc.
      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivReaction;
      ImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction == null) {
        break missingId;
      }

      id = R.id.ivThumbs;
      ImageView ivThumbs = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbs == null) {
        break missingId;
      }

      id = R.id.ivUpload;
      ImageView ivUpload = ViewBindings.findChildViewById(rootView, id);
      if (ivUpload == null) {
        break missingId;
      }

      id = R.id.layoutBottomIcons;
      RelativeLayout layoutBottomIcons = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomIcons == null) {
        break missingId;
      }

      // layoutMain needs no lookup because it is the root itself. A root that is not a
      // RelativeLayout fails this cast with ClassCastException, not with the missing-view message.
      RelativeLayout layoutMain = (RelativeLayout) rootView;

      id = R.id.layoutReactionButton;
      RelativeLayout layoutReactionButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionButton == null) {
        break missingId;
      }

      id = R.id.layoutReactionDetails;
      RelativeLayout layoutReactionDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionDetails == null) {
        break missingId;
      }

      id = R.id.layoutTopIcons;
      RelativeLayout layoutTopIcons = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopIcons == null) {
        break missingId;
      }

      id = R.id.navBarPaddingBottom;
      View navBarPaddingBottom = ViewBindings.findChildViewById(rootView, id);
      if (navBarPaddingBottom == null) {
        break missingId;
      }

      id = R.id.navBarPaddingEnd;
      View navBarPaddingEnd = ViewBindings.findChildViewById(rootView, id);
      if (navBarPaddingEnd == null) {
        break missingId;
      }

      id = R.id.thumbnailView;
      // findChildViewById is generic, so the RecyclerView type comes only from this assignment. A
      // view with this id but of another class throws ClassCastException here.
      RecyclerView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvReaction;
      TextView tvReaction = ViewBindings.findChildViewById(rootView, id);
      if (tvReaction == null) {
        break missingId;
      }

      id = R.id.tvViews;
      TextView tvViews = ViewBindings.findChildViewById(rootView, id);
      if (tvViews == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed. rootView and layoutMain refer to the same
      // RelativeLayout.
      return new FragmentVideoPagerBinding((RelativeLayout) rootView, ivDelete, ivReaction,
          ivThumbs, ivUpload, layoutBottomIcons, layoutMain, layoutReactionButton,
          layoutReactionDetails, layoutTopIcons, navBarPaddingBottom, navBarPaddingEnd,
          thumbnailView, tvDesc, tvReaction, tvViews, viewPager);
    }
    // id still holds the lookup that came back null. getResourceName gives package:type/name, e.g.
    // "com.velsavo.BiggerCity:id/tvViews".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_likes layout: a ConstraintLayout root that also serves as layoutLikes, an
 * ImageView ivClose, a ConstraintLayout layoutTitle, a RecyclerView recyclerLikes and an included
 * header wrapped in ViewGiftHeaderBinding. inflate builds the tree and passes the root to bind,
 * which resolves the children in field order, wraps the header as soon as it is found, and throws
 * a NullPointerException naming the first id that is missing.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentLikesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClose;

  /**
   * Nested binding created from the view under id layoutHeader, giving typed access to the
   * header's own views.
   */
  @NonNull
  public final ViewGiftHeaderBinding layoutHeader;

  /**
   * Not looked up: bind fills it with the root itself, so it equals what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout layoutLikes;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final RecyclerView recyclerLikes;

  private FragmentLikesBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivClose,
      @NonNull ViewGiftHeaderBinding layoutHeader, @NonNull ConstraintLayout layoutLikes,
      @NonNull ConstraintLayout layoutTitle, @NonNull RecyclerView recyclerLikes) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.layoutHeader = layoutHeader;
    this.layoutLikes = layoutLikes;
    this.layoutTitle = layoutTitle;
    this.recyclerLikes = recyclerLikes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLikesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLikesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the branch below does, and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_likes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLikesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      // Fetched as a plain View and handed to ViewGiftHeaderBinding.bind only after the null
      // check, so a missing header reports its own id.
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      ViewGiftHeaderBinding binding_layoutHeader = ViewGiftHeaderBinding.bind(layoutHeader);

      // Sits between lookups but cannot break out; a wrong root type fails here with
      // ClassCastException before layoutTitle is searched.
      ConstraintLayout layoutLikes = (ConstraintLayout) rootView;

      id = R.id.layoutTitle;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.recyclerLikes;
      RecyclerView recyclerLikes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLikes == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; the two ConstraintLayouts share a
      // type, so swapping them would still compile.
      return new FragmentLikesBinding((ConstraintLayout) rootView, ivClose, binding_layoutHeader,
          layoutLikes, layoutTitle, recyclerLikes);
    }
    // Reached only through a break; for example, if ivClose and layoutHeader are found but
    // recyclerLikes is not, id is R.id.recyclerLikes and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

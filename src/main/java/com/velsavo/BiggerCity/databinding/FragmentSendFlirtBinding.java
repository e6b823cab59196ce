/*
 * Connects the fragment_send_flirt layout to typed view fields. Either inflate overload builds the
 * view tree and hands its root to bind. bind finds each required child by id, wraps the included
 * header in its own binding, and passes everything to the private constructor. A child that cannot
 * be found ends in a NullPointerException that names its id.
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

public final class FragmentSendFlirtBinding implements ViewBinding {
  /**
   * Top-level view of the layout; bind also stores this same object in layoutSendGift, so both
   * fields point to one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClose;

  /**
   * Binding for the included header, created in bind from the view whose id is layoutHeader.
   */
  @NonNull
  public final ViewGiftHeaderBinding layoutHeader;

  @NonNull
  public final ConstraintLayout layoutSendGift;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final RecyclerView recyclerFlirts;

  private FragmentSendFlirtBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivClose,
      @NonNull ViewGiftHeaderBinding layoutHeader, @NonNull ConstraintLayout layoutSendGift,
      @NonNull ConstraintLayout layoutTitle, @NonNull RecyclerView recyclerFlirts) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.layoutHeader = layoutHeader;
    this.layoutSendGift = layoutSendGift;
    this.layoutTitle = layoutTitle;
    this.recyclerFlirts = recyclerFlirts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSendFlirtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSendFlirtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater take layout params from it, while false keeps the root
    // detached; attaching is done just below so both cases share one path.
    View root = inflater.inflate(R.layout.fragment_send_flirt, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSendFlirtBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      ViewGiftHeaderBinding binding_layoutHeader = ViewGiftHeaderBinding.bind(layoutHeader);

      // The root itself carries this id, so it is cast instead of searched for; a root that is not
      // a ConstraintLayout throws ClassCastException here.
      ConstraintLayout layoutSendGift = (ConstraintLayout) rootView;

      id = R.id.layoutTitle;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.recyclerFlirts;
      RecyclerView recyclerFlirts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFlirts == null) {
        break missingId;
      }

      return new FragmentSendFlirtBinding((ConstraintLayout) rootView, ivClose,
          binding_layoutHeader, layoutSendGift, layoutTitle, recyclerFlirts);
    }
    // id still holds the last id tried, so a missing recyclerFlirts yields a name of the form
    // package:id/recyclerFlirts.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

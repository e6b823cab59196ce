/*
 * Binds dialog_flirts. The RelativeLayout root is held both as rootView and as RelativeLayout1,
 * and four views are looked up under it: a GridView, a RoundedNetworkImageView, an inner
 * RelativeLayout and a TextView. inflate produces the tree and optionally adds it to a parent.
 * bind either returns all of them together or throws on the first missing id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;

public final class DialogFlirtsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final GridView gvSendFlirt;

  /**
   * Typed as RoundedNetworkImageView, so the view with this id must be of that class or a
   * subclass. Otherwise assigning the lookup result fails with ClassCastException.
   */
  @NonNull
  public final RoundedNetworkImageView ivUserPic;

  /**
   * A RelativeLayout found by id under the root, distinct from RelativeLayout1, which is the root
   * itself.
   */
  @NonNull
  public final RelativeLayout layoutUser;

  @NonNull
  public final TextView tvUsername;

  private DialogFlirtsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull GridView gvSendFlirt,
      @NonNull RoundedNetworkImageView ivUserPic, @NonNull RelativeLayout layoutUser,
      @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.gvSendFlirt = gvSendFlirt;
    this.ivUserPic = ivUserPic;
    this.layoutUser = layoutUser;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFlirtsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFlirtsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is left to the addView call below.
    View root = inflater.inflate(R.layout.dialog_flirts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFlirtsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs ahead of the lookups, so a root of another type fails here with
      // ClassCastException.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.gvSendFlirt;
      GridView gvSendFlirt = ViewBindings.findChildViewById(rootView, id);
      if (gvSendFlirt == null) {
        break missingId;
      }

      id = R.id.ivUserPic;
      RoundedNetworkImageView ivUserPic = ViewBindings.findChildViewById(rootView, id);
      if (ivUserPic == null) {
        break missingId;
      }

      id = R.id.layoutUser;
      RelativeLayout layoutUser = ViewBindings.findChildViewById(rootView, id);
      if (layoutUser == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      return new DialogFlirtsBinding((RelativeLayout) rootView, RelativeLayout1, gvSendFlirt,
          ivUserPic, layoutUser, tvUsername);
    }
    // Reached only by a break. For example, a layout that has gvSendFlirt and ivUserPic but not
    // layoutUser produces a message naming layoutUser.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

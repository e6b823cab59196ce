/*
 * Binds the register_community_tag_list_item_no_tag row, which has the same radio button, title
 * and description as the tagged row plus a fourth text view, tvDummy. RelativeLayout1 and getRoot
 * both refer to the root. inflate always goes through bind, and bind throws a NullPointerException
 * naming the first required child it cannot find, so the layout must keep all four ids.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class RegisterCommunityTagListItemNoTagBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final RadioButton rbCommunityTag;

  @NonNull
  public final TextView tvCommunityTag;

  @NonNull
  public final TextView tvCommunityTagDesc;

  /**
   * Required like the others: a layout variant without tvDummy cannot be bound and fails in bind.
   */
  @NonNull
  public final TextView tvDummy;

  private RegisterCommunityTagListItemNoTagBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull RadioButton rbCommunityTag,
      @NonNull TextView tvCommunityTag, @NonNull TextView tvCommunityTagDesc,
      @NonNull TextView tvDummy) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.rbCommunityTag = rbCommunityTag;
    this.tvCommunityTag = tvCommunityTag;
    this.tvCommunityTagDesc = tvCommunityTagDesc;
    this.tvDummy = tvDummy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterCommunityTagListItemNoTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterCommunityTagListItemNoTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent but stays detached until the optional addView below,
    // which assumes parent is non-null.
    View root = inflater.inflate(R.layout.register_community_tag_list_item_no_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterCommunityTagListItemNoTagBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken straight from the root, since the root is the view behind RelativeLayout1. A root
      // that is not a RelativeLayout throws ClassCastException here, before any child lookup.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;
      id = R.id.rbCommunityTag;
      RadioButton rbCommunityTag = ViewBindings.findChildViewById(rootView, id);
      if (rbCommunityTag == null) {
        break missingId;
      }

      id = R.id.tvCommunityTag;
      TextView tvCommunityTag = ViewBindings.findChildViewById(rootView, id);
      if (tvCommunityTag == null) {
        break missingId;
      }

      id = R.id.tvCommunityTagDesc;
      TextView tvCommunityTagDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCommunityTagDesc == null) {
        break missingId;
      }

      // Checked last, so it is reported only when rbCommunityTag, tvCommunityTag and
      // tvCommunityTagDesc were all found.
      id = R.id.tvDummy;
      TextView tvDummy = ViewBindings.findChildViewById(rootView, id);
      if (tvDummy == null) {
        break missingId;
      }

      return new RegisterCommunityTagListItemNoTagBinding((RelativeLayout) rootView, RelativeLayout1,
          rbCommunityTag, tvCommunityTag, tvCommunityTagDesc, tvDummy);
    }
    // Converts the failing id to its resource name, for example one ending in id/tvDummy, so the
    // exception says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

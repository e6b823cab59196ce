/*
 * Binds one row of register_community_tag_list_item, which holds a radio button with a tag title
 * and description. The root RelativeLayout is exposed twice, through getRoot and through
 * RelativeLayout1. inflate creates the row and passes it to bind, which requires the three child
 * views and throws a NullPointerException naming the first one that is absent.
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

public final class RegisterCommunityTagListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same object as rootView, because bind fills it from the root rather than from a
   * child lookup.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final RadioButton rbCommunityTag;

  @NonNull
  public final TextView tvCommunityTag;

  @NonNull
  public final TextView tvCommunityTagDesc;

  private RegisterCommunityTagListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull RadioButton rbCommunityTag,
      @NonNull TextView tvCommunityTag, @NonNull TextView tvCommunityTagDesc) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.rbCommunityTag = rbCommunityTag;
    this.tvCommunityTag = tvCommunityTag;
    this.tvCommunityTagDesc = tvCommunityTagDesc;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterCommunityTagListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterCommunityTagListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation with the parent's layout params. The row is added to parent below only on
    // request, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.register_community_tag_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterCommunityTagListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself carries this field's view, so no search is done for it. The cast throws
      // ClassCastException if the layout root is not a RelativeLayout.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;
      id = R.id.rbCommunityTag;
      // The search covers views below the root, which is why the root-level view was taken
      // directly above.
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

      return new RegisterCommunityTagListItemBinding((RelativeLayout) rootView, RelativeLayout1,
          rbCommunityTag, tvCommunityTag, tvCommunityTagDesc);
    }
    // id holds the last id tried, for example R.id.tvCommunityTagDesc when only the description is
    // missing, and it is turned into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

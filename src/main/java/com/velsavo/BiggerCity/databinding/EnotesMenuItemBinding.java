/*
 * Binds the enotes_menu_item layout, a RelativeLayout holding two text views looked up by the ids
 * enotemenuitem_count and enotemenuitem_label. inflate creates the tree and sends its root to
 * bind. bind searches for the count view first and then the label. It builds the binding only when
 * both are found and otherwise throws with the name of the first missing id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class EnotesMenuItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView enotemenuitemCount;

  @NonNull
  public final TextView enotemenuitemLabel;

  private EnotesMenuItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView enotemenuitemCount, @NonNull TextView enotemenuitemLabel) {
    this.rootView = rootView;
    this.enotemenuitemCount = enotemenuitemCount;
    this.enotemenuitemLabel = enotemenuitemLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnotesMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnotesMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout parameters from it without being attached; the
    // explicit addView then attaches it once when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.enotes_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnotesMenuItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.enotemenuitem_count;
      TextView enotemenuitemCount = ViewBindings.findChildViewById(rootView, id);
      if (enotemenuitemCount == null) {
        break missingId;
      }

      id = R.id.enotemenuitem_label;
      TextView enotemenuitemLabel = ViewBindings.findChildViewById(rootView, id);
      if (enotemenuitemLabel == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups succeed, so a wrong root type is reported
      // as ClassCastException rather than as a missing id.
      return new EnotesMenuItemBinding((RelativeLayout) rootView, enotemenuitemCount,
          enotemenuitemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the dialog_register_community_tag layout, which has a LinearLayout root, a required
 * ListView and an optional TextView. Both inflate overloads lead into bind, which builds the
 * binding from the inflated root. bind fails with a NullPointerException only when the list is
 * missing.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class DialogRegisterCommunityTagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvCommunityTag;

  /**
   * This field is Nullable because bind does not require the view; it is null when the inflated
   * layout has no textView1, so callers must check it before use.
   */
  @Nullable
  public final TextView textView1;

  private DialogRegisterCommunityTagBinding(@NonNull LinearLayout rootView,
      @NonNull ListView lvCommunityTag, @Nullable TextView textView1) {
    this.rootView = rootView;
    this.lvCommunityTag = lvCommunityTag;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRegisterCommunityTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRegisterCommunityTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the root is added to the parent below only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_register_community_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRegisterCommunityTagBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.lvCommunityTag;
      ListView lvCommunityTag = ViewBindings.findChildViewById(rootView, id);
      if (lvCommunityTag == null) {
        break missingId;
      }

      // No null check follows this lookup, so a missing textView1 never takes the error path; id
      // holds this value afterwards but is not read again.
      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);

      return new DialogRegisterCommunityTagBinding((LinearLayout) rootView, lvCommunityTag,
          textView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_terms_policies layout, whose root is itself the layoutTermsFrag view, to
 * typed fields. The inflate methods inflate the layout and pass the root to bind, which looks up
 * the single child centerView and throws if it is absent. The root is then cast and stored twice,
 * as rootView and as layoutTermsFrag.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

/**
 * A concrete binding of the fragment_terms_policies layout which contains:
 * <ul>
 *     <li>centerView</li>
 *     <li>layoutTermsFrag</li>
 * </ul>
 */
public final class FragmentTermsPoliciesBinding implements ViewBinding {
  /**
   * Holds the same object as layoutTermsFrag once bind has run.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View centerView;

  @NonNull
  public final RelativeLayout layoutTermsFrag;

  private FragmentTermsPoliciesBinding(@NonNull RelativeLayout rootView, @NonNull View centerView,
      @NonNull RelativeLayout layoutTermsFrag) {
    this.rootView = rootView;
    this.centerView = centerView;
    this.layoutTermsFrag = layoutTermsFrag;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTermsPoliciesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTermsPoliciesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_terms_policies, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTermsPoliciesBinding bind(@NonNull View rootView) {
    // Only centerView is looked up, because the child search never matches the root; with one
    // lookup the error is thrown right here instead of through a labeled block.
    int id = R.id.centerView;
    View centerView = ViewBindings.findChildViewById(rootView, id);
    if (centerView == null) {
      // Gives the full resource name, so the message ends in "id/centerView".
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root view itself is the layoutTermsFrag view.
    RelativeLayout layoutTermsFrag = (RelativeLayout) rootView;

    // A root that is not a RelativeLayout throws a ClassCastException on the cast above, before
    // this constructor call runs.
    return new FragmentTermsPoliciesBinding((RelativeLayout) rootView, centerView,
        layoutTermsFrag);
  }
}

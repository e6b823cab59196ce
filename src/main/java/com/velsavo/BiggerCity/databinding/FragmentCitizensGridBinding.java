/*
 * Binds a RelativeLayout whose single required child, citizensView, holds the citizens list
 * layout. That child is not kept as a plain view: bind hands it to
 * FragmentCitizensViewBinding.bind, so the grid binding exposes all of that layout's views through
 * one nested field.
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

public final class FragmentCitizensGridBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FragmentCitizensViewBinding citizensView;

  private FragmentCitizensGridBinding(@NonNull RelativeLayout rootView,
      @NonNull FragmentCitizensViewBinding citizensView) {
    this.rootView = rootView;
    this.citizensView = citizensView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCitizensGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCitizensGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_citizens_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCitizensGridBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.citizensView;
      View citizensView = ViewBindings.findChildViewById(rootView, id);
      if (citizensView == null) {
        break missingId;
      }
      // A view missing inside citizensView is reported by FragmentCitizensViewBinding.bind with
      // that inner id, for example tvFilterList, not with citizensView. That bind also casts
      // citizensView to RelativeLayout, so the child must be one.
      FragmentCitizensViewBinding binding_citizensView = FragmentCitizensViewBinding.bind(citizensView);

      return new FragmentCitizensGridBinding((RelativeLayout) rootView, binding_citizensView);
    }
    // Only citizensView can be named here, because it is the sole lookup in this method.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

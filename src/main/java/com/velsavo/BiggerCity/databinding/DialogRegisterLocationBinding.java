/*
 * Gives typed access to the dialog_register_location layout, a LinearLayout root containing the
 * lvLocation list. The inflate overloads build the view tree and pass it to bind, which also
 * accepts a view inflated elsewhere. bind throws if the list is absent.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class DialogRegisterLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvLocation;

  private DialogRegisterLocationBinding(@NonNull LinearLayout rootView,
      @NonNull ListView lvLocation) {
    this.rootView = rootView;
    this.lvLocation = lvLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRegisterLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRegisterLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added to the parent only when attachToParent is true; in
    // that case the parent must not be null.
    View root = inflater.inflate(R.layout.dialog_register_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRegisterLocationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // With only one required view, the error path can only ever report lvLocation.
      id = R.id.lvLocation;
      ListView lvLocation = ViewBindings.findChildViewById(rootView, id);
      if (lvLocation == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise a ClassCastException
      // is thrown.
      return new DialogRegisterLocationBinding((LinearLayout) rootView, lvLocation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Maps the dialog_search_recent layout onto a binding with a LinearLayout root and the lvRecent
 * list. Each inflate overload ends in bind, which finds the list by id beneath the root. bind
 * throws a NullPointerException naming the id if the list cannot be found.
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

public final class DialogSearchRecentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvRecent;

  private DialogSearchRecentBinding(@NonNull LinearLayout rootView, @NonNull ListView lvRecent) {
    this.rootView = rootView;
    this.lvRecent = lvRecent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSearchRecentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSearchRecentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching it and is added to the parent only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_search_recent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSearchRecentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // This is the only required view, so a failure here is the only way to reach the exception
      // below.
      id = R.id.lvRecent;
      ListView lvRecent = ViewBindings.findChildViewById(rootView, id);
      if (lvRecent == null) {
        break missingId;
      }

      return new DialogSearchRecentBinding((LinearLayout) rootView, lvRecent);
    }
    // The numeric id is turned into its resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a LinearLayout whose only required child is the ListView lvCitizens. inflate builds the
 * layout and passes its root to bind, which either returns the binding or throws naming the
 * missing id.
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

public final class FragmentCitizenSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvCitizens;

  private FragmentCitizenSearchBinding(@NonNull LinearLayout rootView,
      @NonNull ListView lvCitizens) {
    this.rootView = rootView;
    this.lvCitizens = lvCitizens;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCitizenSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCitizenSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below so the inflater returns the layout root; when
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_citizen_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCitizenSearchBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.lvCitizens;
      // The search covers descendants of the root, not the root itself, so the list must sit
      // somewhere below the LinearLayout.
      ListView lvCitizens = ViewBindings.findChildViewById(rootView, id);
      if (lvCitizens == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException here even though
      // the list was found.
      return new FragmentCitizenSearchBinding((LinearLayout) rootView, lvCitizens);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

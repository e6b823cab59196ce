/*
 * Binds the fragment_events_container layout, a ConstraintLayout root holding one required
 * FrameLayout, eventsFragHook; inflate builds the tree and calls bind, which returns a binding
 * when that child exists and otherwise throws a NullPointerException naming its id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentEventsContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout eventsFragHook;

  private FragmentEventsContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout eventsFragHook) {
    this.rootView = rootView;
    this.eventsFragHook = eventsFragHook;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the root itself is returned; when attachToParent is true
    // the root is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.fragment_events_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventsContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing required view can be reported.
    int id;
    missingId: {
      id = R.id.eventsFragHook;
      FrameLayout eventsFragHook = ViewBindings.findChildViewById(rootView, id);
      if (eventsFragHook == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout, or bind throws
      // ClassCastException.
      return new FragmentEventsContainerBinding((ConstraintLayout) rootView, eventsFragHook);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

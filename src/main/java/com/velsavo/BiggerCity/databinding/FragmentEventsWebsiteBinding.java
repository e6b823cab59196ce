/*
 * Turns the fragment_events_website layout into a typed holder. inflate builds the view tree and
 * passes its root to bind, which looks up the RelativeLayout under id layoutWebView and keeps it
 * beside the ConstraintLayout root. If that child is absent, bind throws a NullPointerException
 * naming the missing id instead of returning a holder with a null field.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentEventsWebsiteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout layoutWebView;

  private FragmentEventsWebsiteBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout layoutWebView) {
    this.rootView = rootView;
    this.layoutWebView = layoutWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsWebsiteBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and false, so the root gets no layout params from a parent and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsWebsiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so attaching happens only through addView below;
    // attachToParent true with a null parent fails at that call.
    View root = inflater.inflate(R.layout.fragment_events_website, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventsWebsiteBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layoutWebView;
      RelativeLayout layoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, not the missing-id error.
      return new FragmentEventsWebsiteBinding((ConstraintLayout) rootView, layoutWebView);
    }
    // Reached only through the break, so id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_events layout, exposing one required events container and two optional views,
 * a detail container and a LinearLayout. bind requires only eventsFragHook. The other two fields
 * are @Nullable and are stored as null when their ids are not in the inflated tree, so callers
 * must test them before use.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentEventsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the inflated tree has no events_detail_frag_hook child; bind never rejects that
   * case.
   */
  @Nullable
  public final FrameLayout eventsDetailFragHook;

  @NonNull
  public final FrameLayout eventsFragHook;

  @Nullable
  public final LinearLayout rootLayoutLarge;

  private FragmentEventsBinding(@NonNull ConstraintLayout rootView,
      @Nullable FrameLayout eventsDetailFragHook, @NonNull FrameLayout eventsFragHook,
      @Nullable LinearLayout rootLayoutLarge) {
    this.rootView = rootView;
    this.eventsDetailFragHook = eventsDetailFragHook;
    this.eventsFragHook = eventsFragHook;
    this.rootLayoutLarge = rootLayoutLarge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing required view can be reported.
    int id;
    missingId: {
      // The optional lookups overwrite id but never break, so the only id that can reach the error
      // path is R.id.eventsFragHook.
      id = R.id.events_detail_frag_hook;
      FrameLayout eventsDetailFragHook = ViewBindings.findChildViewById(rootView, id);

      id = R.id.eventsFragHook;
      FrameLayout eventsFragHook = ViewBindings.findChildViewById(rootView, id);
      if (eventsFragHook == null) {
        break missingId;
      }

      id = R.id.root_layout_large;
      // No check follows: a missing root_layout_large gives a null field instead of an exception.
      LinearLayout rootLayoutLarge = ViewBindings.findChildViewById(rootView, id);

      return new FragmentEventsBinding((ConstraintLayout) rootView, eventsDetailFragHook,
          eventsFragHook, rootLayoutLarge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Connects the fragment_send_location layout, whose root is a LinearLayout, to typed fields for a
 * send button and three container views. inflate builds the tree and passes its root to bind. bind
 * finds each child by id and builds the binding, or throws a NullPointerException naming the first
 * child it cannot find.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentSendLocationBinding implements ViewBinding {
  /**
   * Unlike the other bound views, the root is not exposed as a public field; getRoot is the only
   * way to reach it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSendCurrent;

  @NonNull
  public final RelativeLayout layoutMap;

  @NonNull
  public final ConstraintLayout layoutSentBtn;

  @NonNull
  public final FrameLayout mapFrame;

  private FragmentSendLocationBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnSendCurrent, @NonNull RelativeLayout layoutMap,
      @NonNull ConstraintLayout layoutSentBtn, @NonNull FrameLayout mapFrame) {
    this.rootView = rootView;
    this.btnSendCurrent = btnSendCurrent;
    this.layoutMap = layoutMap;
    this.layoutSentBtn = layoutSentBtn;
    this.mapFrame = mapFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSendLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSendLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to get layout params; the flag below handles attaching and
    // needs a non-null parent when it is true.
    View root = inflater.inflate(R.layout.fragment_send_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSendLocationBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnSendCurrent;
      // Each lookup overwrites id before searching, so the id held after a break is the one that
      // failed.
      Button btnSendCurrent = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCurrent == null) {
        break missingId;
      }

      id = R.id.layoutMap;
      RelativeLayout layoutMap = ViewBindings.findChildViewById(rootView, id);
      if (layoutMap == null) {
        break missingId;
      }

      id = R.id.layoutSentBtn;
      ConstraintLayout layoutSentBtn = ViewBindings.findChildViewById(rootView, id);
      if (layoutSentBtn == null) {
        break missingId;
      }

      id = R.id.mapFrame;
      FrameLayout mapFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapFrame == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if bind is given a root of another
      // type.
      return new FragmentSendLocationBinding((LinearLayout) rootView, btnSendCurrent, layoutMap,
          layoutSentBtn, mapFrame);
    }
    // For example, an absent mapFrame gives a message ending in a name of the form
    // package:id/mapFrame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

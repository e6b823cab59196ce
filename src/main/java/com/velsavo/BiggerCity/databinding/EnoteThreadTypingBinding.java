/*
 * Binds the enote_thread_typing layout, whose ConstraintLayout root contains an inner
 * RelativeLayout and a TypingIndicatorView from the com.udevel.widgetlab library. inflate builds
 * the tree and passes the root to bind. bind finds both children by id and returns a binding only
 * when both exist; otherwise it throws, naming the first one missing.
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
import com.udevel.widgetlab.TypingIndicatorView;

public final class EnoteThreadTypingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root is not exposed as a field of its own; only getRoot returns it.
   */
  @NonNull
  public final RelativeLayout layoutMessageReceived;

  @NonNull
  public final TypingIndicatorView viewTyping;

  private EnoteThreadTypingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout layoutMessageReceived, @NonNull TypingIndicatorView viewTyping) {
    this.rootView = rootView;
    this.layoutMessageReceived = layoutMessageReceived;
    this.viewTyping = viewTyping;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnoteThreadTypingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnoteThreadTypingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below so it happens once; attachToParent true requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.enote_thread_typing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnoteThreadTypingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.layoutMessageReceived;
      RelativeLayout layoutMessageReceived = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageReceived == null) {
        break missingId;
      }

      id = R.id.viewTyping;
      TypingIndicatorView viewTyping = ViewBindings.findChildViewById(rootView, id);
      if (viewTyping == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes after both lookups, so a root of another type passes the
      // id checks and then throws ClassCastException.
      return new EnoteThreadTypingBinding((ConstraintLayout) rootView, layoutMessageReceived,
          viewTyping);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

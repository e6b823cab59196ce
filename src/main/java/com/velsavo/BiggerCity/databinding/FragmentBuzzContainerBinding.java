/*
 * Binds the fragment_buzz_container layout: a ConstraintLayout root with one required FrameLayout
 * child, exposed as buzzFragHook. inflate builds the tree and passes it to bind. bind returns the
 * binding, or throws naming the child's id if it is absent.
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

public final class FragmentBuzzContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout buzzFragHook;

  private FragmentBuzzContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout buzzFragHook) {
    this.rootView = rootView;
    this.buzzFragHook = buzzFragHook;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuzzContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuzzContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done manually below rather than by the inflater, so attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_buzz_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuzzContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buzzFragHook;
      // The result is cast to FrameLayout on assignment. A view with this id of another class
      // raises ClassCastException instead of the missing-id error.
      FrameLayout buzzFragHook = ViewBindings.findChildViewById(rootView, id);
      if (buzzFragHook == null) {
        break missingId;
      }

      return new FragmentBuzzContainerBinding((ConstraintLayout) rootView, buzzFragHook);
    }
    // id can only be R.id.buzzFragHook here, since it is the sole lookup, so the message always
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

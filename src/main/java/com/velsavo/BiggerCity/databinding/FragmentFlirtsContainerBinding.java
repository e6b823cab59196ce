/*
 * Binds the fragment_flirts_container layout, whose RelativeLayout root carries a FrameLayout
 * under id flirtsFragHook and a TextView under id tvFlirtsDisabled. inflate builds the tree and
 * passes the root to bind, which looks both up in that order and either returns the holder or
 * throws a NullPointerException naming the first missing id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentFlirtsContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout flirtsFragHook;

  @NonNull
  public final TextView tvFlirtsDisabled;

  private FragmentFlirtsContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout flirtsFragHook, @NonNull TextView tvFlirtsDisabled) {
    this.rootView = rootView;
    this.flirtsFragHook = flirtsFragHook;
    this.tvFlirtsDisabled = tvFlirtsDisabled;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFlirtsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlirtsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; when true, the root is added here instead,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_flirts_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlirtsContainerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // If this lookup fails, tvFlirtsDisabled is never searched, so the message names
      // flirtsFragHook even when both are absent.
      id = R.id.flirtsFragHook;
      FrameLayout flirtsFragHook = ViewBindings.findChildViewById(rootView, id);
      if (flirtsFragHook == null) {
        break missingId;
      }

      id = R.id.tvFlirtsDisabled;
      TextView tvFlirtsDisabled = ViewBindings.findChildViewById(rootView, id);
      if (tvFlirtsDisabled == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other type throws ClassCastException.
      return new FragmentFlirtsContainerBinding((RelativeLayout) rootView, flirtsFragHook,
          tvFlirtsDisabled);
    }
    // id still holds the failed lookup's value, since every break comes right after id is set and
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

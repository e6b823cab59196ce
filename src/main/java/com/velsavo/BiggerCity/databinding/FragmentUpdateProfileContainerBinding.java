/*
 * Binds the fragment_update_profile_container layout, whose RelativeLayout root holds one required
 * FrameLayout reference. The inflate overloads inflate the layout and hand its root to bind, which
 * looks up that one view and either builds the object or throws naming the missing id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentUpdateProfileContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only child reference, non-null in any built instance because bind throws when it is
   * absent.
   */
  @NonNull
  public final FrameLayout updateProfileFragHook;

  private FragmentUpdateProfileContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout updateProfileFragHook) {
    this.rootView = rootView;
    this.updateProfileFragHook = updateProfileFragHook;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateProfileContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateProfileContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, with layout params from a
    // non-null parent; a true attachToParent then needs that parent non-null for addView.
    View root = inflater.inflate(R.layout.fragment_update_profile_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateProfileContainerBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.updateProfileFragHook;
      FrameLayout updateProfileFragHook = ViewBindings.findChildViewById(rootView, id);
      if (updateProfileFragHook == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new FragmentUpdateProfileContainerBinding((RelativeLayout) rootView,
          updateProfileFragHook);
    }
    // Only reached after the single lookup returned null, so id names updateProfileFragHook.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the video chat layout, whose root is a FrameLayout with one required RelativeLayout
 * container beneath it. Both inflate overloads build the view tree and hand its root to bind. bind
 * uses the root itself as layout and looks up the container by id. It either returns a complete
 * instance or throws with the name of the missing id.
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

public final class FragmentVideoChatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final RelativeLayout videoContainer;

  private FragmentVideoChatBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout layout,
      @NonNull RelativeLayout videoContainer) {
    this.rootView = rootView;
    this.layout = layout;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; with attachToParent true, parent must not be
    // null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_video_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoChatBinding bind(@NonNull View rootView) {
    // The root is cast rather than looked up, so layout and getRoot() are the same object; a root
    // of another type throws ClassCastException here.
    FrameLayout layout = (FrameLayout) rootView;

    // With a single lookup, the error is raised right where the check fails, rather than by
    // breaking out of a labeled block.
    int id = R.id.videoContainer;
    RelativeLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
    if (videoContainer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Only reached once the container has been found, so every field of the new instance is
    // non-null.
    return new FragmentVideoChatBinding((FrameLayout) rootView, layout, videoContainer);
  }
}

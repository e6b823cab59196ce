/*
 * Wraps the video layout, whose root is a RelativeLayout holding a media3 PlayerView and a
 * FrameLayout. Both inflate overloads build the view tree and pass its root to bind. bind uses the
 * root itself as layoutMain, then looks up the player view and the frame by id. It returns an
 * instance only when both are found; otherwise it throws with the name of the first missing id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final FrameLayout videoFrame;

  /**
   * Private, so bind is the only way to create an instance, and the arguments have already passed
   * its null checks.
   */
  private FragmentVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutMain, @NonNull PlayerView playerView,
      @NonNull FrameLayout videoFrame) {
    this.rootView = rootView;
    this.layoutMain = layoutMain;
    this.playerView = playerView;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is done by the check below and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast and used directly rather than looked up, so layoutMain and getRoot() are
      // the same object; a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout layoutMain = (RelativeLayout) rootView;

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.videoFrame;
      FrameLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      return new FragmentVideoBinding((RelativeLayout) rootView, layoutMain, playerView,
          videoFrame);
    }
    // Reached only through a break. id still holds the id of the lookup that failed, and it is
    // turned into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

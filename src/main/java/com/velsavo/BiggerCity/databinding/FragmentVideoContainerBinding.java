/*
 * Holds the views of the fragment_video_container layout: a root RelativeLayout, which is
 * available through getRoot and also as layoutMain, and one required FrameLayout child,
 * videoFragHook. inflate builds the view tree from that layout and passes it to bind. bind can
 * also be called on a tree built elsewhere, and it throws if the child is absent.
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

public final class FragmentVideoContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final FrameLayout videoFragHook;

  private FragmentVideoContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutMain, @NonNull FrameLayout videoFragHook) {
    this.rootView = rootView;
    this.layoutMain = layoutMain;
    this.videoFragHook = videoFragHook;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root here. A given parent only supplies layout params for
    // it, and any attaching is done in the next step.
    View root = inflater.inflate(R.layout.fragment_video_container, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoContainerBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // layoutMain needs no lookup because it is rootView itself. This cast throws
      // ClassCastException for a root of any other type.
      RelativeLayout layoutMain = (RelativeLayout) rootView;

      id = R.id.videoFragHook;
      FrameLayout videoFragHook = ViewBindings.findChildViewById(rootView, id);
      if (videoFragHook == null) {
        break missingId;
      }

      return new FragmentVideoContainerBinding((RelativeLayout) rootView, layoutMain,
          videoFragHook);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

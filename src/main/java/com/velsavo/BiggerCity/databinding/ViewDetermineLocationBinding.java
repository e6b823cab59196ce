/*
 * Binds the view_determine_location layout, a RelativeLayout root holding a ProgressBar and a
 * TextView. bind looks up progressBar1 and then textView1, and throws naming the first one absent.
 * RelativeLayout1 is not looked up; it is the root itself, so it and getRoot return the same view.
 * Instances are created only through inflate or bind, because the constructor is private.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class ViewDetermineLocationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same view as rootView, exposed as a public field, while rootView is reached through getRoot.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final TextView textView1;

  private ViewDetermineLocationBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull ProgressBar progressBar1,
      @NonNull TextView textView1) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.progressBar1 = progressBar1;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDetermineLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDetermineLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. A non-null parent only shapes layout params, unless
    // attachToParent requests addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.view_determine_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDetermineLocationBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be named in the exception.
    int id;
    missingId: {
      // This cast runs before id is assigned, so a root of the wrong type ends in
      // ClassCastException, never in the missing-view message.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      return new ViewDetermineLocationBinding((RelativeLayout) rootView, RelativeLayout1,
          progressBar1, textView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the view_actionbar_title_username layout: a LinearLayout root with a TextView
 * tvUsernameTitle and a plain View vOnlineStatus. bind resolves both children in that order and
 * either returns the binding or throws, naming the first absent one. inflate only loads the layout
 * and delegates to bind.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class ViewActionbarTitleUsernameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvUsernameTitle;

  /**
   * Held as a plain View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View vOnlineStatus;

  private ViewActionbarTitleUsernameBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvUsernameTitle, @NonNull View vOnlineStatus) {
    this.rootView = rootView;
    this.tvUsernameTitle = tvUsernameTitle;
    this.vOnlineStatus = vOnlineStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewActionbarTitleUsernameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewActionbarTitleUsernameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the layout's own. When parent is given,
    // it supplies layout params and receives the view only if attachToParent is true; in that case
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_actionbar_title_username, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewActionbarTitleUsernameBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      id = R.id.vOnlineStatus;
      View vOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (vOnlineStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ViewActionbarTitleUsernameBinding((LinearLayout) rootView, tvUsernameTitle,
          vOnlineStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the view_no_search_results layout: a RelativeLayout root with two ImageViews, two
 * TextViews and a plain View viewDummy. inflate loads the layout and defers to bind, which
 * resolves the five children in field order and throws naming the first one absent. No field here
 * aliases the root, so the root is reached only through getRoot.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class ViewNoSearchResultsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivComingSoon;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvInfo;

  /**
   * Typed as a plain View, so no widget methods are available without a cast.
   */
  @NonNull
  public final View viewDummy;

  private ViewNoSearchResultsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivComingSoon, @NonNull ImageView ivIcon, @NonNull TextView tvHeader,
      @NonNull TextView tvInfo, @NonNull View viewDummy) {
    this.rootView = rootView;
    this.ivComingSoon = ivComingSoon;
    this.ivIcon = ivIcon;
    this.tvHeader = tvHeader;
    this.tvInfo = tvInfo;
    this.viewDummy = viewDummy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNoSearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNoSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached. parent only supplies layout params unless attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.view_no_search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNoSearchResultsBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ivComingSoon;
      ImageView ivComingSoon = ViewBindings.findChildViewById(rootView, id);
      if (ivComingSoon == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.viewDummy;
      View viewDummy = ViewBindings.findChildViewById(rootView, id);
      if (viewDummy == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout root is not a RelativeLayout.
      return new ViewNoSearchResultsBinding((RelativeLayout) rootView, ivComingSoon, ivIcon,
          tvHeader, tvInfo, viewDummy);
    }
    // The lookups run in the order ivComingSoon, ivIcon, tvHeader, tvInfo, viewDummy, and the
    // reported id is the earliest one absent. For example, if ivIcon and tvInfo are both missing,
    // only ivIcon is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

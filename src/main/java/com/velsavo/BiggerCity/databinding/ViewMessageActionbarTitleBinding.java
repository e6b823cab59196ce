/*
 * Binds the view_message_actionbar_title layout: a RelativeLayout root holding an ImageView, a
 * RoundedNetworkImageView, and two TextViews, tvAgeIdentAs and tvUsernameTitle. inflate loads the
 * layout and passes its root to bind. bind resolves ivOnlineStatus, ivProfilePic, tvAgeIdentAs and
 * tvUsernameTitle in that order, failing on the first one absent. layoutMessageHeader is not
 * looked up; it is the root itself and equals getRoot. Every public field is non-null once a
 * binding exists.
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
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;

public final class ViewMessageActionbarTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivOnlineStatus;

  @NonNull
  public final RoundedNetworkImageView ivProfilePic;

  @NonNull
  public final RelativeLayout layoutMessageHeader;

  @NonNull
  public final TextView tvAgeIdentAs;

  @NonNull
  public final TextView tvUsernameTitle;

  private ViewMessageActionbarTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivOnlineStatus, @NonNull RoundedNetworkImageView ivProfilePic,
      @NonNull RelativeLayout layoutMessageHeader, @NonNull TextView tvAgeIdentAs,
      @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivProfilePic = ivProfilePic;
    this.layoutMessageHeader = layoutMessageHeader;
    this.tvAgeIdentAs = tvAgeIdentAs;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMessageActionbarTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMessageActionbarTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root. If attachToParent is true
    // while parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.view_message_actionbar_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMessageActionbarTitleBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ivOnlineStatus;
      ImageView ivOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineStatus == null) {
        break missingId;
      }

      id = R.id.ivProfilePic;
      RoundedNetworkImageView ivProfilePic = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePic == null) {
        break missingId;
      }

      // A cast of the root, not a lookup. A root that is not a RelativeLayout throws
      // ClassCastException, and id still holds R.id.ivProfilePic.
      RelativeLayout layoutMessageHeader = (RelativeLayout) rootView;

      id = R.id.tvAgeIdentAs;
      TextView tvAgeIdentAs = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeIdentAs == null) {
        break missingId;
      }

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      return new ViewMessageActionbarTitleBinding((RelativeLayout) rootView, ivOnlineStatus,
          ivProfilePic, layoutMessageHeader, tvAgeIdentAs, tvUsernameTitle);
    }
    // For example, with tvAgeIdentAs missing, the block exits there and tvUsernameTitle is never
    // looked up. The message names tvAgeIdentAs even if tvUsernameTitle is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one enote_list_item row into nine view fields: status and online images, a
 * RoundedNetworkImageView profile photo, date, subject and username texts, and a
 * TypingIndicatorView. The inflate overloads inflate the row detached, optionally add it to the
 * parent, and pass the root to bind. bind looks up seven children by id in declaration order and
 * takes layoutEnote from the root itself. It returns only when every lookup succeeds and otherwise
 * throws with the first missing id.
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
import com.udevel.widgetlab.TypingIndicatorView;

public final class EnoteListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivEnoteStatus;

  @NonNull
  public final ImageView ivOnlineStatus;

  @NonNull
  public final RoundedNetworkImageView ivProfilePhoto;

  /**
   * This field and getRoot return the same RelativeLayout object, so changes through either one
   * affect the whole row.
   */
  @NonNull
  public final RelativeLayout layoutEnote;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final TextView tvUsernameTitle;

  @NonNull
  public final TypingIndicatorView viewTyping;

  private EnoteListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivEnoteStatus,
      @NonNull ImageView ivOnlineStatus, @NonNull RoundedNetworkImageView ivProfilePhoto,
      @NonNull RelativeLayout layoutEnote, @NonNull TextView tvDate, @NonNull TextView tvSubject,
      @NonNull TextView tvUsernameTitle, @NonNull TypingIndicatorView viewTyping) {
    this.rootView = rootView;
    this.ivEnoteStatus = ivEnoteStatus;
    this.ivOnlineStatus = ivOnlineStatus;
    this.ivProfilePhoto = ivProfilePhoto;
    this.layoutEnote = layoutEnote;
    this.tvDate = tvDate;
    this.tvSubject = tvSubject;
    this.tvUsernameTitle = tvUsernameTitle;
    this.viewTyping = viewTyping;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnoteListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnoteListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached; it is attached below only when attachToParent is true, so a
    // true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.enote_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnoteListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The order of these checks sets which id is reported; for example, if ivProfilePhoto and
    // tvDate are both missing, the error names ivProfilePhoto, and later lookups never run.
    missingId: {
      id = R.id.ivEnoteStatus;
      ImageView ivEnoteStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivEnoteStatus == null) {
        break missingId;
      }

      id = R.id.ivOnlineStatus;
      ImageView ivOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineStatus == null) {
        break missingId;
      }

      id = R.id.ivProfilePhoto;
      RoundedNetworkImageView ivProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePhoto == null) {
        break missingId;
      }

      // The root view itself is the enote layout.
      RelativeLayout layoutEnote = (RelativeLayout) rootView;

      // layoutEnote is taken without a lookup because findChildViewById searches only below the
      // root, so the root's own id would not be found that way.
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvSubject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      id = R.id.viewTyping;
      // The layout must declare the TypingIndicatorView class for viewTyping, or the lookup's cast
      // to this type fails.
      TypingIndicatorView viewTyping = ViewBindings.findChildViewById(rootView, id);
      if (viewTyping == null) {
        break missingId;
      }

      // The root is cast a second time here; both casts require the root element of
      // enote_list_item to be a RelativeLayout.
      return new EnoteListItemBinding((RelativeLayout) rootView, ivEnoteStatus, ivOnlineStatus,
          ivProfilePhoto, layoutEnote, tvDate, tvSubject, tvUsernameTitle, viewTyping);
    }
    // getResourceName turns the id from the failed lookup into its package:id/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

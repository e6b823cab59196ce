/*
 * Binds the activity_main layout, exposing its root RelativeLayout and seven named views inside it
 * for direct field access. inflate builds the view tree and hands it to bind, which looks up each
 * required child in a fixed order and either returns a fully populated holder or throws, naming
 * the first view it could not find. Every field is final and set once in the private constructor,
 * so a binding never holds a partial set of views.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundedNetworkImageView ivNotificationIndexPhoto;

  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final RelativeLayout layoutNotification;

  @NonNull
  public final FrameLayout mainFragHook;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvFlirt;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvNotificationUser;

  /**
   * Only bind calls this, and only after every view has been found, so no argument reaches here as
   * null.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RoundedNetworkImageView ivNotificationIndexPhoto,
      @NonNull RelativeLayout layoutMain, @NonNull RelativeLayout layoutNotification,
      @NonNull FrameLayout mainFragHook, @NonNull Toolbar toolbar, @NonNull TextView tvFlirt,
      @NonNull TextView tvMessage, @NonNull TextView tvNotificationUser) {
    this.rootView = rootView;
    this.ivNotificationIndexPhoto = ivNotificationIndexPhoto;
    this.layoutMain = layoutMain;
    this.layoutNotification = layoutNotification;
    this.mainFragHook = mainFragHook;
    this.toolbar = toolbar;
    this.tvFlirt = tvFlirt;
    this.tvMessage = tvMessage;
    this.tvNotificationUser = tvNotificationUser;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params here; attaching happens below, so
    // attachToParent true needs a non-null parent, while the one-argument overload passes null and
    // false.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup that returns null stores that view's id and breaks out of this block, so only
    // the first missing view in this order is reported; for example, if toolbar is absent, the
    // text views after it are never searched.
    missingId: {
      RoundedNetworkImageView ivNotificationIndexPhoto = ViewBindings.findChildViewById(rootView, R.id.ivNotificationIndexPhoto);
      if (ivNotificationIndexPhoto == null) {
        id = R.id.ivNotificationIndexPhoto;
        break missingId;
      }

      // layoutMain is the root view itself, so it is taken by cast rather than a child lookup and
      // is the same object as rootView; a root that is not a RelativeLayout fails here with a
      // ClassCastException.
      RelativeLayout layoutMain = (RelativeLayout) rootView;

      RelativeLayout layoutNotification = ViewBindings.findChildViewById(rootView, R.id.layoutNotification);
      if (layoutNotification == null) {
        id = R.id.layoutNotification;
        break missingId;
      }

      FrameLayout mainFragHook = ViewBindings.findChildViewById(rootView, R.id.mainFragHook);
      if (mainFragHook == null) {
        id = R.id.mainFragHook;
        break missingId;
      }

      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }

      TextView tvFlirt = ViewBindings.findChildViewById(rootView, R.id.tvFlirt);
      if (tvFlirt == null) {
        id = R.id.tvFlirt;
        break missingId;
      }

      TextView tvMessage = ViewBindings.findChildViewById(rootView, R.id.tvMessage);
      if (tvMessage == null) {
        id = R.id.tvMessage;
        break missingId;
      }

      TextView tvNotificationUser = ViewBindings.findChildViewById(rootView, R.id.tvNotificationUser);
      if (tvNotificationUser == null) {
        id = R.id.tvNotificationUser;
        break missingId;
      }

      return new ActivityMainBinding((RelativeLayout) rootView, ivNotificationIndexPhoto,
          layoutMain, layoutNotification, mainFragHook, toolbar, tvFlirt, tvMessage,
          tvNotificationUser);
    }
    // getResourceName turns the stored id into its full package:id/name form, so the message says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

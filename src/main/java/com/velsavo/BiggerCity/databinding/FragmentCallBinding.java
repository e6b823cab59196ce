/*
 * Gives typed access to the views of the call screen layout, so callers can use them without
 * looking each one up by id. The inflate overloads build the layout, attach it to a parent only if
 * asked, and then pass the root to bind. bind looks up each required child in a fixed order and
 * either returns an instance with every field set or throws, naming the first id it could not
 * find. Fields are final and set once in the private constructor, so a binding always points at
 * the views of the tree it was bound from.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;

public final class FragmentCallBinding implements ViewBinding {
  /**
   * The same view that bind received, cast to RelativeLayout; getRoot returns it as is.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivCamSwitch;

  @NonNull
  public final ImageView ivHangup;

  @NonNull
  public final RoundedNetworkImageView ivIndexPhoto;

  @NonNull
  public final ImageView ivSpinner;

  @NonNull
  public final ImageView ivVideoCallAudio;

  @NonNull
  public final ImageView ivVideoToggle;

  @NonNull
  public final ImageView ivVoiceToggle;

  @NonNull
  public final RelativeLayout layoutBottomButtons;

  /**
   * Not looked up by id: bind sets it to the root view itself, so this field and rootView always
   * refer to the same object.
   */
  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final RelativeLayout layoutTopButtons;

  @NonNull
  public final TextView tvPaused;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final FrameLayout videoChatFrag;

  @NonNull
  public final View viewBlur;

  /**
   * Private, so bind is the only way to create an instance, and it calls this only after every
   * lookup has succeeded.
   */
  private FragmentCallBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBackground,
      @NonNull ImageView ivCamSwitch, @NonNull ImageView ivHangup,
      @NonNull RoundedNetworkImageView ivIndexPhoto, @NonNull ImageView ivSpinner,
      @NonNull ImageView ivVideoCallAudio, @NonNull ImageView ivVideoToggle,
      @NonNull ImageView ivVoiceToggle, @NonNull RelativeLayout layoutBottomButtons,
      @NonNull RelativeLayout layoutMain, @NonNull RelativeLayout layoutTopButtons,
      @NonNull TextView tvPaused, @NonNull TextView tvUsername, @NonNull FrameLayout videoChatFrag,
      @NonNull View viewBlur) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.ivCamSwitch = ivCamSwitch;
    this.ivHangup = ivHangup;
    this.ivIndexPhoto = ivIndexPhoto;
    this.ivSpinner = ivSpinner;
    this.ivVideoCallAudio = ivVideoCallAudio;
    this.ivVideoToggle = ivVideoToggle;
    this.ivVoiceToggle = ivVoiceToggle;
    this.layoutBottomButtons = layoutBottomButtons;
    this.layoutMain = layoutMain;
    this.layoutTopButtons = layoutTopButtons;
    this.tvPaused = tvPaused;
    this.tvUsername = tvUsername;
    this.videoChatFrag = videoChatFrag;
    this.viewBlur = viewBlur;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for, so the root's own
    // layout attributes are dropped; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach: with attach set it would return the parent rather
    // than the layout root, and bind needs the root. The parent is still passed so the root's
    // layout attributes become params for that parent type.
    View root = inflater.inflate(R.layout.fragment_call, parent, false);
    // Passing true with a null parent throws a NullPointerException here, so a parent is required
    // whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    // Each lookup sets id before searching, so at any break id holds the id of the view that was
    // missing, and views checked earlier are not reported.
    missingId: {
      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.ivCamSwitch;
      ImageView ivCamSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivCamSwitch == null) {
        break missingId;
      }

      id = R.id.ivHangup;
      ImageView ivHangup = ViewBindings.findChildViewById(rootView, id);
      if (ivHangup == null) {
        break missingId;
      }

      id = R.id.ivIndexPhoto;
      RoundedNetworkImageView ivIndexPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivIndexPhoto == null) {
        break missingId;
      }

      id = R.id.ivSpinner;
      ImageView ivSpinner = ViewBindings.findChildViewById(rootView, id);
      if (ivSpinner == null) {
        break missingId;
      }

      id = R.id.ivVideoCallAudio;
      ImageView ivVideoCallAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoCallAudio == null) {
        break missingId;
      }

      id = R.id.ivVideoToggle;
      ImageView ivVideoToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoToggle == null) {
        break missingId;
      }

      id = R.id.ivVoiceToggle;
      ImageView ivVoiceToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceToggle == null) {
        break missingId;
      }

      id = R.id.layoutBottomButtons;
      RelativeLayout layoutBottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomButtons == null) {
        break missingId;
      }

      // No lookup and no id change here. A root that is not a RelativeLayout throws
      // ClassCastException at this cast instead of the missing-view error.
      RelativeLayout layoutMain = (RelativeLayout) rootView;

      id = R.id.layoutTopButtons;
      RelativeLayout layoutTopButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopButtons == null) {
        break missingId;
      }

      id = R.id.tvPaused;
      TextView tvPaused = ViewBindings.findChildViewById(rootView, id);
      if (tvPaused == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.videoChatFrag;
      FrameLayout videoChatFrag = ViewBindings.findChildViewById(rootView, id);
      if (videoChatFrag == null) {
        break missingId;
      }

      id = R.id.viewBlur;
      View viewBlur = ViewBindings.findChildViewById(rootView, id);
      if (viewBlur == null) {
        break missingId;
      }

      // Reached only if none of the fourteen lookups above broke out.
      return new FragmentCallBinding((RelativeLayout) rootView, ivBackground, ivCamSwitch,
          ivHangup, ivIndexPhoto, ivSpinner, ivVideoCallAudio, ivVideoToggle, ivVoiceToggle,
          layoutBottomButtons, layoutMain, layoutTopButtons, tvPaused, tvUsername, videoChatFrag,
          viewBlur);
    }
    // Example: if ivHangup is absent, ivBackground and ivCamSwitch are found and the break leaves
    // id at R.id.ivHangup. The message then ends with that id's full resource name, of the form
    // package:id/ivHangup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the e-note group-settings layout, keeping references to its close icon, leave button, mute
 * switch, header, progress bar, title row and scroll area so callers can update them directly.
 * inflate builds R.layout.fragment_enote_group_settings and forwards the root to bind. bind finds
 * seven children by id and throws an exception naming the first one absent.
 * layoutEnoteGroupSettings is not searched for; it is the root itself, so it and getRoot return
 * the same object.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velsavo.BiggerCity.R;

/**
* View binding for fragment_enote_group_settings.xml.
*/
public final class FragmentEnoteGroupSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLeave;

  @NonNull
  public final ImageView ivClose;

  /**
   * The same object as rootView; bind fills both from the one root view it is given.
   */
  @NonNull
  public final ConstraintLayout layoutEnoteGroupSettings;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final NestedScrollView svGroupSettings;

  @NonNull
  public final SwitchMaterial swMuteChat;

  @NonNull
  public final TextView tvHeader;

  private FragmentEnoteGroupSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnLeave, @NonNull ImageView ivClose,
      @NonNull ConstraintLayout layoutEnoteGroupSettings,
      @NonNull ConstraintLayout layoutTitle, @NonNull ProgressBar pbLoading,
      @NonNull NestedScrollView svGroupSettings, @NonNull SwitchMaterial swMuteChat,
      @NonNull TextView tvHeader) {
    this.rootView = rootView;
    this.btnLeave = btnLeave;
    this.ivClose = ivClose;
    this.layoutEnoteGroupSettings = layoutEnoteGroupSettings;
    this.layoutTitle = layoutTitle;
    this.pbLoading = pbLoading;
    this.svGroupSettings = svGroupSettings;
    this.swMuteChat = swMuteChat;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnoteGroupSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container LayoutParams and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnoteGroupSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build LayoutParams; attaching happens explicitly below, so bind
    // gets the layout's root and not parent.
    View root = inflater.inflate(R.layout.fragment_enote_group_settings, parent, false);
    // A true attachToParent needs a non-null parent, or addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the seven child ids in the order written. The first one missing stops the search and is
   * the only one named in the exception.
   */
  @NonNull
  public static FragmentEnoteGroupSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.btnLeave;
      Button btnLeave = ViewBindings.findChildViewById(rootView, id);
      if (btnLeave == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById searches only beneath
      // rootView and would not match the root's own id. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      ConstraintLayout layoutEnoteGroupSettings = (ConstraintLayout) rootView;

      id = R.id.layoutTitle;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.svGroupSettings;
      NestedScrollView svGroupSettings = ViewBindings.findChildViewById(rootView, id);
      if (svGroupSettings == null) {
        break missingId;
      }

      id = R.id.swMuteChat;
      SwitchMaterial swMuteChat = ViewBindings.findChildViewById(rootView, id);
      if (swMuteChat == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded. rootView is passed twice, once as the root
      // and once as layoutEnoteGroupSettings.
      return new FragmentEnoteGroupSettingsBinding((ConstraintLayout) rootView, btnLeave, ivClose,
          layoutEnoteGroupSettings, layoutTitle, pbLoading, svGroupSettings, swMuteChat, tvHeader);
    }
    // Reached only through a break. For example, a missing tvHeader gives a message ending in
    // "id/tvHeader".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the dialog_talk layout, a RelativeLayout root holding a RoundedNetworkImageView photo and
 * three text views, into final public fields. The inflate overloads inflate the layout detached,
 * optionally attach it to the parent, and then call bind. bind looks up ivIndexPhoto,
 * tvDisclosure, tvTitle and tvUsernameTitle in that order, each by id beneath the root. It builds
 * the binding only when all four are found and otherwise throws with the first missing id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;

public final class DialogTalkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field has the custom image view type, so the layout must declare that class for this id; a
   * plain ImageView there would fail the lookup's cast.
   */
  @NonNull
  public final RoundedNetworkImageView ivIndexPhoto;

  @NonNull
  public final TextView tvDisclosure;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUsernameTitle;

  private DialogTalkBinding(@NonNull RelativeLayout rootView,
      @NonNull RoundedNetworkImageView ivIndexPhoto, @NonNull TextView tvDisclosure,
      @NonNull TextView tvTitle, @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.ivIndexPhoto = ivIndexPhoto;
    this.tvDisclosure = tvDisclosure;
    this.tvTitle = tvTitle;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTalkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the layout can use its layout params; attaching is done below
    // when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_talk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTalkBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each failed lookup breaks out of this block with id still set to that view, so the code
    // below can report it; for example, a missing tvTitle stops the checks before tvUsernameTitle
    // is looked up.
    missingId: {
      id = R.id.ivIndexPhoto;
      RoundedNetworkImageView ivIndexPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivIndexPhoto == null) {
        break missingId;
      }

      id = R.id.tvDisclosure;
      TextView tvDisclosure = ViewBindings.findChildViewById(rootView, id);
      if (tvDisclosure == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvUsernameTitle;
      TextView tvUsernameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      return new DialogTalkBinding((RelativeLayout) rootView, ivIndexPhoto, tvDisclosure, tvTitle,
          tvUsernameTitle);
    }
    // The numeric id becomes a resource name here so the exception message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the fragment_settings_email layout to typed fields, so callers reach the
 * email row without repeated lookups. Callers either inflate the layout with one of the inflate
 * methods or pass an already inflated root to bind. Both paths end in bind, which looks up each
 * required child by id and throws if any is absent. The private constructor is reached only from
 * bind, so an instance always holds four non-null children taken from one root.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

/**
 * A concrete binding of the fragment_settings_email layout which contains:
 * <ul>
 *     <li>etEmail</li>
 *     <li>ivEmailValid</li>
 *     <li>layoutEmail</li>
 *     <li>tvEmail</li>
 * </ul>
 */
public final class FragmentSettingsEmailBinding implements ViewBinding {
  /**
   * Returned by getRoot; typed as ConstraintLayout because bind casts the passed root to that
   * class, so a root of another class fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final ImageView ivEmailValid;

  @NonNull
  public final RelativeLayout layoutEmail;

  @NonNull
  public final TextView tvEmail;

  private FragmentSettingsEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etEmail, @NonNull ImageView ivEmailValid,
      @NonNull RelativeLayout layoutEmail, @NonNull TextView tvEmail) {
    this.rootView = rootView;
    this.etEmail = etEmail;
    this.ivEmailValid = ivEmailValid;
    this.layoutEmail = layoutEmail;
    this.tvEmail = tvEmail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false mean the root gets no parent layout params and is left detached for
    // the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, so the parent only supplies layout params; attaching is done by
    // the addView below, and bind then runs on the same view either way.
    View root = inflater.inflate(R.layout.fragment_settings_email, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsEmailBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, and full success returns from inside
    // it, so the code after the block runs only when a view is missing.
    missingId: {
      // The id is set before each lookup so that after a break it still names the one that failed;
      // lookups run in field order, so if etEmail and tvEmail are both absent, etEmail is
      // reported.
      id = R.id.etEmail;
      // Searches the root's children and their descendants, not the root itself, and yields null
      // instead of throwing when nothing matches.
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.ivEmailValid;
      ImageView ivEmailValid = ViewBindings.findChildViewById(rootView, id);
      if (ivEmailValid == null) {
        break missingId;
      }

      id = R.id.layoutEmail;
      RelativeLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      return new FragmentSettingsEmailBinding((ConstraintLayout) rootView, etEmail, ivEmailValid,
          layoutEmail, tvEmail);
    }
    // Turns the numeric id into its full package:type/entry name, so a missing tvEmail gives a
    // message ending in "id/tvEmail".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the dialog_rate_app layout, whose RelativeLayout root holds a button, a logo image and two
 * text views, into final public fields. Both inflate overloads inflate the layout without
 * attaching it, optionally add it to the parent, and then hand the root to bind. bind resolves the
 * four children in a fixed order and builds the binding only when every one is found; otherwise it
 * reports the first id that could not be found.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class DialogRateAppBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnRateApp;

  @NonNull
  public final ImageView icLogo;

  @NonNull
  public final TextView tvEnjoyUsingBC;

  @NonNull
  public final TextView tvNoThanks;

  private DialogRateAppBinding(@NonNull RelativeLayout rootView, @NonNull Button btnRateApp,
      @NonNull ImageView icLogo, @NonNull TextView tvEnjoyUsingBC, @NonNull TextView tvNoThanks) {
    this.rootView = rootView;
    this.btnRateApp = btnRateApp;
    this.icLogo = icLogo;
    this.tvEnjoyUsingBC = tvEnjoyUsingBC;
    this.tvNoThanks = tvNoThanks;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached and is only added to the parent when attachToParent is true, so
    // a true flag with a null parent throws here.
    View root = inflater.inflate(R.layout.dialog_rate_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateAppBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The labeled block lets each failed lookup jump to the shared error path below; reaching the
    // return means all four views were found.
    missingId: {
      id = R.id.btnRateApp;
      Button btnRateApp = ViewBindings.findChildViewById(rootView, id);
      if (btnRateApp == null) {
        break missingId;
      }

      id = R.id.icLogo;
      ImageView icLogo = ViewBindings.findChildViewById(rootView, id);
      if (icLogo == null) {
        break missingId;
      }

      id = R.id.tvEnjoyUsingBC;
      TextView tvEnjoyUsingBC = ViewBindings.findChildViewById(rootView, id);
      if (tvEnjoyUsingBC == null) {
        break missingId;
      }

      id = R.id.tvNoThanks;
      TextView tvNoThanks = ViewBindings.findChildViewById(rootView, id);
      if (tvNoThanks == null) {
        break missingId;
      }

      return new DialogRateAppBinding((RelativeLayout) rootView, btnRateApp, icLogo, tvEnjoyUsingBC,
          tvNoThanks);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:id/name, so the exception names the missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

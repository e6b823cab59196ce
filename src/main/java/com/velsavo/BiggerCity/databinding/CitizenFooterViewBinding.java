/*
 * Binds the citizen_footer_view layout, a LinearLayout holding an AdView, a watch-ad row and
 * several text views. inflate builds the tree and passes it to bind, which finds each child by id
 * in field order. bind throws a NullPointerException with the first missing id's name, or
 * otherwise returns a binding whose fields stay fixed. layoutFooter is the root itself rather than
 * a child, so getRoot and layoutFooter return the same view.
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

import com.google.android.gms.ads.AdView;
import com.velsavo.BiggerCity.R;

public final class CitizenFooterViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final LinearLayout layoutWatchAd;

  @NonNull
  public final TextView tvOr;

  @NonNull
  public final TextView tvShowMoreGuys;

  @NonNull
  public final TextView tvUpgrade;

  @NonNull
  public final TextView tvWatchAd;

  /**
   * bind passes the same object for rootView and layoutFooter.
   */
  private CitizenFooterViewBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull LinearLayout layoutFooter, @NonNull LinearLayout layoutWatchAd, @NonNull TextView tvOr,
      @NonNull TextView tvShowMoreGuys, @NonNull TextView tvUpgrade, @NonNull TextView tvWatchAd) {
    this.rootView = rootView;
    this.adView = adView;
    this.layoutFooter = layoutFooter;
    this.layoutWatchAd = layoutWatchAd;
    this.tvOr = tvOr;
    this.tvShowMoreGuys = tvShowMoreGuys;
    this.tvUpgrade = tvUpgrade;
    this.tvWatchAd = tvWatchAd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CitizenFooterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitizenFooterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the attach step below is what honours attachToParent.
    View root = inflater.inflate(R.layout.citizen_footer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitizenFooterViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The failure path reads id, so each id is assigned before its lookup. For example, a tree
    // with adView but no layoutWatchAd leaves id as R.id.layoutWatchAd.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      // No lookup and no id assignment here: the child search skips the root view itself, so the
      // root is reused as layoutFooter, and a missing-view message can never name it.
      LinearLayout layoutFooter = (LinearLayout) rootView;

      id = R.id.layoutWatchAd;
      LinearLayout layoutWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (layoutWatchAd == null) {
        break missingId;
      }

      id = R.id.tvOr;
      TextView tvOr = ViewBindings.findChildViewById(rootView, id);
      if (tvOr == null) {
        break missingId;
      }

      id = R.id.tvShowMoreGuys;
      TextView tvShowMoreGuys = ViewBindings.findChildViewById(rootView, id);
      if (tvShowMoreGuys == null) {
        break missingId;
      }

      id = R.id.tvUpgrade;
      TextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }

      id = R.id.tvWatchAd;
      TextView tvWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchAd == null) {
        break missingId;
      }

      // The root and layoutFooter arguments are the same LinearLayout.
      return new CitizenFooterViewBinding((LinearLayout) rootView, adView, layoutFooter,
          layoutWatchAd, tvOr, tvShowMoreGuys, tvUpgrade, tvWatchAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

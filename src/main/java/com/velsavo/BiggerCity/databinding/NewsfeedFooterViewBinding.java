/*
 * Binds newsfeed_footer_view, a LinearLayout footer with a watch-ad container and four TextViews.
 * Both inflate forms end in bind, which treats the root itself as layoutFooter. It then looks up
 * layoutWatchAd, tvOr, tvShowMoreGuys, tvUpgrade and tvWatchAd in that order. The first absent
 * view stops it with a NullPointerException naming its resource. getRoot and layoutFooter return
 * the same LinearLayout.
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

import com.velsavo.BiggerCity.R;

public final class NewsfeedFooterViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set from the root view, not found by ID.
   */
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
   * Reached only from bind, after all five lookups have succeeded.
   */
  private NewsfeedFooterViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutFooter, @NonNull LinearLayout layoutWatchAd,
      @NonNull TextView tvOr, @NonNull TextView tvShowMoreGuys, @NonNull TextView tvUpgrade,
      @NonNull TextView tvWatchAd) {
    this.rootView = rootView;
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
  public static NewsfeedFooterViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the footer's own layout_ attributes from XML are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsfeedFooterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; otherwise addView below throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.newsfeed_footer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsfeedFooterViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      // The cast runs before any id is assigned; a root that is not a LinearLayout throws
      // ClassCastException, not the missing-view error.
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

      return new NewsfeedFooterViewBinding((LinearLayout) rootView, layoutFooter, layoutWatchAd,
          tvOr, tvShowMoreGuys, tvUpgrade, tvWatchAd);
    }
    // A layout without tvUpgrade, for example, leaves id as R.id.tvUpgrade, so the message ends
    // with ":id/tvUpgrade".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_feature_bid layout to typed fields, so callers reach its buttons, bid input,
 * slider, progress bar, scroll view and labels without their own id lookups. inflate creates the
 * view tree and passes its root to bind, which resolves twenty-two children one by one in a fixed
 * order and then calls the private constructor with all of them plus the root. The root itself
 * doubles as layoutFeatureBid, so that field and getRoot return the same ConstraintLayout. A
 * missing child stops binding with a NullPointerException naming the first id not found.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.velsavo.BiggerCity.R;

public final class FragmentFeatureBidBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, which returns the same object as
   * layoutFeatureBid.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnBid;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final EditText etCurrentBid;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivRocket;

  @NonNull
  public final ConstraintLayout layoutBid;

  @NonNull
  public final ConstraintLayout layoutBidHeader;

  /**
   * Not a separate child: bind fills it with the root view, so it is identical to what getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout layoutFeatureBid;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final Slider sliderBid;

  @NonNull
  public final NestedScrollView svFeatureBid;

  @NonNull
  public final TextView tvBidClosed;

  @NonNull
  public final TextView tvBidDesc;

  @NonNull
  public final TextView tvBidHeader;

  @NonNull
  public final TextView tvBidSelect;

  @NonNull
  public final TextView tvCurrentBid;

  @NonNull
  public final TextView tvFeaturedHeader;

  @NonNull
  public final TextView tvMaxBid;

  @NonNull
  public final TextView tvMinBid;

  @NonNull
  public final TextView tvMoreInfo;

  @NonNull
  public final TextView tvTryAgain;

  /**
   * Takes every view already resolved and does no lookups or checks itself, which is why only
   * bind, after all its null checks, calls it.
   */
  private FragmentFeatureBidBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBid,
      @NonNull Button btnCancel, @NonNull Button btnPurchase, @NonNull EditText etCurrentBid,
      @NonNull ImageView ivClose, @NonNull ImageView ivRocket, @NonNull ConstraintLayout layoutBid,
      @NonNull ConstraintLayout layoutBidHeader, @NonNull ConstraintLayout layoutFeatureBid,
      @NonNull ConstraintLayout layoutTitle, @NonNull ProgressBar pbLoading,
      @NonNull Slider sliderBid, @NonNull NestedScrollView svFeatureBid,
      @NonNull TextView tvBidClosed, @NonNull TextView tvBidDesc, @NonNull TextView tvBidHeader,
      @NonNull TextView tvBidSelect, @NonNull TextView tvCurrentBid,
      @NonNull TextView tvFeaturedHeader, @NonNull TextView tvMaxBid, @NonNull TextView tvMinBid,
      @NonNull TextView tvMoreInfo, @NonNull TextView tvTryAgain) {
    this.rootView = rootView;
    this.btnBid = btnBid;
    this.btnCancel = btnCancel;
    this.btnPurchase = btnPurchase;
    this.etCurrentBid = etCurrentBid;
    this.ivClose = ivClose;
    this.ivRocket = ivRocket;
    this.layoutBid = layoutBid;
    this.layoutBidHeader = layoutBidHeader;
    this.layoutFeatureBid = layoutFeatureBid;
    this.layoutTitle = layoutTitle;
    this.pbLoading = pbLoading;
    this.sliderBid = sliderBid;
    this.svFeatureBid = svFeatureBid;
    this.tvBidClosed = tvBidClosed;
    this.tvBidDesc = tvBidDesc;
    this.tvBidHeader = tvBidHeader;
    this.tvBidSelect = tvBidSelect;
    this.tvCurrentBid = tvCurrentBid;
    this.tvFeaturedHeader = tvFeaturedHeader;
    this.tvMaxBid = tvMaxBid;
    this.tvMinBid = tvMinBid;
    this.tvMoreInfo = tvMoreInfo;
    this.tvTryAgain = tvTryAgain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the concrete ConstraintLayout rather than a plain View, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentFeatureBidBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from one and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeatureBidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; the inflater is never asked to attach, because
    // attaching is handled by the branch below.
    View root = inflater.inflate(R.layout.fragment_feature_bid, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeatureBidBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Example: if btnBid and btnCancel resolve but btnPurchase does not, id is left at
    // R.id.btnPurchase when the break fires, the exception below names that resource, and later
    // ids such as tvTryAgain are never searched.
    missingId: {
      id = R.id.btnBid;
      // findChildViewById returns null rather than throwing when no view with this id is found,
      // which is what each null check relies on.
      Button btnBid = ViewBindings.findChildViewById(rootView, id);
      if (btnBid == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnPurchase;
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      // Typed as EditText, so the view under this id must be an EditText or a subclass of it.
      id = R.id.etCurrentBid;
      EditText etCurrentBid = ViewBindings.findChildViewById(rootView, id);
      if (etCurrentBid == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivRocket;
      ImageView ivRocket = ViewBindings.findChildViewById(rootView, id);
      if (ivRocket == null) {
        break missingId;
      }

      id = R.id.layoutBid;
      ConstraintLayout layoutBid = ViewBindings.findChildViewById(rootView, id);
      if (layoutBid == null) {
        break missingId;
      }

      id = R.id.layoutBidHeader;
      ConstraintLayout layoutBidHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutBidHeader == null) {
        break missingId;
      }

      // No lookup and no break here: the root stands in for layoutFeatureBid, so a root that is
      // not a ConstraintLayout fails with ClassCastException, not the missing-id error.
      ConstraintLayout layoutFeatureBid = (ConstraintLayout) rootView;

      // Lookups resume after the root step; from here on any failure reports one of the fourteen
      // remaining ids, starting with this one.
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

      id = R.id.sliderBid;
      Slider sliderBid = ViewBindings.findChildViewById(rootView, id);
      if (sliderBid == null) {
        break missingId;
      }

      id = R.id.svFeatureBid;
      NestedScrollView svFeatureBid = ViewBindings.findChildViewById(rootView, id);
      if (svFeatureBid == null) {
        break missingId;
      }

      id = R.id.tvBidClosed;
      TextView tvBidClosed = ViewBindings.findChildViewById(rootView, id);
      if (tvBidClosed == null) {
        break missingId;
      }

      id = R.id.tvBidDesc;
      TextView tvBidDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvBidDesc == null) {
        break missingId;
      }

      id = R.id.tvBidHeader;
      TextView tvBidHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvBidHeader == null) {
        break missingId;
      }

      id = R.id.tvBidSelect;
      TextView tvBidSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvBidSelect == null) {
        break missingId;
      }

      id = R.id.tvCurrentBid;
      TextView tvCurrentBid = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentBid == null) {
        break missingId;
      }

      id = R.id.tvFeaturedHeader;
      TextView tvFeaturedHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFeaturedHeader == null) {
        break missingId;
      }

      id = R.id.tvMaxBid;
      TextView tvMaxBid = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxBid == null) {
        break missingId;
      }

      id = R.id.tvMinBid;
      TextView tvMinBid = ViewBindings.findChildViewById(rootView, id);
      if (tvMinBid == null) {
        break missingId;
      }

      id = R.id.tvMoreInfo;
      TextView tvMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreInfo == null) {
        break missingId;
      }

      // Last lookup; getting past it means all twenty-two children were found.
      id = R.id.tvTryAgain;
      TextView tvTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tvTryAgain == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; since many share a type, such as
      // the ten TextViews, two swapped arguments would still compile but bind the wrong views.
      return new FragmentFeatureBidBinding((ConstraintLayout) rootView, btnBid, btnCancel,
          btnPurchase, etCurrentBid, ivClose, ivRocket, layoutBid, layoutBidHeader,
          layoutFeatureBid, layoutTitle, pbLoading, sliderBid, svFeatureBid, tvBidClosed, tvBidDesc,
          tvBidHeader, tvBidSelect, tvCurrentBid, tvFeaturedHeader, tvMaxBid, tvMinBid, tvMoreInfo,
          tvTryAgain);
    }
    // Reached only through a break, with id holding the failed lookup; getResourceName turns that
    // int into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

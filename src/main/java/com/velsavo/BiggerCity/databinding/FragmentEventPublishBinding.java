/*
 * Binds the fragment_event_publish layout, a ConstraintLayout screen with a title bar, two
 * NestedScrollViews for event details and guidelines, a broadcast confirmation area, continue and
 * publish buttons, and a sending progress bar. inflate builds the tree and passes it to bind. bind
 * resolves the children in declaration order and stops at the first missing one with a
 * NullPointerException naming it. Three children are included layouts wrapped in their own binding
 * classes, so callers reach their contents through layoutConfirm, layoutEventDetails and
 * layoutEventGuidelines. layoutEventPublish is the root itself, the same object getRoot returns.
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

import com.velsavo.BiggerCity.R;

public final class FragmentEventPublishBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnPublish;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ConstraintLayout layoutBroadcastConfirm;

  @NonNull
  public final ConstraintLayout layoutButtons;

  /**
   * A nested binding for the include found under R.id.layoutConfirm, not a view; the same holds
   * for the two event binding fields below.
   */
  @NonNull
  public final BroadcastConfirmBinding layoutConfirm;

  @NonNull
  public final EventEditDetailsBinding layoutEventDetails;

  @NonNull
  public final EventEditGuidelinesBinding layoutEventGuidelines;

  /**
   * The same object as the private rootView; bind fills it from the root, not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout layoutEventPublish;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final ProgressBar pbSending;

  @NonNull
  public final NestedScrollView svEventDetails;

  @NonNull
  public final NestedScrollView svEventGuidelines;

  @NonNull
  public final TextView tvEventHeader;

  /**
   * Takes every reference already resolved and performs no checks, so the non-null guarantees of
   * these fields come entirely from bind's lookups.
   */
  private FragmentEventPublishBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnContinue, @NonNull Button btnPublish, @NonNull ImageView ivBack,
      @NonNull ImageView ivClose, @NonNull ConstraintLayout layoutBroadcastConfirm,
      @NonNull ConstraintLayout layoutButtons, @NonNull BroadcastConfirmBinding layoutConfirm,
      @NonNull EventEditDetailsBinding layoutEventDetails,
      @NonNull EventEditGuidelinesBinding layoutEventGuidelines,
      @NonNull ConstraintLayout layoutEventPublish, @NonNull ConstraintLayout layoutTitle,
      @NonNull ProgressBar pbSending, @NonNull NestedScrollView svEventDetails,
      @NonNull NestedScrollView svEventGuidelines, @NonNull TextView tvEventHeader) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnPublish = btnPublish;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
    this.layoutBroadcastConfirm = layoutBroadcastConfirm;
    this.layoutButtons = layoutButtons;
    this.layoutConfirm = layoutConfirm;
    this.layoutEventDetails = layoutEventDetails;
    this.layoutEventGuidelines = layoutEventGuidelines;
    this.layoutEventPublish = layoutEventPublish;
    this.layoutTitle = layoutTitle;
    this.pbSending = pbSending;
    this.svEventDetails = svEventDetails;
    this.svEventGuidelines = svEventGuidelines;
    this.tvEventHeader = tvEventHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventPublishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventPublishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root; attaching is done afterwards
    // with addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_event_publish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventPublishBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing required view can be reported.
    int id;
    // A break anywhere below skips construction and lands on the error path with id naming the
    // view that was not found; because lookups run in field order, when several views are missing
    // only the first one is reported.
    missingId: {
      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnPublish;
      Button btnPublish = ViewBindings.findChildViewById(rootView, id);
      if (btnPublish == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layoutBroadcastConfirm;
      ConstraintLayout layoutBroadcastConfirm = ViewBindings.findChildViewById(rootView, id);
      if (layoutBroadcastConfirm == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      ConstraintLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      // Included layouts are looked up as plain View and converted into nested bindings only after
      // the null check passes.
      id = R.id.layoutConfirm;
      View layoutConfirm = ViewBindings.findChildViewById(rootView, id);
      if (layoutConfirm == null) {
        break missingId;
      }
      // bind receives the include's root view, and the field keeps the resulting
      // BroadcastConfirmBinding.
      BroadcastConfirmBinding binding_layoutConfirm = BroadcastConfirmBinding.bind(layoutConfirm);

      id = R.id.layoutEventDetails;
      View layoutEventDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutEventDetails == null) {
        break missingId;
      }
      EventEditDetailsBinding binding_layoutEventDetails = EventEditDetailsBinding.bind(layoutEventDetails);

      id = R.id.layoutEventGuidelines;
      View layoutEventGuidelines = ViewBindings.findChildViewById(rootView, id);
      if (layoutEventGuidelines == null) {
        break missingId;
      }
      EventEditGuidelinesBinding binding_layoutEventGuidelines = EventEditGuidelinesBinding.bind(layoutEventGuidelines);

      // The root carries this id, and findChildViewById searches only beneath the root, so the
      // root is cast directly with no lookup or null check, and id keeps its previous value.
      ConstraintLayout layoutEventPublish = (ConstraintLayout) rootView;

      id = R.id.layoutTitle;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.pbSending;
      ProgressBar pbSending = ViewBindings.findChildViewById(rootView, id);
      if (pbSending == null) {
        break missingId;
      }

      id = R.id.svEventDetails;
      NestedScrollView svEventDetails = ViewBindings.findChildViewById(rootView, id);
      if (svEventDetails == null) {
        break missingId;
      }

      id = R.id.svEventGuidelines;
      NestedScrollView svEventGuidelines = ViewBindings.findChildViewById(rootView, id);
      if (svEventGuidelines == null) {
        break missingId;
      }

      id = R.id.tvEventHeader;
      TextView tvEventHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvEventHeader == null) {
        break missingId;
      }

      // This cast and the one for layoutEventPublish require the inflated root to be a
      // ConstraintLayout; otherwise bind throws ClassCastException rather than the missing-view
      // error.
      return new FragmentEventPublishBinding((ConstraintLayout) rootView, btnContinue, btnPublish,
          ivBack, ivClose, layoutBroadcastConfirm, layoutButtons, binding_layoutConfirm,
          binding_layoutEventDetails, binding_layoutEventGuidelines, layoutEventPublish, layoutTitle,
          pbSending, svEventDetails, svEventGuidelines, tvEventHeader);
    }
    // Example: with ivClose absent, btnContinue, btnPublish and ivBack succeed, id becomes
    // R.id.ivClose, and that view's resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

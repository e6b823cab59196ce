/*
 * Binds the views of the playback control layout, rooted at a RelativeLayout, to typed fields:
 * duration and position text, a play/pause button, a media3 DefaultTimeBar, reaction views and two
 * views typed only as View. inflate loads R.layout.exo_playback_control_view and passes the root
 * to bind, which can also be called on a view already inflated from that layout. bind checks each
 * required child in a fixed order and either returns an instance with every field set or throws
 * naming the first missing id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class ExoPlaybackControlViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout exoControlLayout;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageView ivReaction;

  @NonNull
  public final ImageView ivScale;

  @NonNull
  public final RelativeLayout layoutReaction;

  @NonNull
  public final RelativeLayout layoutReactionButton;

  @NonNull
  public final RelativeLayout layoutReactionDetails;

  @NonNull
  public final View navBarPaddingBottom;

  @NonNull
  public final View navBarPaddingEnd;

  @NonNull
  public final TextView tvReaction;

  private ExoPlaybackControlViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout exoControlLayout, @NonNull TextView exoDuration,
      @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageView ivReaction, @NonNull ImageView ivScale,
      @NonNull RelativeLayout layoutReaction, @NonNull RelativeLayout layoutReactionButton,
      @NonNull RelativeLayout layoutReactionDetails, @NonNull View navBarPaddingBottom,
      @NonNull View navBarPaddingEnd, @NonNull TextView tvReaction) {
    this.rootView = rootView;
    this.exoControlLayout = exoControlLayout;
    this.exoDuration = exoDuration;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.ivReaction = ivReaction;
    this.ivScale = ivScale;
    this.layoutReaction = layoutReaction;
    this.layoutReactionButton = layoutReactionButton;
    this.layoutReactionDetails = layoutReactionDetails;
    this.navBarPaddingBottom = navBarPaddingBottom;
    this.navBarPaddingEnd = navBarPaddingEnd;
    this.tvReaction = tvReaction;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExoPlaybackControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExoPlaybackControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; the inflater uses a non-null parent only for layout params, and
    // the addView below does the attaching, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.exo_playback_control_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExoPlaybackControlViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The cast comes first, so a root that is not a RelativeLayout throws ClassCastException
    // before any lookup; id is read only after a break, and every break follows an assignment to
    // it.
    missingId: {
      RelativeLayout exoControlLayout = (RelativeLayout) rootView;

      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      // The generic lookup result is cast on assignment, so a view with this id that is not a
      // DefaultTimeBar throws ClassCastException here instead of taking the missing-view path.
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.ivReaction;
      ImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction == null) {
        break missingId;
      }

      id = R.id.ivScale;
      ImageView ivScale = ViewBindings.findChildViewById(rootView, id);
      if (ivScale == null) {
        break missingId;
      }

      id = R.id.layoutReaction;
      RelativeLayout layoutReaction = ViewBindings.findChildViewById(rootView, id);
      if (layoutReaction == null) {
        break missingId;
      }

      id = R.id.layoutReactionButton;
      RelativeLayout layoutReactionButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionButton == null) {
        break missingId;
      }

      id = R.id.layoutReactionDetails;
      RelativeLayout layoutReactionDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionDetails == null) {
        break missingId;
      }

      id = R.id.navBarPaddingBottom;
      View navBarPaddingBottom = ViewBindings.findChildViewById(rootView, id);
      if (navBarPaddingBottom == null) {
        break missingId;
      }

      id = R.id.navBarPaddingEnd;
      View navBarPaddingEnd = ViewBindings.findChildViewById(rootView, id);
      if (navBarPaddingEnd == null) {
        break missingId;
      }

      id = R.id.tvReaction;
      TextView tvReaction = ViewBindings.findChildViewById(rootView, id);
      if (tvReaction == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the root is cast again for the
      // private root field.
      return new ExoPlaybackControlViewBinding((RelativeLayout) rootView, exoControlLayout,
          exoDuration, exoPlayPause, exoPosition, exoProgress, ivReaction, ivScale, layoutReaction,
          layoutReactionButton, layoutReactionDetails, navBarPaddingBottom, navBarPaddingEnd,
          tvReaction);
    }
    // Names only the first failure: if ivScale and tvReaction are both absent, the message carries
    // ivScale's resource name, because its lookup runs earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

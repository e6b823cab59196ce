/*
 * Holds direct references to the views of the enote_message_sent layout so callers can reach each
 * one without further lookups. inflate builds the view tree from that layout and hands its root to
 * bind. bind finds 38 views below the root by id and passes them, with the root itself, to the
 * private constructor. Every lookup must succeed: the first id not found stops binding with a
 * NullPointerException that names that id's resource. All fields are final, so a binding keeps
 * pointing at the same views for its whole life.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.velsavo.BiggerCity.R;
import com.masoudss.lib.WaveformSeekBar;

/**
 * Keeps one final field per bound view. layoutSent and the private rootView hold the same
 * ConstraintLayout, because bind passes the root for both.
 */
public final class EnoteMessageSentBinding implements ViewBinding {
  /**
   * The root of the bound tree, handed back by getRoot. It is private, so callers reach it only
   * through getRoot or through layoutSent, which holds the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardDate;

  @NonNull
  public final MaterialCardView cardPhotos;

  @NonNull
  public final MaterialCardView cardUnread;

  @NonNull
  public final Chip chipInfo;

  @NonNull
  public final ImageView ivAdPhoto;

  @NonNull
  public final ImageView ivAnimatedPhoto;

  @NonNull
  public final ImageView ivAudioFailed;

  @NonNull
  public final ImageView ivFailed;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final ImageView ivTimer;

  @NonNull
  public final ConstraintLayout layoutAudio;

  @NonNull
  public final ConstraintLayout layoutAudioFailed;

  @NonNull
  public final ConstraintLayout layoutDate;

  @NonNull
  public final ConstraintLayout layoutInfo;

  @NonNull
  public final ConstraintLayout layoutMessage;

  /**
   * Found by id below the root, so unlike layoutSent it is a separate view from the root.
   */
  @NonNull
  public final ConstraintLayout layoutMessageSent;

  @NonNull
  public final ConstraintLayout layoutPhotos;

  /**
   * The only layout field typed as a RelativeLayout; the other layout views here are
   * ConstraintLayouts.
   */
  @NonNull
  public final RelativeLayout layoutReactionDetails;

  /**
   * Not looked up by id: bind puts the root view here, so this is the object getRoot returns, and
   * a change made through one shows through the other.
   */
  @NonNull
  public final ConstraintLayout layoutSent;

  @NonNull
  public final ConstraintLayout layoutUnread;

  @NonNull
  public final ConstraintLayout layoutWaveform;

  @NonNull
  public final ProgressBar pbLoadingAudio;

  /**
   * The four reactionImage fields and the four reactionLayout fields come from eight separate ids.
   * bind fails if any one of them is absent, so the layout must keep all eight.
   */
  @NonNull
  public final ImageView reactionImage1;

  @NonNull
  public final ImageView reactionImage2;

  @NonNull
  public final ImageView reactionImage3;

  @NonNull
  public final ImageView reactionImage4;

  @NonNull
  public final ConstraintLayout reactionLayout1;

  @NonNull
  public final ConstraintLayout reactionLayout2;

  @NonNull
  public final ConstraintLayout reactionLayout3;

  @NonNull
  public final ConstraintLayout reactionLayout4;

  /**
   * This class sets no adapter or layout manager on the RecyclerView; that is left to the caller.
   */
  @NonNull
  public final RecyclerView recyclerPhotos;

  @NonNull
  public final TextView tvAudioFailed;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvRead;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimestamp;

  @NonNull
  public final TextView tvUnread;

  /**
   * The view under this id must be of this WaveformSeekBar class. Otherwise the assignment in bind
   * throws ClassCastException instead of reporting a missing view.
   */
  @NonNull
  public final WaveformSeekBar waveformSeekBar;

  /**
   * Private, so instances come only from bind. It stores each argument unchanged and checks
   * nothing, relying on bind to have rejected any missing view.
   */
  private EnoteMessageSentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardDate, @NonNull MaterialCardView cardPhotos,
      @NonNull MaterialCardView cardUnread, @NonNull Chip chipInfo, @NonNull ImageView ivAdPhoto,
      @NonNull ImageView ivAnimatedPhoto, @NonNull ImageView ivAudioFailed,
      @NonNull ImageView ivFailed, @NonNull ImageView ivPlayPause, @NonNull ImageView ivTimer,
      @NonNull ConstraintLayout layoutAudio, @NonNull ConstraintLayout layoutAudioFailed,
      @NonNull ConstraintLayout layoutDate, @NonNull ConstraintLayout layoutInfo,
      @NonNull ConstraintLayout layoutMessage, @NonNull ConstraintLayout layoutMessageSent,
      @NonNull ConstraintLayout layoutPhotos,
      @NonNull RelativeLayout layoutReactionDetails, @NonNull ConstraintLayout layoutSent,
      @NonNull ConstraintLayout layoutUnread, @NonNull ConstraintLayout layoutWaveform,
      @NonNull ProgressBar pbLoadingAudio, @NonNull ImageView reactionImage1,
      @NonNull ImageView reactionImage2, @NonNull ImageView reactionImage3,
      @NonNull ImageView reactionImage4, @NonNull ConstraintLayout reactionLayout1,
      @NonNull ConstraintLayout reactionLayout2, @NonNull ConstraintLayout reactionLayout3,
      @NonNull ConstraintLayout reactionLayout4, @NonNull RecyclerView recyclerPhotos,
      @NonNull TextView tvAudioFailed, @NonNull TextView tvDate, @NonNull TextView tvMessage,
      @NonNull TextView tvRead, @NonNull TextView tvTime, @NonNull TextView tvTimestamp,
      @NonNull TextView tvUnread, @NonNull WaveformSeekBar waveformSeekBar) {
    this.rootView = rootView;
    this.cardDate = cardDate;
    this.cardPhotos = cardPhotos;
    this.cardUnread = cardUnread;
    this.chipInfo = chipInfo;
    this.ivAdPhoto = ivAdPhoto;
    this.ivAnimatedPhoto = ivAnimatedPhoto;
    this.ivAudioFailed = ivAudioFailed;
    this.ivFailed = ivFailed;
    this.ivPlayPause = ivPlayPause;
    this.ivTimer = ivTimer;
    this.layoutAudio = layoutAudio;
    this.layoutAudioFailed = layoutAudioFailed;
    this.layoutDate = layoutDate;
    this.layoutInfo = layoutInfo;
    this.layoutMessage = layoutMessage;
    this.layoutMessageSent = layoutMessageSent;
    this.layoutPhotos = layoutPhotos;
    this.layoutReactionDetails = layoutReactionDetails;
    this.layoutSent = layoutSent;
    this.layoutUnread = layoutUnread;
    this.layoutWaveform = layoutWaveform;
    this.pbLoadingAudio = pbLoadingAudio;
    this.reactionImage1 = reactionImage1;
    this.reactionImage2 = reactionImage2;
    this.reactionImage3 = reactionImage3;
    this.reactionImage4 = reactionImage4;
    this.reactionLayout1 = reactionLayout1;
    this.reactionLayout2 = reactionLayout2;
    this.reactionLayout3 = reactionLayout3;
    this.reactionLayout4 = reactionLayout4;
    this.recyclerPhotos = recyclerPhotos;
    this.tvAudioFailed = tvAudioFailed;
    this.tvDate = tvDate;
    this.tvMessage = tvMessage;
    this.tvRead = tvRead;
    this.tvTime = tvTime;
    this.tvTimestamp = tvTimestamp;
    this.tvUnread = tvUnread;
    this.waveformSeekBar = waveformSeekBar;
  }

  /**
   * Meets the ViewBinding contract by returning the root that bind received, the same reference as
   * layoutSent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so LayoutInflater creates no LayoutParams for the root; they are set
   * once the caller adds the view to a container.
   */
  @NonNull
  public static EnoteMessageSentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static EnoteMessageSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving LayoutInflater the parent with attach set to false lets it build LayoutParams that
    // suit parent without adding the view. Adding is done by hand below.
    View root = inflater.inflate(R.layout.enote_message_sent, parent, false);
    // The view is added before bind runs, so if bind then throws, the inflated view stays inside
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view already inflated from this layout, not only one made by inflate. rootView
   * must itself be a ConstraintLayout, or the casts in the return throw ClassCastException, but
   * only after all 38 lookups have passed.
   */
  @NonNull
  public static EnoteMessageSentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the error below reports.
    int id;
    // The return inside this labelled block is the only way out of it that skips the error;
    // control reaches the lines after the block only through a break.
    missingId: {
      id = R.id.cardDate;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself. If
      // rootView is not a ViewGroup, this first lookup already returns null and the error names
      // cardDate.
      MaterialCardView cardDate = ViewBindings.findChildViewById(rootView, id);
      if (cardDate == null) {
        break missingId;
      }

      id = R.id.cardPhotos;
      MaterialCardView cardPhotos = ViewBindings.findChildViewById(rootView, id);
      if (cardPhotos == null) {
        break missingId;
      }

      id = R.id.cardUnread;
      MaterialCardView cardUnread = ViewBindings.findChildViewById(rootView, id);
      if (cardUnread == null) {
        break missingId;
      }

      id = R.id.chipInfo;
      Chip chipInfo = ViewBindings.findChildViewById(rootView, id);
      if (chipInfo == null) {
        break missingId;
      }

      id = R.id.ivAdPhoto;
      ImageView ivAdPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivAdPhoto == null) {
        break missingId;
      }

      id = R.id.ivAnimatedPhoto;
      ImageView ivAnimatedPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivAnimatedPhoto == null) {
        break missingId;
      }

      id = R.id.ivAudioFailed;
      ImageView ivAudioFailed = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioFailed == null) {
        break missingId;
      }

      id = R.id.ivFailed;
      ImageView ivFailed = ViewBindings.findChildViewById(rootView, id);
      if (ivFailed == null) {
        break missingId;
      }

      id = R.id.ivPlayPause;
      ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPause == null) {
        break missingId;
      }

      id = R.id.ivTimer;
      ImageView ivTimer = ViewBindings.findChildViewById(rootView, id);
      if (ivTimer == null) {
        break missingId;
      }

      id = R.id.layoutAudio;
      ConstraintLayout layoutAudio = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudio == null) {
        break missingId;
      }

      id = R.id.layoutAudioFailed;
      ConstraintLayout layoutAudioFailed = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudioFailed == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      ConstraintLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutInfo;
      ConstraintLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.layoutMessage;
      ConstraintLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      id = R.id.layoutMessageSent;
      ConstraintLayout layoutMessageSent = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageSent == null) {
        break missingId;
      }

      id = R.id.layoutPhotos;
      ConstraintLayout layoutPhotos = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhotos == null) {
        break missingId;
      }

      // A view of another class under this id fails with ClassCastException on assignment, not
      // with the missing-view error.
      id = R.id.layoutReactionDetails;
      RelativeLayout layoutReactionDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionDetails == null) {
        break missingId;
      }

      // There is no lookup for layoutSent between layoutReactionDetails and layoutUnread, because
      // that field is filled from rootView in the return below.
      id = R.id.layoutUnread;
      ConstraintLayout layoutUnread = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnread == null) {
        break missingId;
      }

      id = R.id.layoutWaveform;
      ConstraintLayout layoutWaveform = ViewBindings.findChildViewById(rootView, id);
      if (layoutWaveform == null) {
        break missingId;
      }

      id = R.id.pbLoadingAudio;
      ProgressBar pbLoadingAudio = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingAudio == null) {
        break missingId;
      }

      id = R.id.reactionImage1;
      ImageView reactionImage1 = ViewBindings.findChildViewById(rootView, id);
      if (reactionImage1 == null) {
        break missingId;
      }

      id = R.id.reactionImage2;
      ImageView reactionImage2 = ViewBindings.findChildViewById(rootView, id);
      if (reactionImage2 == null) {
        break missingId;
      }

      id = R.id.reactionImage3;
      ImageView reactionImage3 = ViewBindings.findChildViewById(rootView, id);
      if (reactionImage3 == null) {
        break missingId;
      }

      id = R.id.reactionImage4;
      ImageView reactionImage4 = ViewBindings.findChildViewById(rootView, id);
      if (reactionImage4 == null) {
        break missingId;
      }

      id = R.id.reactionLayout1;
      ConstraintLayout reactionLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (reactionLayout1 == null) {
        break missingId;
      }

      id = R.id.reactionLayout2;
      ConstraintLayout reactionLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (reactionLayout2 == null) {
        break missingId;
      }

      id = R.id.reactionLayout3;
      ConstraintLayout reactionLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (reactionLayout3 == null) {
        break missingId;
      }

      id = R.id.reactionLayout4;
      ConstraintLayout reactionLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (reactionLayout4 == null) {
        break missingId;
      }

      id = R.id.recyclerPhotos;
      RecyclerView recyclerPhotos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPhotos == null) {
        break missingId;
      }

      id = R.id.tvAudioFailed;
      TextView tvAudioFailed = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioFailed == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvRead;
      TextView tvRead = ViewBindings.findChildViewById(rootView, id);
      if (tvRead == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTimestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.tvUnread;
      TextView tvUnread = ViewBindings.findChildViewById(rootView, id);
      if (tvUnread == null) {
        break missingId;
      }

      // If this is the only view absent, all 37 earlier lookups have already run, and id ends as
      // R.id.waveformSeekBar for the error.
      id = R.id.waveformSeekBar;
      WaveformSeekBar waveformSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (waveformSeekBar == null) {
        break missingId;
      }

      // rootView is cast and passed twice, once as the root and again in the layoutSent slot, so
      // both fields refer to one object.
      return new EnoteMessageSentBinding((ConstraintLayout) rootView, cardDate, cardPhotos,
          cardUnread, chipInfo, ivAdPhoto, ivAnimatedPhoto, ivAudioFailed, ivFailed, ivPlayPause,
          ivTimer, layoutAudio, layoutAudioFailed, layoutDate, layoutInfo, layoutMessage,
          layoutMessageSent, layoutPhotos, layoutReactionDetails, (ConstraintLayout) rootView,
          layoutUnread, layoutWaveform, pbLoadingAudio, reactionImage1, reactionImage2,
          reactionImage3, reactionImage4, reactionLayout1, reactionLayout2, reactionLayout3,
          reactionLayout4, recyclerPhotos, tvAudioFailed, tvDate, tvMessage, tvRead, tvTime,
          tvTimestamp, tvUnread, waveformSeekBar);
    }
    // id still holds the last id tried, which is the missing one. For example, the message names
    // "com.velsavo.BiggerCity:id/tvMessage" if that view is gone.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so code that wants to handle a failed bind
    // must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

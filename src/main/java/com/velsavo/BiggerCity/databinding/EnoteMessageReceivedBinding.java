/*
 * Holds typed references to the views of the enote_message_received layout so callers can reach
 * each child without their own lookups. Callers get an instance from one of the inflate methods or
 * from bind(); the inflate methods inflate the layout and then hand the root to bind(). bind()
 * finds each required child by its id, in the order the fields are declared, and stops at the
 * first one that is absent. It then throws with that view's resource name, so a binding never
 * exists with a null field. The root must be a ConstraintLayout, because it is cast to one and is
 * stored both as rootView and as layoutReceived.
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
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView;
import com.masoudss.lib.WaveformSeekBar;

/**
 * Instances can only come from bind(), because the constructor is private, and every reference is
 * final, so one binding always points at the same view tree.
 */
public final class EnoteMessageReceivedBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(), which satisfies the ViewBinding contract; it is
   * the same object as layoutReceived.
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

  /**
   * Declared as the custom RoundedNetworkImageView rather than ImageView, so the view with this id
   * must be that class or the assignment in bind() fails with a ClassCastException.
   */
  @NonNull
  public final RoundedNetworkImageView ivIndexPhoto;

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

  @NonNull
  public final ConstraintLayout layoutMessageReceived;

  @NonNull
  public final ConstraintLayout layoutPhotos;

  @NonNull
  public final RelativeLayout layoutReactionDetails;

  /**
   * Never looked up by id: bind() assigns the cast root view here, so this field and getRoot()
   * return the same instance.
   */
  @NonNull
  public final ConstraintLayout layoutReceived;

  @NonNull
  public final ConstraintLayout layoutUnread;

  @NonNull
  public final ConstraintLayout layoutWaveform;

  @NonNull
  public final ProgressBar pbLoadingAudio;

  /**
   * The four reactionImage fields and the four reactionLayout fields form numbered slots from 1 to
   * 4, each found under its own id. A layout that drops any one of the eight makes bind() throw.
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

  @NonNull
  public final RecyclerView recyclerPhotos;

  @NonNull
  public final TextView tvAudioFailed;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimestamp;

  @NonNull
  public final TextView tvUnread;

  @NonNull
  public final TextView tvUsername;

  /**
   * Typed as WaveformSeekBar from the com.masoudss library, so the layout must declare that widget
   * class under this id.
   */
  @NonNull
  public final WaveformSeekBar waveformSeekBar;

  /**
   * Stores every reference as given, with no null checks of its own; the non-null guarantee comes
   * from bind(), which calls this only after every lookup has succeeded.
   */
  private EnoteMessageReceivedBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardDate, @NonNull MaterialCardView cardPhotos,
      @NonNull MaterialCardView cardUnread, @NonNull Chip chipInfo, @NonNull ImageView ivAdPhoto,
      @NonNull ImageView ivAnimatedPhoto, @NonNull ImageView ivAudioFailed,
      @NonNull RoundedNetworkImageView ivIndexPhoto, @NonNull ImageView ivPlayPause,
      @NonNull ImageView ivTimer, @NonNull ConstraintLayout layoutAudio,
      @NonNull ConstraintLayout layoutAudioFailed, @NonNull ConstraintLayout layoutDate,
      @NonNull ConstraintLayout layoutInfo, @NonNull ConstraintLayout layoutMessage,
      @NonNull ConstraintLayout layoutMessageReceived, @NonNull ConstraintLayout layoutPhotos,
      @NonNull RelativeLayout layoutReactionDetails, @NonNull ConstraintLayout layoutReceived,
      @NonNull ConstraintLayout layoutUnread, @NonNull ConstraintLayout layoutWaveform,
      @NonNull ProgressBar pbLoadingAudio, @NonNull ImageView reactionImage1,
      @NonNull ImageView reactionImage2, @NonNull ImageView reactionImage3,
      @NonNull ImageView reactionImage4, @NonNull ConstraintLayout reactionLayout1,
      @NonNull ConstraintLayout reactionLayout2, @NonNull ConstraintLayout reactionLayout3,
      @NonNull ConstraintLayout reactionLayout4, @NonNull RecyclerView recyclerPhotos,
      @NonNull TextView tvAudioFailed, @NonNull TextView tvDate, @NonNull TextView tvMessage,
      @NonNull TextView tvTime, @NonNull TextView tvTimestamp, @NonNull TextView tvUnread,
      @NonNull TextView tvUsername, @NonNull WaveformSeekBar waveformSeekBar) {
    this.rootView = rootView;
    this.cardDate = cardDate;
    this.cardPhotos = cardPhotos;
    this.cardUnread = cardUnread;
    this.chipInfo = chipInfo;
    this.ivAdPhoto = ivAdPhoto;
    this.ivAnimatedPhoto = ivAnimatedPhoto;
    this.ivAudioFailed = ivAudioFailed;
    this.ivIndexPhoto = ivIndexPhoto;
    this.ivPlayPause = ivPlayPause;
    this.ivTimer = ivTimer;
    this.layoutAudio = layoutAudio;
    this.layoutAudioFailed = layoutAudioFailed;
    this.layoutDate = layoutDate;
    this.layoutInfo = layoutInfo;
    this.layoutMessage = layoutMessage;
    this.layoutMessageReceived = layoutMessageReceived;
    this.layoutPhotos = layoutPhotos;
    this.layoutReactionDetails = layoutReactionDetails;
    this.layoutReceived = layoutReceived;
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
    this.tvTime = tvTime;
    this.tvTimestamp = tvTimestamp;
    this.tvUnread = tvUnread;
    this.tvUsername = tvUsername;
    this.waveformSeekBar = waveformSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root view of the inflated layout, which callers attach, measure or reuse as a
    // whole.
    return rootView;
  }

  @NonNull
  public static EnoteMessageReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root's layout params are not resolved
    // against any container until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnoteMessageReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment, even when a parent is given, so the inflater returns the
    // layout's own root instead of the parent. The parent only supplies layout params here.
    View root = inflater.inflate(R.layout.enote_message_received, parent, false);
    // Attachment is done by hand after inflation so that root, not the parent, is what bind()
    // receives. For example, inflating into a RecyclerView row container with attachToParent false
    // gives a detached row with the container's layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child surfaces here as the NullPointerException thrown by bind(), after the view
    // has already been added to the parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static EnoteMessageReceivedBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that when the labeled block is left early the
    // failure path knows which view was missing.
    int id;
    // Labeled block used as a single exit for every failed lookup: each null check breaks to the
    // code after the block instead of repeating the error handling.
    missingId: {
      // Lookups run in field order, so only the first absent id is reported. If both cardDate and
      // tvTime were missing, the message would name cardDate and tvTime would never be checked.
      id = R.id.cardDate;
      // findChildViewById searches the descendants of rootView for this id and returns null when
      // none matches. The generic return type lets each result be assigned straight to the
      // declared widget class.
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

      id = R.id.ivIndexPhoto;
      RoundedNetworkImageView ivIndexPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivIndexPhoto == null) {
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

      id = R.id.layoutMessageReceived;
      ConstraintLayout layoutMessageReceived = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageReceived == null) {
        break missingId;
      }

      id = R.id.layoutPhotos;
      ConstraintLayout layoutPhotos = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhotos == null) {
        break missingId;
      }

      id = R.id.layoutReactionDetails;
      RelativeLayout layoutReactionDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionDetails == null) {
        break missingId;
      }

      // The root is not looked up by id but cast directly. A root that is not a ConstraintLayout
      // therefore throws a ClassCastException here, after the earlier lookups have succeeded.
      ConstraintLayout layoutReceived = (ConstraintLayout) rootView;

      // Checking resumes with the remaining ids after the root cast; a failure from here on still
      // reports through the same label.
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

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // This is the last required id; once it resolves, every argument for the constructor is
      // known to be non-null.
      id = R.id.waveformSeekBar;
      WaveformSeekBar waveformSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (waveformSeekBar == null) {
        break missingId;
      }

      // Reached only when no lookup broke out of the block. The root is cast again for the private
      // rootView field, and the same cast object is also passed as layoutReceived.
      return new EnoteMessageReceivedBinding((ConstraintLayout) rootView, cardDate, cardPhotos,
          cardUnread, chipInfo, ivAdPhoto, ivAnimatedPhoto, ivAudioFailed, ivIndexPhoto, ivPlayPause,
          ivTimer, layoutAudio, layoutAudioFailed, layoutDate, layoutInfo, layoutMessage,
          layoutMessageReceived, layoutPhotos, layoutReactionDetails, layoutReceived, layoutUnread,
          layoutWaveform, pbLoadingAudio, reactionImage1, reactionImage2, reactionImage3,
          reactionImage4, reactionLayout1, reactionLayout2, reactionLayout3, reactionLayout4,
          recyclerPhotos, tvAudioFailed, tvDate, tvMessage, tvTime, tvTimestamp, tvUnread,
          tvUsername, waveformSeekBar);
    }
    // Reached only through a break, with id still set to the failed lookup. getResourceName turns
    // that integer into its readable "package:type/entry" form, so the message names the view
    // instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails fast with the resolved name instead of returning a partly filled binding, so callers
    // never have to check individual fields for null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the enote_thread_sent layout, a RelativeLayout root with an image, an inner layout, a
 * TableLayout and three text views beneath it. inflate creates the tree and always routes it
 * through bind. bind fetches each child by id and builds the binding only if all six are found,
 * storing the root both as rootView and as RelativeLayout1. A missing child ends the lookups at
 * once and raises a NullPointerException that carries the resource name of that id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class EnoteThreadSentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final ImageView ivFailed;

  @NonNull
  public final RelativeLayout layoutMessageSent;

  @NonNull
  public final TableLayout tlEnotePhotosSent;

  @NonNull
  public final TextView tvMessageSent;

  @NonNull
  public final TextView tvRead;

  @NonNull
  public final TextView tvTimeSent;

  /**
   * Private so that instances come only from bind, after every view has been found non-null.
   */
  private EnoteThreadSentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull ImageView ivFailed,
      @NonNull RelativeLayout layoutMessageSent, @NonNull TableLayout tlEnotePhotosSent,
      @NonNull TextView tvMessageSent, @NonNull TextView tvRead, @NonNull TextView tvTimeSent) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.ivFailed = ivFailed;
    this.layoutMessageSent = layoutMessageSent;
    this.tlEnotePhotosSent = tlEnotePhotosSent;
    this.tvMessageSent = tvMessageSent;
    this.tvRead = tvRead;
    this.tvTimeSent = tvTimeSent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnoteThreadSentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnoteThreadSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by the addView below only when asked;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.enote_thread_sent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnoteThreadSentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // If ivFailed is present but layoutMessageSent is absent, the block exits after the second
    // lookup with id equal to R.id.layoutMessageSent, and the four later views are never searched.
    missingId: {
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.ivFailed;
      ImageView ivFailed = ViewBindings.findChildViewById(rootView, id);
      if (ivFailed == null) {
        break missingId;
      }

      id = R.id.layoutMessageSent;
      RelativeLayout layoutMessageSent = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageSent == null) {
        break missingId;
      }

      id = R.id.tlEnotePhotosSent;
      TableLayout tlEnotePhotosSent = ViewBindings.findChildViewById(rootView, id);
      if (tlEnotePhotosSent == null) {
        break missingId;
      }

      id = R.id.tvMessageSent;
      TextView tvMessageSent = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageSent == null) {
        break missingId;
      }

      id = R.id.tvRead;
      TextView tvRead = ViewBindings.findChildViewById(rootView, id);
      if (tvRead == null) {
        break missingId;
      }

      id = R.id.tvTimeSent;
      TextView tvTimeSent = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeSent == null) {
        break missingId;
      }

      return new EnoteThreadSentBinding((RelativeLayout) rootView, RelativeLayout1, ivFailed,
          layoutMessageSent, tlEnotePhotosSent, tvMessageSent, tvRead, tvTimeSent);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

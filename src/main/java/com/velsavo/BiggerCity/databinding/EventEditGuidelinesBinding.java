/*
 * Binds the event_edit_guidelines layout. bind locates nine required child views beneath a
 * ConstraintLayout root and stores them in final public fields, and inflate creates the layout
 * from resources before delegating to bind. Any child that cannot be found stops binding with a
 * NullPointerException naming its resource ID, so a returned instance never holds a null field.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class EventEditGuidelinesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnGuidelines;

  @NonNull
  public final TextView eventIntro1;

  @NonNull
  public final TextView eventIntro2;

  @NonNull
  public final ImageView ivEvent;

  @NonNull
  public final ConstraintLayout layoutGuidelines;

  @NonNull
  public final ConstraintLayout layoutIntro;

  @NonNull
  public final ConstraintLayout layoutIntroContainer;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvGuidelines;

  /**
   * Private; the only caller is bind, after every argument has passed its null check.
   */
  private EventEditGuidelinesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnGuidelines, @NonNull TextView eventIntro1, @NonNull TextView eventIntro2,
      @NonNull ImageView ivEvent, @NonNull ConstraintLayout layoutGuidelines,
      @NonNull ConstraintLayout layoutIntro, @NonNull ConstraintLayout layoutIntroContainer,
      @NonNull ProgressBar pbLoading, @NonNull TextView tvGuidelines) {
    this.rootView = rootView;
    this.btnGuidelines = btnGuidelines;
    this.eventIntro1 = eventIntro1;
    this.eventIntro2 = eventIntro2;
    this.ivEvent = ivEvent;
    this.layoutGuidelines = layoutGuidelines;
    this.layoutIntro = layoutIntro;
    this.layoutIntroContainer = layoutIntroContainer;
    this.pbLoading = pbLoading;
    this.tvGuidelines = tvGuidelines;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): with no parent, the root receives no parent
   * layout params and is not attached anywhere.
   */
  @NonNull
  public static EventEditGuidelinesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventEditGuidelinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; attaching separately keeps root pointing at the inflated layout
    // rather than at parent.
    View root = inflater.inflate(R.layout.event_edit_guidelines, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventEditGuidelinesBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it holds the ID of the view that was
    // missing.
    int id;
    missingId: {
      // Lookup order follows the field order; if both btnGuidelines and pbLoading are absent, only
      // btnGuidelines is reported because it is checked first.
      id = R.id.btnGuidelines;
      Button btnGuidelines = ViewBindings.findChildViewById(rootView, id);
      if (btnGuidelines == null) {
        break missingId;
      }

      id = R.id.eventIntro1;
      TextView eventIntro1 = ViewBindings.findChildViewById(rootView, id);
      if (eventIntro1 == null) {
        break missingId;
      }

      id = R.id.eventIntro2;
      TextView eventIntro2 = ViewBindings.findChildViewById(rootView, id);
      if (eventIntro2 == null) {
        break missingId;
      }

      id = R.id.ivEvent;
      ImageView ivEvent = ViewBindings.findChildViewById(rootView, id);
      if (ivEvent == null) {
        break missingId;
      }

      id = R.id.layoutGuidelines;
      ConstraintLayout layoutGuidelines = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuidelines == null) {
        break missingId;
      }

      id = R.id.layoutIntro;
      ConstraintLayout layoutIntro = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntro == null) {
        break missingId;
      }

      id = R.id.layoutIntroContainer;
      ConstraintLayout layoutIntroContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntroContainer == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tvGuidelines;
      TextView tvGuidelines = ViewBindings.findChildViewById(rootView, id);
      if (tvGuidelines == null) {
        break missingId;
      }

      // Runs only when all nine views were found; casting rootView throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new EventEditGuidelinesBinding((ConstraintLayout) rootView, btnGuidelines, eventIntro1,
          eventIntro2, ivEvent, layoutGuidelines, layoutIntro, layoutIntroContainer, pbLoading,
          tvGuidelines);
    }
    // Converts the failing ID to a name such as package:id/tvGuidelines for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

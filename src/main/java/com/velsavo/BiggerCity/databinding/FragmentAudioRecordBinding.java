/*
 * Binds the fragment_audio_record layout and exposes its record button, its timestamp and title
 * text views and the custom waveform view as typed fields. inflate builds the tree from the layout
 * resource and delegates to bind. bind looks up the children in a fixed order and either builds
 * the binding or throws, naming the first id it could not find.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.enotes.AudioRecordWaveformView;

public final class FragmentAudioRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnRecord;

  @NonNull
  public final TextView tvTimestamp;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final AudioRecordWaveformView waveformView;

  private FragmentAudioRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnRecord, @NonNull TextView tvTimestamp, @NonNull TextView tvTitle,
      @NonNull AudioRecordWaveformView waveformView) {
    this.rootView = rootView;
    this.btnRecord = btnRecord;
    this.tvTimestamp = tvTimestamp;
    this.tvTitle = tvTitle;
    this.waveformView = waveformView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached by the inflater. It is added manually when attachToParent is true,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_audio_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioRecordBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump straight to the error path while id still holds the
    // failing id. If btnRecord is found but tvTimestamp is not, the message names tvTimestamp's
    // resource, and the later ids are never checked.
    missingId: {
      id = R.id.btnRecord;
      ImageButton btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.tvTimestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.waveformView;
      // The result is cast to AudioRecordWaveformView on assignment. A view with this id but
      // another class raises ClassCastException instead of the missing-id error.
      AudioRecordWaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      return new FragmentAudioRecordBinding((ConstraintLayout) rootView, btnRecord, tvTimestamp,
          tvTitle, waveformView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

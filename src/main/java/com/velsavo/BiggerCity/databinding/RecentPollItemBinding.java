/*
 * Wraps the recent_poll_item layout so callers reach its background container and three text views
 * through typed final fields instead of repeated lookups. Both inflate overloads end in bind, and
 * bind can also wrap a root that was inflated elsewhere. Construction either finds every required
 * child or fails with a NullPointerException naming the missing id.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class RecentPollItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout pollBackgroundView;

  @NonNull
  public final TextView tvPollDay;

  @NonNull
  public final TextView tvPollTitle;

  @NonNull
  public final TextView tvVotes;

  private RecentPollItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout pollBackgroundView, @NonNull TextView tvPollDay,
      @NonNull TextView tvPollTitle, @NonNull TextView tvVotes) {
    this.rootView = rootView;
    this.pollBackgroundView = pollBackgroundView;
    this.tvPollDay = tvPollDay;
    this.tvPollTitle = tvPollTitle;
    this.tvVotes = tvVotes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentPollItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentPollItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from it, while false keeps
    // the root detached. Attaching happens only in the next step, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.recent_poll_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentPollItemBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block. Because id is set before each lookup, it
    // then holds the id of the first view that was not found, checked in the order written here.
    missingId: {
      id = R.id.pollBackgroundView;
      ConstraintLayout pollBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (pollBackgroundView == null) {
        break missingId;
      }

      id = R.id.tvPollDay;
      TextView tvPollDay = ViewBindings.findChildViewById(rootView, id);
      if (tvPollDay == null) {
        break missingId;
      }

      id = R.id.tvPollTitle;
      TextView tvPollTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPollTitle == null) {
        break missingId;
      }

      id = R.id.tvVotes;
      TextView tvVotes = ViewBindings.findChildViewById(rootView, id);
      if (tvVotes == null) {
        break missingId;
      }

      return new RecentPollItemBinding((ConstraintLayout) rootView, pollBackgroundView, tvPollDay,
          tvPollTitle, tvVotes);
    }
    // getResourceName turns the numeric id into readable text, so a missing tvVotes yields
    // "Missing required view with ID: " followed by a name ending in id/tvVotes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

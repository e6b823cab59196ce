/*
 * Binds the call history layout: a ConstraintLayout root, a swipe-refresh container, a
 * RecyclerView and an included no-results view. That included view is wrapped in its own
 * ViewNoSearchResultsBinding rather than exposed as a plain View. inflate builds the layout and
 * then defers to bind, which checks the required ids in order and throws on the first one that is
 * missing.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentCallHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind takes it from the root rather than searching for it.
   */
  @NonNull
  public final ConstraintLayout layoutCallHistory;

  @NonNull
  public final ViewNoSearchResultsBinding layoutNoneFound;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final RecyclerView recyclerCallHistory;

  private FragmentCallHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutCallHistory,
      @NonNull ViewNoSearchResultsBinding layoutNoneFound,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull RecyclerView recyclerCallHistory) {
    this.rootView = rootView;
    this.layoutCallHistory = layoutCallHistory;
    this.layoutNoneFound = layoutNoneFound;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.recyclerCallHistory = recyclerCallHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the call returns the layout root; the parent is added to
    // manually below and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_call_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallHistoryBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // If the root is not a ConstraintLayout, this cast throws ClassCastException before any id
      // is checked.
      ConstraintLayout layoutCallHistory = (ConstraintLayout) rootView;

      id = R.id.layoutNoneFound;
      View layoutNoneFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoneFound == null) {
        break missingId;
      }
      // The nested bind runs its own checks on the included view before the remaining lookups
      // here. Nothing catches an error it throws, so that error reaches the caller directly.
      ViewNoSearchResultsBinding binding_layoutNoneFound = ViewNoSearchResultsBinding.bind(layoutNoneFound);

      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerCallHistory;
      RecyclerView recyclerCallHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCallHistory == null) {
        break missingId;
      }

      return new FragmentCallHistoryBinding((ConstraintLayout) rootView, layoutCallHistory,
          binding_layoutNoneFound, layoutSwipeRefresh, recyclerCallHistory);
    }
    // For example, if only recyclerCallHistory is absent, id still holds R.id.recyclerCallHistory
    // when the block is left, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

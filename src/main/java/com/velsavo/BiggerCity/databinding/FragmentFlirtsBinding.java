/*
 * Binds the fragment_flirts layout: a RelativeLayout root holding a SwipeRefreshLayout, a
 * RecyclerView and an included block wrapped in its own ViewNoSearchResultsBinding. inflate
 * creates the tree and hands the root to bind, which resolves the three children in order and
 * builds the holder, or throws a NullPointerException naming the first id it could not find.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentFlirtsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding built from the view found under id layoutNoneFound, not the raw view, so the
   * included block's own views are reached through its fields.
   */
  @NonNull
  public final ViewNoSearchResultsBinding layoutNoneFound;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final RecyclerView recyclerFlirts;

  private FragmentFlirtsBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewNoSearchResultsBinding layoutNoneFound,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull RecyclerView recyclerFlirts) {
    this.rootView = rootView;
    this.layoutNoneFound = layoutNoneFound;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.recyclerFlirts = recyclerFlirts;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFlirtsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlirtsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; with attachToParent true the root is added below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_flirts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlirtsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layoutNoneFound;
      // Fetched as a plain View because only the nested binding needs its concrete type; the null
      // check comes first so the message names layoutNoneFound.
      View layoutNoneFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoneFound == null) {
        break missingId;
      }
      // The included view is handed to the nested bind before the remaining lookups, so that step
      // runs ahead of the swipe-refresh and list checks.
      ViewNoSearchResultsBinding binding_layoutNoneFound = ViewNoSearchResultsBinding.bind(layoutNoneFound);

      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerFlirts;
      RecyclerView recyclerFlirts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFlirts == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; another type throws ClassCastException
      // here.
      return new FragmentFlirtsBinding((RelativeLayout) rootView, binding_layoutNoneFound,
          layoutSwipeRefresh, recyclerFlirts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

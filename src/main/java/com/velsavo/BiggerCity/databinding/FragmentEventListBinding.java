/*
 * Binds the event list layout. inflate inflates fragment_event_list, and bind looks up the filter
 * button, the horizontal filter scroller, the swipe-refresh container, the events list and the
 * filter text. It also wraps an included no-results view in a ViewNoSearchResultsBinding. Every
 * field is required and non-null, and the first missing view aborts bind with a
 * NullPointerException naming its ID. layoutEvents is not a child but the root itself.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velsavo.BiggerCity.R;

public final class FragmentEventListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabFilters;

  @NonNull
  public final HorizontalScrollView horizontalScrollView1;

  @NonNull
  public final RelativeLayout layoutEvents;

  /**
   * Nested binding over the included no-results view, so that view's own children are reached
   * through it.
   */
  @NonNull
  public final ViewNoSearchResultsBinding layoutNoneFound;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final RecyclerView recyclerEvents;

  @NonNull
  public final TextView tvFilterList;

  /**
   * Private: instances exist only through bind, after every required view has been found.
   */
  private FragmentEventListBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabFilters,
      @NonNull HorizontalScrollView horizontalScrollView1, @NonNull RelativeLayout layoutEvents,
      @NonNull ViewNoSearchResultsBinding layoutNoneFound,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull RecyclerView recyclerEvents,
      @NonNull TextView tvFilterList) {
    this.rootView = rootView;
    this.fabFilters = fabFilters;
    this.horizontalScrollView1 = horizontalScrollView1;
    this.layoutEvents = layoutEvents;
    this.layoutNoneFound = layoutNoneFound;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.recyclerEvents = recyclerEvents;
    this.tvFilterList = tvFilterList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation, so bind always receives the layout's own root. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_event_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fabFilters;
      FloatingActionButton fabFilters = ViewBindings.findChildViewById(rootView, id);
      if (fabFilters == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView1;
      HorizontalScrollView horizontalScrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView1 == null) {
        break missingId;
      }

      // Same object as rootView, cast to RelativeLayout, so no lookup or null check is needed for
      // it.
      RelativeLayout layoutEvents = (RelativeLayout) rootView;

      id = R.id.layoutNoneFound;
      // Looked up as a plain View and wrapped only after its null check succeeds.
      View layoutNoneFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoneFound == null) {
        break missingId;
      }
      // Created before the remaining lookups. A miss further down discards it along with the rest.
      ViewNoSearchResultsBinding binding_layoutNoneFound = ViewNoSearchResultsBinding.bind(layoutNoneFound);

      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerEvents;
      RecyclerView recyclerEvents = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEvents == null) {
        break missingId;
      }

      // Last required lookup. If it passes, every field is set and the binding is built.
      id = R.id.tvFilterList;
      TextView tvFilterList = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterList == null) {
        break missingId;
      }

      return new FragmentEventListBinding((RelativeLayout) rootView, fabFilters, horizontalScrollView1, layoutEvents, binding_layoutNoneFound, layoutSwipeRefresh, recyclerEvents, tvFilterList);
    }
    // Example: a layout without recyclerEvents breaks out with id equal to R.id.recyclerEvents,
    // giving a message that ends in id/recyclerEvents.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

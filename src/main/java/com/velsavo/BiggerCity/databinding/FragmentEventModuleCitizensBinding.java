/*
 * Binds the citizens list layout of the event module. inflate inflates
 * fragment_event_module_citizens. bind then checks each required child in turn and passes the
 * views, plus a ViewNoSearchResultsBinding for the included no-results view, to the private
 * constructor. Unlike the event list binding, it has no filter button and no root alias, and it
 * adds a title text view. A missing child stops bind with a NullPointerException naming its ID.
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

import com.velsavo.BiggerCity.R;

public final class FragmentEventModuleCitizensBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HorizontalScrollView horizontalScrollView1;

  /**
   * Wraps the included no-results view. bind creates it only after that include is found.
   */
  @NonNull
  public final ViewNoSearchResultsBinding layoutNoneFound;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final RecyclerView recyclerCitizens;

  @NonNull
  public final TextView tvFilterList;

  @NonNull
  public final TextView tvFragTitle;

  /**
   * Private, so every instance comes from bind with all six child references non-null.
   */
  private FragmentEventModuleCitizensBinding(@NonNull RelativeLayout rootView,
      @NonNull HorizontalScrollView horizontalScrollView1,
      @NonNull ViewNoSearchResultsBinding layoutNoneFound,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull RecyclerView recyclerCitizens,
      @NonNull TextView tvFilterList, @NonNull TextView tvFragTitle) {
    this.rootView = rootView;
    this.horizontalScrollView1 = horizontalScrollView1;
    this.layoutNoneFound = layoutNoneFound;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.recyclerCitizens = recyclerCitizens;
    this.tvFilterList = tvFilterList;
    this.tvFragTitle = tvFragTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventModuleCitizensBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventModuleCitizensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_event_module_citizens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventModuleCitizensBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path below knows which ID failed.
    int id;
    missingId: {
      id = R.id.horizontalScrollView1;
      HorizontalScrollView horizontalScrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView1 == null) {
        break missingId;
      }

      id = R.id.layoutNoneFound;
      View layoutNoneFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoneFound == null) {
        break missingId;
      }
      // Wrapped immediately after its null check, before the remaining lookups run.
      ViewNoSearchResultsBinding binding_layoutNoneFound = ViewNoSearchResultsBinding.bind(layoutNoneFound);

      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerCitizens;
      RecyclerView recyclerCitizens = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCitizens == null) {
        break missingId;
      }

      id = R.id.tvFilterList;
      TextView tvFilterList = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterList == null) {
        break missingId;
      }

      id = R.id.tvFragTitle;
      TextView tvFragTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFragTitle == null) {
        break missingId;
      }

      // rootView is cast only here, so a root that is not a RelativeLayout passes every lookup and
      // then fails with ClassCastException.
      return new FragmentEventModuleCitizensBinding((RelativeLayout) rootView,
          horizontalScrollView1, binding_layoutNoneFound, layoutSwipeRefresh, recyclerCitizens,
          tvFilterList, tvFragTitle);
    }
    // Resolves the failing numeric id to its resource name. For example, the name ends in
    // id/tvFragTitle when the title view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

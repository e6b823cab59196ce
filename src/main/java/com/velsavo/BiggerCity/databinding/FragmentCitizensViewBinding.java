/*
 * Binds the citizens list layout: two action buttons, a horizontal discover strip with a spinner
 * and a list, the main citizens list inside a swipe-refresh container, and three included layouts.
 * Those three (location prompt, no results and upgrade) are each wrapped in their own binding.
 * bind looks up the thirteen required children in a fixed order, binds each included layout as
 * soon as it is found, and returns an instance only when every step succeeds.
 * FragmentCitizensGridBinding reaches this class through bind on its citizensView child, so a
 * missing view reported from here may come from either screen.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velsavo.BiggerCity.R;

public final class FragmentCitizensViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabFilters;

  @NonNull
  public final FloatingActionButton fabRefresh;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final RelativeLayout layoutDiscover;

  /**
   * Holds bindings rather than views, so callers reach the included layout's children through this
   * field; the included layout's root is available through its getRoot.
   */
  @NonNull
  public final ViewDetermineLocationBinding layoutGetLocation;

  @NonNull
  public final ViewNoSearchResultsBinding layoutNoneFound;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final ViewUpgradeBinding layoutUpgrade;

  @NonNull
  public final RecyclerView recyclerCitizens;

  @NonNull
  public final RecyclerView recyclerDiscover;

  @NonNull
  public final Spinner spDiscover;

  @NonNull
  public final TextView tvDiscover;

  @NonNull
  public final TextView tvFilterList;

  private FragmentCitizensViewBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabFilters, @NonNull FloatingActionButton fabRefresh,
      @NonNull HorizontalScrollView horizontalScrollView, @NonNull RelativeLayout layoutDiscover,
      @NonNull ViewDetermineLocationBinding layoutGetLocation,
      @NonNull ViewNoSearchResultsBinding layoutNoneFound,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull ViewUpgradeBinding layoutUpgrade,
      @NonNull RecyclerView recyclerCitizens, @NonNull RecyclerView recyclerDiscover,
      @NonNull Spinner spDiscover, @NonNull TextView tvDiscover, @NonNull TextView tvFilterList) {
    this.rootView = rootView;
    this.fabFilters = fabFilters;
    this.fabRefresh = fabRefresh;
    this.horizontalScrollView = horizontalScrollView;
    this.layoutDiscover = layoutDiscover;
    this.layoutGetLocation = layoutGetLocation;
    this.layoutNoneFound = layoutNoneFound;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.layoutUpgrade = layoutUpgrade;
    this.recyclerCitizens = recyclerCitizens;
    this.recyclerDiscover = recyclerDiscover;
    this.spDiscover = spDiscover;
    this.tvDiscover = tvDiscover;
    this.tvFilterList = tvFilterList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCitizensViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCitizensViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root comes back unattached so that bind receives the layout root; with attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_citizens_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCitizensViewBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    // Every check sets id first, so a break always leaves id on the view that failed. Checks stop
    // at the first miss, so with fabRefresh and spDiscover both missing, only fabRefresh is
    // reported.
    missingId: {
      id = R.id.fabFilters;
      FloatingActionButton fabFilters = ViewBindings.findChildViewById(rootView, id);
      if (fabFilters == null) {
        break missingId;
      }

      id = R.id.fabRefresh;
      FloatingActionButton fabRefresh = ViewBindings.findChildViewById(rootView, id);
      if (fabRefresh == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.layoutDiscover;
      RelativeLayout layoutDiscover = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscover == null) {
        break missingId;
      }

      id = R.id.layoutGetLocation;
      View layoutGetLocation = ViewBindings.findChildViewById(rootView, id);
      if (layoutGetLocation == null) {
        break missingId;
      }
      // Binding the included layout here means its own required views are checked before
      // layoutNoneFound and the rest. An error from this call propagates unchanged, with its own
      // message rather than the one built below.
      ViewDetermineLocationBinding binding_layoutGetLocation = ViewDetermineLocationBinding.bind(layoutGetLocation);

      id = R.id.layoutNoneFound;
      View layoutNoneFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoneFound == null) {
        break missingId;
      }
      // Same pattern as the location layout: the included no-results view must exist, and its
      // children are checked by ViewNoSearchResultsBinding.bind.
      ViewNoSearchResultsBinding binding_layoutNoneFound = ViewNoSearchResultsBinding.bind(layoutNoneFound);

      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.layoutUpgrade;
      View layoutUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpgrade == null) {
        break missingId;
      }
      // The last included layout; after this only plain views are looked up.
      ViewUpgradeBinding binding_layoutUpgrade = ViewUpgradeBinding.bind(layoutUpgrade);

      id = R.id.recyclerCitizens;
      RecyclerView recyclerCitizens = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCitizens == null) {
        break missingId;
      }

      id = R.id.recyclerDiscover;
      RecyclerView recyclerDiscover = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDiscover == null) {
        break missingId;
      }

      id = R.id.spDiscover;
      Spinner spDiscover = ViewBindings.findChildViewById(rootView, id);
      if (spDiscover == null) {
        break missingId;
      }

      id = R.id.tvDiscover;
      TextView tvDiscover = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscover == null) {
        break missingId;
      }

      id = R.id.tvFilterList;
      TextView tvFilterList = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterList == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups and the three nested binds succeed; the root must
      // be a RelativeLayout or the cast throws ClassCastException.
      return new FragmentCitizensViewBinding((RelativeLayout) rootView, fabFilters, fabRefresh,
          horizontalScrollView, layoutDiscover, binding_layoutGetLocation, binding_layoutNoneFound,
          layoutSwipeRefresh, binding_layoutUpgrade, recyclerCitizens, recyclerDiscover, spDiscover,
          tvDiscover, tvFilterList);
    }
    // Example: if recyclerDiscover is missing, the earlier views and nested bindings have already
    // been found or built, id equals R.id.recyclerDiscover, and the message ends with that id's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

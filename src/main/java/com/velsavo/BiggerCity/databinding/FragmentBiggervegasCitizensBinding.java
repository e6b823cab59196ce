/*
 * Wraps the citizens screen layout so its views are held as typed fields and are not looked up
 * again. Callers get an instance from inflate or bind, and both end in bind. bind finds each
 * required view by id in a fixed order and throws on the first one that is absent. The no-results
 * area is an included layout, so it is exposed as its own binding object rather than as a raw
 * view.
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

public final class FragmentBiggervegasCitizensBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HorizontalScrollView horizontalScrollView1;

  /**
   * Wraps the included no-results layout; its inner views are reached through this object, not
   * through the root.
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
   * Private, so every instance passes through bind, and every field is set from a view that was
   * found.
   */
  private FragmentBiggervegasCitizensBinding(@NonNull RelativeLayout rootView,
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
  public static FragmentBiggervegasCitizensBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no parent layout params are applied to the root and it is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBiggervegasCitizensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for its layout params, with attach set to false, so this call
    // returns the layout's own root for bind. When attachToParent is true, the parent must be
    // non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_biggervegas_citizens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBiggervegasCitizensBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was not
      // found.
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

      // The root is cast without a check, so a layout whose top view is not a RelativeLayout fails
      // here with a ClassCastException.
      return new FragmentBiggervegasCitizensBinding((RelativeLayout) rootView,
          horizontalScrollView1, binding_layoutNoneFound, layoutSwipeRefresh, recyclerCitizens,
          tvFilterList, tvFragTitle);
    }
    // Turns the numeric id into its resource name, so the message shows which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

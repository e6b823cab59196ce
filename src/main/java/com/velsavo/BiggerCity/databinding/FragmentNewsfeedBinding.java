/*
 * Binds the newsfeed layout, whose root is a BuzzRelativeLayout, and exposes its refresh button,
 * filter strip, list, swipe container and two included layouts. bind finds each required view in
 * order and throws, naming the first one that is absent. Each of the two included layouts is found
 * as a plain View and then wrapped in its own binding. inflate builds the tree and passes its root
 * to bind.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.buzz.BuzzRelativeLayout;

public final class FragmentNewsfeedBinding implements ViewBinding {
  @NonNull
  private final BuzzRelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabRefresh;

  @NonNull
  public final HorizontalScrollView horizontalScrollView1;

  /**
   * Binding for the included location layout; its inner views are reached through this object.
   */
  @NonNull
  public final ViewDetermineLocationBinding layoutGetLocation;

  /**
   * The root view again under a public name; it is not a child.
   */
  @NonNull
  public final BuzzRelativeLayout layoutMain;

  @NonNull
  public final ViewNoSearchResultsBinding layoutNoneFound;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final RecyclerView recyclerNewsfeed;

  @NonNull
  public final TextView tvFilterList;

  /**
   * Takes two nested bindings in place of the included views, so the raw included roots are not
   * kept as fields.
   */
  private FragmentNewsfeedBinding(@NonNull BuzzRelativeLayout rootView,
      @NonNull FloatingActionButton fabRefresh, @NonNull HorizontalScrollView horizontalScrollView1,
      @NonNull ViewDetermineLocationBinding layoutGetLocation,
      @NonNull BuzzRelativeLayout layoutMain, @NonNull ViewNoSearchResultsBinding layoutNoneFound,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull RecyclerView recyclerNewsfeed,
      @NonNull TextView tvFilterList) {
    this.rootView = rootView;
    this.fabRefresh = fabRefresh;
    this.horizontalScrollView1 = horizontalScrollView1;
    this.layoutGetLocation = layoutGetLocation;
    this.layoutMain = layoutMain;
    this.layoutNoneFound = layoutNoneFound;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.recyclerNewsfeed = recyclerNewsfeed;
    this.tvFilterList = tvFilterList;
  }

  @Override
  @NonNull
  public BuzzRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsfeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsfeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_newsfeed, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsfeedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fabRefresh;
      FloatingActionButton fabRefresh = ViewBindings.findChildViewById(rootView, id);
      if (fabRefresh == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView1;
      HorizontalScrollView horizontalScrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView1 == null) {
        break missingId;
      }

      id = R.id.layoutGetLocation;
      View layoutGetLocation = ViewBindings.findChildViewById(rootView, id);
      if (layoutGetLocation == null) {
        break missingId;
      }
      // Wraps the included view; this happens only after the null check, so bind is never handed a
      // null view.
      ViewDetermineLocationBinding binding_layoutGetLocation = ViewDetermineLocationBinding.bind(layoutGetLocation);

      // Casts the root rather than looking up a view, and id is not changed, so this step can
      // never be reported as missing. It fails with a ClassCastException if the root is of another
      // type.
      BuzzRelativeLayout layoutMain = (BuzzRelativeLayout) rootView;

      id = R.id.layoutNoneFound;
      View layoutNoneFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoneFound == null) {
        break missingId;
      }
      // The second included layout is wrapped the same way as the location layout.
      ViewNoSearchResultsBinding binding_layoutNoneFound = ViewNoSearchResultsBinding.bind(layoutNoneFound);

      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerNewsfeed;
      RecyclerView recyclerNewsfeed = ViewBindings.findChildViewById(rootView, id);
      if (recyclerNewsfeed == null) {
        break missingId;
      }

      id = R.id.tvFilterList;
      TextView tvFilterList = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterList == null) {
        break missingId;
      }

      // The root is cast to BuzzRelativeLayout once more and fills both the rootView and
      // layoutMain slots.
      return new FragmentNewsfeedBinding((BuzzRelativeLayout) rootView, fabRefresh,
          horizontalScrollView1, binding_layoutGetLocation, layoutMain, binding_layoutNoneFound,
          layoutSwipeRefresh, recyclerNewsfeed, tvFilterList);
    }
    // id still holds the id whose lookup returned null, so this names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

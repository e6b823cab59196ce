/*
 * Binds the fragment_event_module_stream layout, whose root is a BuzzRelativeLayout, to typed
 * references for a horizontal scroll strip, a filter text, a swipe-to-refresh wrapper, a newsfeed
 * RecyclerView and a no-results panel. inflate creates the tree and passes it to bind. bind
 * resolves the children in field order and throws on the first one that is absent. The no-results
 * panel is an included layout, so it is exposed as a nested ViewNoSearchResultsBinding rather than
 * a bare view. The root is reachable both through getRoot and through layoutMain.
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

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.buzz.BuzzRelativeLayout;

public final class FragmentEventModuleStreamBinding implements ViewBinding {
  @NonNull
  private final BuzzRelativeLayout rootView;

  @NonNull
  public final HorizontalScrollView horizontalScrollView1;

  @NonNull
  public final BuzzRelativeLayout layoutMain;

  /**
   * Holds a nested binding built from the child found under R.id.layoutNoneFound, not the view
   * itself.
   */
  @NonNull
  public final ViewNoSearchResultsBinding layoutNoneFound;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final RecyclerView recyclerNewsfeed;

  @NonNull
  public final TextView tvFilterList;

  private FragmentEventModuleStreamBinding(@NonNull BuzzRelativeLayout rootView,
      @NonNull HorizontalScrollView horizontalScrollView1, @NonNull BuzzRelativeLayout layoutMain,
      @NonNull ViewNoSearchResultsBinding layoutNoneFound,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull RecyclerView recyclerNewsfeed,
      @NonNull TextView tvFilterList) {
    this.rootView = rootView;
    this.horizontalScrollView1 = horizontalScrollView1;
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
  public static FragmentEventModuleStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventModuleStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled below rather than by the inflater, so the returned view is always this
    // layout's root; asking to attach with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_event_module_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventModuleStreamBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing required view can be reported.
    int id;
    missingId: {
      id = R.id.horizontalScrollView1;
      HorizontalScrollView horizontalScrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView1 == null) {
        break missingId;
      }

      // layoutMain is the root's own id, and ViewBindings.findChildViewById searches only beneath
      // the root, so the root is cast and reused instead of looked up; it needs no null check and
      // leaves id unchanged.
      BuzzRelativeLayout layoutMain = (BuzzRelativeLayout) rootView;

      id = R.id.layoutNoneFound;
      View layoutNoneFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoneFound == null) {
        break missingId;
      }
      // The found view is handed to ViewNoSearchResultsBinding.bind, and the field keeps the
      // returned binding rather than the raw view.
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

      // rootView is cast here and for layoutMain, so both references point to the same
      // BuzzRelativeLayout object; a root of another type already fails at the earlier cast.
      return new FragmentEventModuleStreamBinding((BuzzRelativeLayout) rootView, horizontalScrollView1,
          layoutMain, binding_layoutNoneFound, layoutSwipeRefresh, recyclerNewsfeed, tvFilterList);
    }
    // Example: if recyclerNewsfeed is missing, id was last set to R.id.recyclerNewsfeed before the
    // break, so that name appears in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

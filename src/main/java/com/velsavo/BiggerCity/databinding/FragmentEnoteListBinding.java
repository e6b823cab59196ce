/*
 * Binds the e-note list layout, whose RelativeLayout root holds a swipe-to-refresh container, a
 * RecyclerView and an included empty-results view. The included view is exposed as its own
 * ViewNoSearchResultsBinding rather than as a plain View, so callers reach its children through
 * that object. inflate builds R.layout.fragment_enote_list and hands the root to bind. bind checks
 * three ids in order and throws an exception naming the first one absent.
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

/**
* View binding for fragment_enote_list.xml.
*/
public final class FragmentEnoteListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding that bind creates from the view with id layoutNoneFound, not the raw view
   * itself.
   */
  @NonNull
  public final ViewNoSearchResultsBinding layoutNoneFound;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final RecyclerView recyclerEnotes;

  private FragmentEnoteListBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewNoSearchResultsBinding layoutNoneFound,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull RecyclerView recyclerEnotes) {
    this.rootView = rootView;
    this.layoutNoneFound = layoutNoneFound;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.recyclerEnotes = recyclerEnotes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnoteListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnoteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the LayoutParams; attaching is done below, so bind always receives
    // this layout's root.
    View root = inflater.inflate(R.layout.fragment_enote_list, parent, false);
    // attachToParent set to true requires a non-null parent, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnoteListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.layoutNoneFound;
      View layoutNoneFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoneFound == null) {
        break missingId;
      }
      // The found view is wrapped straight away, so anything thrown by
      // ViewNoSearchResultsBinding.bind reaches the caller before layoutSwipeRefresh and
      // recyclerEnotes are checked.
      ViewNoSearchResultsBinding binding_layoutNoneFound = ViewNoSearchResultsBinding.bind(layoutNoneFound);

      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerEnotes;
      RecyclerView recyclerEnotes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEnotes == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new FragmentEnoteListBinding((RelativeLayout) rootView, binding_layoutNoneFound,
          layoutSwipeRefresh, recyclerEnotes);
    }
    // Reached only through a break. A missing recyclerEnotes, for example, gives a message ending
    // in "id/recyclerEnotes".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

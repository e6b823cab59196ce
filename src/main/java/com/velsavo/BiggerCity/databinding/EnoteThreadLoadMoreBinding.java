/*
 * Binds the enote_thread_load_more layout: a RelativeLayout root with a ProgressBar and a TextView
 * below it. bind takes the root as loadMoreLayout and looks up pbLoadMore, then tvLoadMore. It
 * throws a NullPointerException naming the first id not found. inflate creates the tree and routes
 * it through bind in the same way.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class EnoteThreadLoadMoreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as the root and getRoot; it is not found by id.
   */
  @NonNull
  public final RelativeLayout loadMoreLayout;

  @NonNull
  public final ProgressBar pbLoadMore;

  @NonNull
  public final TextView tvLoadMore;

  private EnoteThreadLoadMoreBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout loadMoreLayout, @NonNull ProgressBar pbLoadMore,
      @NonNull TextView tvLoadMore) {
    this.rootView = rootView;
    this.loadMoreLayout = loadMoreLayout;
    this.pbLoadMore = pbLoadMore;
    this.tvLoadMore = tvLoadMore;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnoteThreadLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnoteThreadLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true; the view is added before bind, so it
    // stays in parent even if bind throws.
    View root = inflater.inflate(R.layout.enote_thread_load_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnoteThreadLoadMoreBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the error below reports.
    int id;
    missingId: {
      // The cast runs before the lookups, so a root that is not a RelativeLayout fails with
      // ClassCastException before any id is checked.
      RelativeLayout loadMoreLayout = (RelativeLayout) rootView;

      // pbLoadMore is checked first, so if both views are missing the error names pbLoadMore.
      id = R.id.pbLoadMore;
      ProgressBar pbLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadMore == null) {
        break missingId;
      }

      id = R.id.tvLoadMore;
      TextView tvLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadMore == null) {
        break missingId;
      }

      return new EnoteThreadLoadMoreBinding((RelativeLayout) rootView, loadMoreLayout, pbLoadMore,
          tvLoadMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id is R.id.pbLoadMore or R.id.tvLoadMore here, whichever lookup came back null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the recent_search_list_item layout, whose root is a RelativeLayout, to five required text
 * views for date, flag, address, description and name. Inflating routes through bind, which looks
 * up each child below the root and builds the binding only if all five exist. Otherwise it throws
 * a NullPointerException that names the first missing one.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class RecentSearchListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvRecentAddress;

  @NonNull
  public final TextView tvRecentDescription;

  @NonNull
  public final TextView tvRecentName;

  private RecentSearchListItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvDate,
      @NonNull TextView tvFlag, @NonNull TextView tvRecentAddress,
      @NonNull TextView tvRecentDescription, @NonNull TextView tvRecentName) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvFlag = tvFlag;
    this.tvRecentAddress = tvRecentAddress;
    this.tvRecentDescription = tvRecentDescription;
    this.tvRecentName = tvRecentName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentSearchListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentSearchListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here, with no attaching yet. A true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.recent_search_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentSearchListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order: tvDate, tvFlag, tvRecentAddress, tvRecentDescription,
    // tvRecentName. For example, if both tvFlag and tvRecentName are absent, the loop stops at
    // tvFlag and only that id is reported.
    missingId: {
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvFlag;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      id = R.id.tvRecentAddress;
      TextView tvRecentAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentAddress == null) {
        break missingId;
      }

      id = R.id.tvRecentDescription;
      TextView tvRecentDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentDescription == null) {
        break missingId;
      }

      id = R.id.tvRecentName;
      TextView tvRecentName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentName == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws ClassCastException after all
      // children were found.
      return new RecentSearchListItemBinding((RelativeLayout) rootView, tvDate, tvFlag,
          tvRecentAddress, tvRecentDescription, tvRecentName);
    }
    // Only reached by a break, when id still names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the events filter layout, whose root is a ScrollView, to typed final fields
 * so callers reach them without their own lookups. The inflate methods inflate
 * R.layout.events_activity_filter and hand the root to bind, or a caller can call bind directly on
 * a view inflated from that layout. bind looks up each required child by id in a fixed order and
 * either builds the instance or throws on the first one missing, so a returned instance has every
 * field set.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class EventsActivityFilterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnApplyFilter;

  @NonNull
  public final LinearLayout filterList;

  @NonNull
  public final RelativeLayout rlCategory;

  @NonNull
  public final RelativeLayout rlLocation;

  @NonNull
  public final RelativeLayout rlMonth;

  /**
   * Not found by an id lookup: bind casts the root itself into this field, so it and getRoot()
   * return one ScrollView.
   */
  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final Spinner spCategory;

  @NonNull
  public final Spinner spLocation;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvFilter;

  @NonNull
  public final TextView tvLocationFilter;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final TextView tvMonthSelection;

  private EventsActivityFilterBinding(@NonNull ScrollView rootView, @NonNull Button btnApplyFilter,
      @NonNull LinearLayout filterList, @NonNull RelativeLayout rlCategory,
      @NonNull RelativeLayout rlLocation, @NonNull RelativeLayout rlMonth,
      @NonNull ScrollView scrollView1, @NonNull Spinner spCategory, @NonNull Spinner spLocation,
      @NonNull TextView tvCategory, @NonNull TextView tvFilter, @NonNull TextView tvLocationFilter,
      @NonNull TextView tvMonth, @NonNull TextView tvMonthSelection) {
    this.rootView = rootView;
    this.btnApplyFilter = btnApplyFilter;
    this.filterList = filterList;
    this.rlCategory = rlCategory;
    this.rlLocation = rlLocation;
    this.rlMonth = rlMonth;
    this.scrollView1 = scrollView1;
    this.spCategory = spCategory;
    this.spLocation = spLocation;
    this.tvCategory = tvCategory;
    this.tvFilter = tvFilter;
    this.tvLocationFilter = tvLocationFilter;
    this.tvMonth = tvMonth;
    this.tvMonthSelection = tvMonthSelection;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsActivityFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsActivityFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attachToParent is true, because a non-null parent is still used to
    // build the root's layout params while attaching is done by hand below. With attachToParent
    // true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.events_activity_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsActivityFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching, so a break leaves id naming the view that
    // was not found, which the code after this block reads.
    missingId: {
      id = R.id.btnApplyFilter;
      // findChildViewById searches beneath rootView, not rootView itself, which is why the root's
      // own field is filled by a cast further down.
      Button btnApplyFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyFilter == null) {
        break missingId;
      }

      id = R.id.filter_list;
      LinearLayout filterList = ViewBindings.findChildViewById(rootView, id);
      if (filterList == null) {
        break missingId;
      }

      id = R.id.rlCategory;
      RelativeLayout rlCategory = ViewBindings.findChildViewById(rootView, id);
      if (rlCategory == null) {
        break missingId;
      }

      id = R.id.rlLocation;
      RelativeLayout rlLocation = ViewBindings.findChildViewById(rootView, id);
      if (rlLocation == null) {
        break missingId;
      }

      id = R.id.rlMonth;
      RelativeLayout rlMonth = ViewBindings.findChildViewById(rootView, id);
      if (rlMonth == null) {
        break missingId;
      }

      // If the root is not a ScrollView this cast throws ClassCastException before the remaining
      // lookups run.
      ScrollView scrollView1 = (ScrollView) rootView;

      id = R.id.spCategory;
      Spinner spCategory = ViewBindings.findChildViewById(rootView, id);
      if (spCategory == null) {
        break missingId;
      }

      id = R.id.spLocation;
      Spinner spLocation = ViewBindings.findChildViewById(rootView, id);
      if (spLocation == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvFilter;
      TextView tvFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvFilter == null) {
        break missingId;
      }

      id = R.id.tvLocationFilter;
      TextView tvLocationFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationFilter == null) {
        break missingId;
      }

      id = R.id.tvMonth;
      TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonth == null) {
        break missingId;
      }

      id = R.id.tvMonthSelection;
      TextView tvMonthSelection = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthSelection == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null.
      return new EventsActivityFilterBinding((ScrollView) rootView, btnApplyFilter, filterList,
          rlCategory, rlLocation, rlMonth, scrollView1, spCategory, spLocation, tvCategory,
          tvFilter, tvLocationFilter, tvMonth, tvMonthSelection);
    }
    // Reached only through a break, so id is the first missing view in lookup order; if tvFilter
    // is absent while every earlier view exists, the message carries tvFilter's resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

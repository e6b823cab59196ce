/*
 * Binds the fragment_events_filter layout to typed references for its filter rows, two spinners
 * and their labels. inflate builds the tree and hands the root to bind. bind finds ten child views
 * by ID and returns a holder only when all are present; otherwise it throws with the missing
 * view's resource name. The top ScrollView is exposed both through getRoot and as the scrollView1
 * field.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Immutable: all fields are final and set in the private constructor, which is reached only
 * through bind.
 */
public final class FragmentEventsFilterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout filterList;

  @NonNull
  public final RelativeLayout rlCategory;

  @NonNull
  public final RelativeLayout rlLocation;

  @NonNull
  public final RelativeLayout rlMonth;

  /**
   * Same object as rootView: it is the layout's top element, not a child found by lookup.
   */
  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final Spinner spCategory;

  @NonNull
  public final Spinner spMonth;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvLocationFilter;

  @NonNull
  public final TextView tvMonth;

  private FragmentEventsFilterBinding(@NonNull ScrollView rootView, @NonNull LinearLayout filterList,
      @NonNull RelativeLayout rlCategory, @NonNull RelativeLayout rlLocation,
      @NonNull RelativeLayout rlMonth, @NonNull ScrollView scrollView1, @NonNull Spinner spCategory,
      @NonNull Spinner spMonth, @NonNull TextView tvCategory, @NonNull TextView tvLocation,
      @NonNull TextView tvLocationFilter, @NonNull TextView tvMonth) {
    this.rootView = rootView;
    this.filterList = filterList;
    this.rlCategory = rlCategory;
    this.rlLocation = rlLocation;
    this.rlMonth = rlMonth;
    this.scrollView1 = scrollView1;
    this.spCategory = spCategory;
    this.spMonth = spMonth;
    this.tvCategory = tvCategory;
    this.tvLocation = tvLocation;
    this.tvLocationFilter = tvLocationFilter;
    this.tvMonth = tvMonth;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own ScrollView instead of the parent.
    // Attaching is done afterwards by hand, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_events_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The given view must be a ScrollView, since it is cast twice, and it must contain all ten
   * required IDs.
   */
  @NonNull
  public static FragmentEventsFilterBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one not found is reported by its resource name.
    int id;
    // A failed lookup breaks out with id left at that ID, so the message below names the first
    // absent view.
    missingId: {
      // The field filterList is bound to the resource ID filter_list, so renaming that ID in the
      // layout means updating this line.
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

      // Taken from rootView directly, because the child search looks only below the root and would
      // not find it. This cast runs before the later lookups, so a root that is not a ScrollView
      // fails here even if a child is also missing.
      ScrollView scrollView1 = (ScrollView) rootView;

      id = R.id.spCategory;
      Spinner spCategory = ViewBindings.findChildViewById(rootView, id);
      if (spCategory == null) {
        break missingId;
      }

      id = R.id.spMonth;
      Spinner spMonth = ViewBindings.findChildViewById(rootView, id);
      if (spMonth == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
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

      // Reached only when every lookup succeeded; rootView is passed both as the private root and
      // as scrollView1.
      return new FragmentEventsFilterBinding((ScrollView) rootView, filterList, rlCategory,
          rlLocation, rlMonth, scrollView1, spCategory, spMonth, tvCategory, tvLocation,
          tvLocationFilter, tvMonth);
    }
    // Converts the numeric ID of the missing view into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

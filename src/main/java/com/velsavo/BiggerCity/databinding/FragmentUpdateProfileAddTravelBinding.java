/*
 * Holds typed references to the views of the fragment_update_profile_add_travel layout, so callers
 * can reach them without their own findViewById calls. An instance comes from one of the two
 * inflate overloads, which both end in bind, or from calling bind on a root that is already
 * inflated. bind looks up every required view beneath that root in a fixed order. It then either
 * builds the object from all of them or throws an exception naming the first id it could not find,
 * so a constructed instance never holds a null view. All fields are final and set once in the
 * private constructor, and the object keeps no other state.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

public final class FragmentUpdateProfileAddTravelBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; unlike the child references it is private and
   * reached only through the ViewBinding method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The six arriving chips and the six look-for chips are separate fields numbered 0 to 5, so code
   * that treats either set as a whole must list each field itself.
   */
  @NonNull
  public final Chip chipArriving0;

  @NonNull
  public final Chip chipArriving1;

  @NonNull
  public final Chip chipArriving2;

  @NonNull
  public final Chip chipArriving3;

  @NonNull
  public final Chip chipArriving4;

  @NonNull
  public final Chip chipArriving5;

  /**
   * The two chip groups are held apart from the chips, and nothing in this class records which
   * chips a group contains.
   */
  @NonNull
  public final ChipGroup chipGroupArriving;

  @NonNull
  public final ChipGroup chipGroupLookFor;

  @NonNull
  public final Chip chipLookFor0;

  @NonNull
  public final Chip chipLookFor1;

  @NonNull
  public final Chip chipLookFor2;

  @NonNull
  public final Chip chipLookFor3;

  @NonNull
  public final Chip chipLookFor4;

  @NonNull
  public final Chip chipLookFor5;

  @NonNull
  public final TextInputLayout inputArrival;

  @NonNull
  public final TextInputLayout inputDeparture;

  @NonNull
  public final TextInputLayout inputEvent;

  @NonNull
  public final TextInputLayout inputLocation;

  @NonNull
  public final ConstraintLayout layoutDestination;

  @NonNull
  public final AutoCompleteTextView spEvent;

  @NonNull
  public final ScrollView svAddTravel;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final EditText tvArrival;

  @NonNull
  public final EditText tvDeparture;

  @NonNull
  public final EditText tvLocation;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every parameter.
   */
  private FragmentUpdateProfileAddTravelBinding(@NonNull ConstraintLayout rootView,
      @NonNull Chip chipArriving0,
      @NonNull Chip chipArriving1,
      @NonNull Chip chipArriving2,
      @NonNull Chip chipArriving3,
      @NonNull Chip chipArriving4,
      @NonNull Chip chipArriving5,
      @NonNull ChipGroup chipGroupArriving,
      @NonNull ChipGroup chipGroupLookFor,
      @NonNull Chip chipLookFor0,
      @NonNull Chip chipLookFor1,
      @NonNull Chip chipLookFor2,
      @NonNull Chip chipLookFor3,
      @NonNull Chip chipLookFor4,
      @NonNull Chip chipLookFor5,
      @NonNull TextInputLayout inputArrival,
      @NonNull TextInputLayout inputDeparture,
      @NonNull TextInputLayout inputEvent,
      @NonNull TextInputLayout inputLocation,
      @NonNull ConstraintLayout layoutDestination,
      @NonNull AutoCompleteTextView spEvent,
      @NonNull ScrollView svAddTravel,
      @NonNull TabLayout tabLayout,
      @NonNull EditText tvArrival,
      @NonNull EditText tvDeparture,
      @NonNull EditText tvLocation) {
    this.rootView = rootView;
    this.chipArriving0 = chipArriving0;
    this.chipArriving1 = chipArriving1;
    this.chipArriving2 = chipArriving2;
    this.chipArriving3 = chipArriving3;
    this.chipArriving4 = chipArriving4;
    this.chipArriving5 = chipArriving5;
    this.chipGroupArriving = chipGroupArriving;
    this.chipGroupLookFor = chipGroupLookFor;
    this.chipLookFor0 = chipLookFor0;
    this.chipLookFor1 = chipLookFor1;
    this.chipLookFor2 = chipLookFor2;
    this.chipLookFor3 = chipLookFor3;
    this.chipLookFor4 = chipLookFor4;
    this.chipLookFor5 = chipLookFor5;
    this.inputArrival = inputArrival;
    this.inputDeparture = inputDeparture;
    this.inputEvent = inputEvent;
    this.inputLocation = inputLocation;
    this.layoutDestination = layoutDestination;
    this.spEvent = spEvent;
    this.svAddTravel = svAddTravel;
    this.tabLayout = tabLayout;
    this.tvArrival = tvArrival;
    this.tvDeparture = tvDeparture;
    this.tvLocation = tvLocation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that bind received, already cast to ConstraintLayout there.
    return rootView;
  }

  @NonNull
  public static FragmentUpdateProfileAddTravelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes get no parent to build layout
    // params from, and the caller must add the returned root to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateProfileAddTravelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // but still return the layout's own root instead of the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_update_profile_add_travel, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly; the
    // root is added only after inflation, so it carries the layout params built above.
    if (attachToParent) {
      parent.addView(root);
    }
    // The fresh tree is checked at once, so a layout lacking any required id fails here with the
    // exception thrown by bind.
    return bind(root);
  }

  /**
   * Expects the top view of this layout; the cast at the end means a root of any other type throws
   * ClassCastException, but only after all lookups have succeeded.
   */
  @NonNull
  public static FragmentUpdateProfileAddTravelBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Each step stores the id it is about to look up before searching, and breaks out of the
    // labeled block on null; the return inside the block is reached only when all 25 lookups
    // succeed.
    missingId: {
      id = R.id.chipArriving0;
      // findChildViewById searches the views beneath rootView for the id and yields null when none
      // matches, which is the only case that leaves the block.
      Chip chipArriving0 = ViewBindings.findChildViewById(rootView, id);
      if (chipArriving0 == null) {
        break missingId;
      }

      id = R.id.chipArriving1;
      Chip chipArriving1 = ViewBindings.findChildViewById(rootView, id);
      // For example, if chipArriving0 is found but chipArriving1 is not, id still holds
      // R.id.chipArriving1 when the break runs, so the message names that view and not a later
      // one.
      if (chipArriving1 == null) {
        break missingId;
      }

      id = R.id.chipArriving2;
      Chip chipArriving2 = ViewBindings.findChildViewById(rootView, id);
      if (chipArriving2 == null) {
        break missingId;
      }

      id = R.id.chipArriving3;
      Chip chipArriving3 = ViewBindings.findChildViewById(rootView, id);
      if (chipArriving3 == null) {
        break missingId;
      }

      id = R.id.chipArriving4;
      Chip chipArriving4 = ViewBindings.findChildViewById(rootView, id);
      if (chipArriving4 == null) {
        break missingId;
      }

      id = R.id.chipArriving5;
      Chip chipArriving5 = ViewBindings.findChildViewById(rootView, id);
      if (chipArriving5 == null) {
        break missingId;
      }

      id = R.id.chipGroupArriving;
      ChipGroup chipGroupArriving = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupArriving == null) {
        break missingId;
      }

      id = R.id.chipGroupLookFor;
      ChipGroup chipGroupLookFor = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupLookFor == null) {
        break missingId;
      }

      id = R.id.chipLookFor0;
      Chip chipLookFor0 = ViewBindings.findChildViewById(rootView, id);
      if (chipLookFor0 == null) {
        break missingId;
      }

      id = R.id.chipLookFor1;
      Chip chipLookFor1 = ViewBindings.findChildViewById(rootView, id);
      if (chipLookFor1 == null) {
        break missingId;
      }

      id = R.id.chipLookFor2;
      Chip chipLookFor2 = ViewBindings.findChildViewById(rootView, id);
      if (chipLookFor2 == null) {
        break missingId;
      }

      id = R.id.chipLookFor3;
      Chip chipLookFor3 = ViewBindings.findChildViewById(rootView, id);
      if (chipLookFor3 == null) {
        break missingId;
      }

      id = R.id.chipLookFor4;
      Chip chipLookFor4 = ViewBindings.findChildViewById(rootView, id);
      if (chipLookFor4 == null) {
        break missingId;
      }

      id = R.id.chipLookFor5;
      Chip chipLookFor5 = ViewBindings.findChildViewById(rootView, id);
      if (chipLookFor5 == null) {
        break missingId;
      }

      // Lookups follow the constructor's parameter order, so when several views are missing only
      // the first in this order is reported.
      id = R.id.inputArrival;
      TextInputLayout inputArrival = ViewBindings.findChildViewById(rootView, id);
      if (inputArrival == null) {
        break missingId;
      }

      id = R.id.inputDeparture;
      TextInputLayout inputDeparture = ViewBindings.findChildViewById(rootView, id);
      if (inputDeparture == null) {
        break missingId;
      }

      id = R.id.inputEvent;
      TextInputLayout inputEvent = ViewBindings.findChildViewById(rootView, id);
      if (inputEvent == null) {
        break missingId;
      }

      id = R.id.inputLocation;
      TextInputLayout inputLocation = ViewBindings.findChildViewById(rootView, id);
      if (inputLocation == null) {
        break missingId;
      }

      id = R.id.layoutDestination;
      ConstraintLayout layoutDestination = ViewBindings.findChildViewById(rootView, id);
      if (layoutDestination == null) {
        break missingId;
      }

      id = R.id.spEvent;
      AutoCompleteTextView spEvent = ViewBindings.findChildViewById(rootView, id);
      if (spEvent == null) {
        break missingId;
      }

      id = R.id.svAddTravel;
      ScrollView svAddTravel = ViewBindings.findChildViewById(rootView, id);
      if (svAddTravel == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvArrival;
      EditText tvArrival = ViewBindings.findChildViewById(rootView, id);
      if (tvArrival == null) {
        break missingId;
      }

      id = R.id.tvDeparture;
      EditText tvDeparture = ViewBindings.findChildViewById(rootView, id);
      if (tvDeparture == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      EditText tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      // The arguments must match the constructor's parameter order exactly; several share a type,
      // so a swapped pair would still compile but bind the wrong views.
      return new FragmentUpdateProfileAddTravelBinding((ConstraintLayout) rootView, chipArriving0,
          chipArriving1, chipArriving2, chipArriving3, chipArriving4, chipArriving5,
          chipGroupArriving, chipGroupLookFor, chipLookFor0, chipLookFor1, chipLookFor2,
          chipLookFor3, chipLookFor4, chipLookFor5, inputArrival, inputDeparture, inputEvent,
          inputLocation, layoutDestination, spEvent, svAddTravel, tabLayout, tvArrival, tvDeparture,
          tvLocation);
    }
    // Reached only through a break; getResourceName turns the stored id into its full
    // package:type/entry name and itself throws Resources.NotFoundException for an id the
    // resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never get a partly bound object; nothing in
    // this class catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

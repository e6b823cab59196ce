/*
 * Holds typed references to the views of the fragment_update_profile_goals layout, so callers can
 * reach them without doing their own lookups. Both inflate overloads build the layout and pass its
 * root to bind. bind searches that tree for each of twenty-one required ids in a fixed order and
 * stops at the first one it cannot find, throwing a NullPointerException that names it. Only when
 * every lookup succeeds does bind call the private constructor, so each public field of an
 * existing instance is non-null. getRoot hands back the ConstraintLayout at the top of the tree.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appyvet.rangebar.RangeBar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

/**
 * Every field is final and assigned once in the private constructor, so an instance never changes
 * which views it points at; to bind a new tree, call bind or inflate again.
 */
public final class FragmentUpdateProfileGoalsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, the method the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLearnMore;

  @NonNull
  public final Button btnOptOut;

  @NonNull
  public final MaterialCardView cardAdvise;

  @NonNull
  public final MaterialCardView cardOptOut;

  @NonNull
  public final TextInputLayout inputAge;

  @NonNull
  public final TextInputLayout inputBuilds;

  @NonNull
  public final TextInputLayout inputContacts;

  @NonNull
  public final TextInputLayout inputIdentAs;

  @NonNull
  public final TextInputLayout inputInterestedIn;

  @NonNull
  public final TextInputLayout inputLookFor;

  @NonNull
  public final ImageView ivAdvise;

  /**
   * The only widget here that comes from the com.appyvet.rangebar library rather than the platform
   * or Material components, so that library has to be present for the layout to inflate.
   */
  @NonNull
  public final RangeBar rbAge;

  @NonNull
  public final ConstraintLayout rlAgeRange;

  @NonNull
  public final ScrollView svProfileAbout;

  @NonNull
  public final TextView tvAdvise;

  @NonNull
  public final EditText tvAge;

  @NonNull
  public final EditText tvBuilds;

  @NonNull
  public final EditText tvContacts;

  @NonNull
  public final EditText tvIdentAs;

  @NonNull
  public final EditText tvInterestedIn;

  @NonNull
  public final EditText tvLookFor;

  /**
   * Private, so bind is the only path that creates an instance, and only after it confirms each
   * view exists; the constructor stores the arguments as given without checks of its own.
   */
  private FragmentUpdateProfileGoalsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnLearnMore, @NonNull Button btnOptOut, @NonNull MaterialCardView cardAdvise,
      @NonNull MaterialCardView cardOptOut, @NonNull TextInputLayout inputAge,
      @NonNull TextInputLayout inputBuilds, @NonNull TextInputLayout inputContacts,
      @NonNull TextInputLayout inputIdentAs, @NonNull TextInputLayout inputInterestedIn,
      @NonNull TextInputLayout inputLookFor, @NonNull ImageView ivAdvise, @NonNull RangeBar rbAge,
      @NonNull ConstraintLayout rlAgeRange, @NonNull ScrollView svProfileAbout,
      @NonNull TextView tvAdvise, @NonNull EditText tvAge, @NonNull EditText tvBuilds,
      @NonNull EditText tvContacts, @NonNull EditText tvIdentAs, @NonNull EditText tvInterestedIn,
      @NonNull EditText tvLookFor) {
    this.rootView = rootView;
    this.btnLearnMore = btnLearnMore;
    this.btnOptOut = btnOptOut;
    this.cardAdvise = cardAdvise;
    this.cardOptOut = cardOptOut;
    this.inputAge = inputAge;
    this.inputBuilds = inputBuilds;
    this.inputContacts = inputContacts;
    this.inputIdentAs = inputIdentAs;
    this.inputInterestedIn = inputInterestedIn;
    this.inputLookFor = inputLookFor;
    this.ivAdvise = ivAdvise;
    this.rbAge = rbAge;
    this.rlAgeRange = rlAgeRange;
    this.svProfileAbout = svProfileAbout;
    this.tvAdvise = tvAdvise;
    this.tvAge = tvAge;
    this.tvBuilds = tvBuilds;
    this.tvContacts = tvContacts;
    this.tvIdentAs = tvIdentAs;
    this.tvInterestedIn = tvInterestedIn;
    this.tvLookFor = tvLookFor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater has no container to build LayoutParams from and the
   * root's layout_ attributes in the XML are dropped; prefer the three-argument form when the
   * eventual container is known.
   */
  @NonNull
  public static FragmentUpdateProfileGoalsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateProfileGoalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to create matching LayoutParams; attaching is deferred
    // to the next step, so the view returned here is the layout root that bind receives in both
    // cases.
    View root = inflater.inflate(R.layout.fragment_update_profile_goals, parent, false);
    // Setting attachToParent to true needs a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere. rootView has to be a ConstraintLayout, because it is
   * cast only after all twenty-one lookups pass, and any other type ends in a ClassCastException
   * at that point.
   */
  @NonNull
  public static FragmentUpdateProfileGoalsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Checks run in this written order, so only the first gap is reported: with both tvAge and
      // tvBuilds absent, the message names tvAge and tvBuilds is never looked up.
      id = R.id.btnLearnMore;
      // findChildViewById is generic and returns whatever view carries the id, so a view with the
      // right id but a different class fails with a ClassCastException at this assignment, not
      // with the missing-view message.
      Button btnLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnLearnMore == null) {
        break missingId;
      }

      id = R.id.btnOptOut;
      Button btnOptOut = ViewBindings.findChildViewById(rootView, id);
      if (btnOptOut == null) {
        break missingId;
      }

      id = R.id.cardAdvise;
      MaterialCardView cardAdvise = ViewBindings.findChildViewById(rootView, id);
      if (cardAdvise == null) {
        break missingId;
      }

      id = R.id.cardOptOut;
      MaterialCardView cardOptOut = ViewBindings.findChildViewById(rootView, id);
      if (cardOptOut == null) {
        break missingId;
      }

      id = R.id.inputAge;
      TextInputLayout inputAge = ViewBindings.findChildViewById(rootView, id);
      if (inputAge == null) {
        break missingId;
      }

      id = R.id.inputBuilds;
      TextInputLayout inputBuilds = ViewBindings.findChildViewById(rootView, id);
      if (inputBuilds == null) {
        break missingId;
      }

      id = R.id.inputContacts;
      TextInputLayout inputContacts = ViewBindings.findChildViewById(rootView, id);
      if (inputContacts == null) {
        break missingId;
      }

      id = R.id.inputIdentAs;
      TextInputLayout inputIdentAs = ViewBindings.findChildViewById(rootView, id);
      if (inputIdentAs == null) {
        break missingId;
      }

      id = R.id.inputInterestedIn;
      TextInputLayout inputInterestedIn = ViewBindings.findChildViewById(rootView, id);
      if (inputInterestedIn == null) {
        break missingId;
      }

      id = R.id.inputLookFor;
      TextInputLayout inputLookFor = ViewBindings.findChildViewById(rootView, id);
      if (inputLookFor == null) {
        break missingId;
      }

      id = R.id.ivAdvise;
      ImageView ivAdvise = ViewBindings.findChildViewById(rootView, id);
      if (ivAdvise == null) {
        break missingId;
      }

      id = R.id.rbAge;
      RangeBar rbAge = ViewBindings.findChildViewById(rootView, id);
      if (rbAge == null) {
        break missingId;
      }

      id = R.id.rlAgeRange;
      ConstraintLayout rlAgeRange = ViewBindings.findChildViewById(rootView, id);
      if (rlAgeRange == null) {
        break missingId;
      }

      id = R.id.svProfileAbout;
      ScrollView svProfileAbout = ViewBindings.findChildViewById(rootView, id);
      if (svProfileAbout == null) {
        break missingId;
      }

      id = R.id.tvAdvise;
      TextView tvAdvise = ViewBindings.findChildViewById(rootView, id);
      if (tvAdvise == null) {
        break missingId;
      }

      id = R.id.tvAge;
      EditText tvAge = ViewBindings.findChildViewById(rootView, id);
      if (tvAge == null) {
        break missingId;
      }

      id = R.id.tvBuilds;
      EditText tvBuilds = ViewBindings.findChildViewById(rootView, id);
      if (tvBuilds == null) {
        break missingId;
      }

      id = R.id.tvContacts;
      EditText tvContacts = ViewBindings.findChildViewById(rootView, id);
      if (tvContacts == null) {
        break missingId;
      }

      id = R.id.tvIdentAs;
      EditText tvIdentAs = ViewBindings.findChildViewById(rootView, id);
      if (tvIdentAs == null) {
        break missingId;
      }

      id = R.id.tvInterestedIn;
      EditText tvInterestedIn = ViewBindings.findChildViewById(rootView, id);
      if (tvInterestedIn == null) {
        break missingId;
      }

      id = R.id.tvLookFor;
      EditText tvLookFor = ViewBindings.findChildViewById(rootView, id);
      if (tvLookFor == null) {
        break missingId;
      }

      // Reached only when no lookup broke out of the block, so every argument here is non-null.
      return new FragmentUpdateProfileGoalsBinding((ConstraintLayout) rootView, btnLearnMore,
          btnOptOut, cardAdvise, cardOptOut, inputAge, inputBuilds, inputContacts, inputIdentAs,
          inputInterestedIn, inputLookFor, ivAdvise, rbAge, rlAgeRange, svProfileAbout, tvAdvise,
          tvAge, tvBuilds, tvContacts, tvIdentAs, tvInterestedIn, tvLookFor);
    }
    // id still holds the constant assigned just before the failed check; getResourceName turns it
    // into the package:type/entry form, such as com.velsavo.BiggerCity:id/rbAge, which is easier
    // to trace than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at bind time rather than later when a field is first used, so a layout that lacks a
    // view is caught as soon as the binding is built.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Builds a typed holder for the views of the fragment_update_profile_about layout, so callers
 * reach each widget through a field instead of repeated id lookups. Both inflate overloads inflate
 * the layout and hand the root to bind. bind looks up every required child by id in a fixed order
 * and passes the views to the private constructor, which stores them in final fields. If any
 * lookup comes back null, no binding is made and bind throws with the resource name of the first
 * missing id. All fields are set once and never reassigned, so a binding stays tied to the single
 * view tree it was built from.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

/**
 * Implements the ViewBinding contract through getRoot. Instances can only come from bind, because
 * the constructor is private, so every field of a live instance has passed bind's null check.
 */
public final class FragmentUpdateProfileAboutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It holds the same object that bind cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The thirteen TextInputLayout fields are public and final, so callers read them directly and
   * can never swap in another view.
   */
  @NonNull
  public final TextInputLayout inputBodyHair;

  @NonNull
  public final TextInputLayout inputBuild;

  @NonNull
  public final TextInputLayout inputDrinking;

  @NonNull
  public final TextInputLayout inputEthnicity;

  @NonNull
  public final TextInputLayout inputEyes;

  @NonNull
  public final TextInputLayout inputFacialHair;

  @NonNull
  public final TextInputLayout inputHair;

  @NonNull
  public final TextInputLayout inputHeight;

  @NonNull
  public final TextInputLayout inputLanguages;

  @NonNull
  public final TextInputLayout inputRole;

  @NonNull
  public final TextInputLayout inputSmoking;

  @NonNull
  public final TextInputLayout inputStatus;

  @NonNull
  public final TextInputLayout inputWeight;

  /**
   * Two ImageView fields. They are typed as ImageView rather than TextView, so only image-related
   * calls are available on them without a cast.
   */
  @NonNull
  public final ImageView ivHeightValid;

  @NonNull
  public final ImageView ivWeightValid;

  /**
   * These two ConstraintLayout fields are nested children found under the root, and are separate
   * objects from rootView.
   */
  @NonNull
  public final ConstraintLayout layoutHeight;

  @NonNull
  public final ConstraintLayout layoutWeight;

  /**
   * Found as a descendant of the root, not as the root itself, since the root is cast to
   * ConstraintLayout in bind.
   */
  @NonNull
  public final ScrollView svProfileAbout;

  /**
   * The thirteen EditText fields are typed as EditText, so getText on them returns an Editable
   * that callers can change in place.
   */
  @NonNull
  public final EditText tvBodyHair;

  @NonNull
  public final EditText tvBuild;

  /**
   * Typed as a plain TextView, unlike the neighbouring tv fields that are EditText. Casting it to
   * EditText would fail unless the layout really declares an EditText here.
   */
  @NonNull
  public final TextView tvBuildAdvise;

  @NonNull
  public final EditText tvDrinking;

  @NonNull
  public final EditText tvEthnicity;

  @NonNull
  public final EditText tvEyes;

  @NonNull
  public final EditText tvFacialHair;

  @NonNull
  public final EditText tvHair;

  @NonNull
  public final EditText tvHeight;

  @NonNull
  public final TextView tvHeightUnits;

  @NonNull
  public final EditText tvLanguages;

  @NonNull
  public final TextView tvLifestyle;

  @NonNull
  public final TextView tvPhysicalStats;

  @NonNull
  public final TextView tvRelationshipStatus;

  @NonNull
  public final EditText tvRole;

  @NonNull
  public final EditText tvSmoking;

  @NonNull
  public final EditText tvStatus;

  @NonNull
  public final EditText tvWeight;

  @NonNull
  public final TextView tvWeightUnits;

  /**
   * Parameter order must match the argument order in bind's constructor call. Several neighbouring
   * parameters share a type, such as ivHeightValid and ivWeightValid, so swapping two of them
   * still compiles but binds the wrong widget.
   */
  private FragmentUpdateProfileAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout inputBodyHair, @NonNull TextInputLayout inputBuild,
      @NonNull TextInputLayout inputDrinking, @NonNull TextInputLayout inputEthnicity,
      @NonNull TextInputLayout inputEyes, @NonNull TextInputLayout inputFacialHair,
      @NonNull TextInputLayout inputHair, @NonNull TextInputLayout inputHeight,
      @NonNull TextInputLayout inputLanguages, @NonNull TextInputLayout inputRole,
      @NonNull TextInputLayout inputSmoking, @NonNull TextInputLayout inputStatus,
      @NonNull TextInputLayout inputWeight, @NonNull ImageView ivHeightValid,
      @NonNull ImageView ivWeightValid, @NonNull ConstraintLayout layoutHeight,
      @NonNull ConstraintLayout layoutWeight, @NonNull ScrollView svProfileAbout,
      @NonNull EditText tvBodyHair, @NonNull EditText tvBuild, @NonNull TextView tvBuildAdvise,
      @NonNull EditText tvDrinking, @NonNull EditText tvEthnicity, @NonNull EditText tvEyes,
      @NonNull EditText tvFacialHair, @NonNull EditText tvHair, @NonNull EditText tvHeight,
      @NonNull TextView tvHeightUnits, @NonNull EditText tvLanguages, @NonNull TextView tvLifestyle,
      @NonNull TextView tvPhysicalStats, @NonNull TextView tvRelationshipStatus,
      @NonNull EditText tvRole, @NonNull EditText tvSmoking, @NonNull EditText tvStatus,
      @NonNull EditText tvWeight, @NonNull TextView tvWeightUnits) {
    // Plain field stores with no checks. Non-null values are guaranteed only because bind rejects
    // nulls before calling this constructor.
    this.rootView = rootView;
    this.inputBodyHair = inputBodyHair;
    this.inputBuild = inputBuild;
    this.inputDrinking = inputDrinking;
    this.inputEthnicity = inputEthnicity;
    this.inputEyes = inputEyes;
    this.inputFacialHair = inputFacialHair;
    this.inputHair = inputHair;
    this.inputHeight = inputHeight;
    this.inputLanguages = inputLanguages;
    this.inputRole = inputRole;
    this.inputSmoking = inputSmoking;
    this.inputStatus = inputStatus;
    this.inputWeight = inputWeight;
    this.ivHeightValid = ivHeightValid;
    this.ivWeightValid = ivWeightValid;
    this.layoutHeight = layoutHeight;
    this.layoutWeight = layoutWeight;
    this.svProfileAbout = svProfileAbout;
    this.tvBodyHair = tvBodyHair;
    this.tvBuild = tvBuild;
    this.tvBuildAdvise = tvBuildAdvise;
    this.tvDrinking = tvDrinking;
    this.tvEthnicity = tvEthnicity;
    this.tvEyes = tvEyes;
    this.tvFacialHair = tvFacialHair;
    this.tvHair = tvHair;
    this.tvHeight = tvHeight;
    this.tvHeightUnits = tvHeightUnits;
    this.tvLanguages = tvLanguages;
    this.tvLifestyle = tvLifestyle;
    this.tvPhysicalStats = tvPhysicalStats;
    this.tvRelationshipStatus = tvRelationshipStatus;
    this.tvRole = tvRole;
    this.tvSmoking = tvSmoking;
    this.tvStatus = tvStatus;
    this.tvWeight = tvWeight;
    this.tvWeightUnits = tvWeightUnits;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout on every call. This is the view a fragment would hand back
    // as its content.
    return rootView;
  }

  @NonNull
  public static FragmentUpdateProfileAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container to build LayoutParams from, so the layout_
    // attributes on the layout's root are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateProfileAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, so the returned root is the layout's own top view and
    // not the parent. A non-null parent is still used to create fitting LayoutParams for that
    // root.
    View root = inflater.inflate(R.layout.fragment_update_profile_about, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it. The
    // view is added before bind runs, so a bind failure leaves the view already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    // Delegates all lookups to bind, so both inflate paths share the same missing-view check.
    return bind(root);
  }

  /**
   * Accepts any view, including one inflated elsewhere. The lookups run in field-declaration
   * order, and only the first missing id is reported even when several are absent.
   */
  @NonNull
  public static FragmentUpdateProfileAboutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the throw. id
    // always holds the id of the lookup that just failed.
    missingId: {
      // Example: if inputBodyHair is found but inputBuild is null, the break happens with id still
      // set to R.id.inputBuild, so the message names that resource.
      id = R.id.inputBodyHair;
      // ViewBindings.findChildViewById searches the children of rootView for the id and returns
      // null when no match exists, which triggers the break.
      TextInputLayout inputBodyHair = ViewBindings.findChildViewById(rootView, id);
      if (inputBodyHair == null) {
        break missingId;
      }

      id = R.id.inputBuild;
      TextInputLayout inputBuild = ViewBindings.findChildViewById(rootView, id);
      if (inputBuild == null) {
        break missingId;
      }

      id = R.id.inputDrinking;
      TextInputLayout inputDrinking = ViewBindings.findChildViewById(rootView, id);
      if (inputDrinking == null) {
        break missingId;
      }

      id = R.id.inputEthnicity;
      TextInputLayout inputEthnicity = ViewBindings.findChildViewById(rootView, id);
      if (inputEthnicity == null) {
        break missingId;
      }

      id = R.id.inputEyes;
      TextInputLayout inputEyes = ViewBindings.findChildViewById(rootView, id);
      if (inputEyes == null) {
        break missingId;
      }

      id = R.id.inputFacialHair;
      TextInputLayout inputFacialHair = ViewBindings.findChildViewById(rootView, id);
      if (inputFacialHair == null) {
        break missingId;
      }

      id = R.id.inputHair;
      TextInputLayout inputHair = ViewBindings.findChildViewById(rootView, id);
      if (inputHair == null) {
        break missingId;
      }

      id = R.id.inputHeight;
      TextInputLayout inputHeight = ViewBindings.findChildViewById(rootView, id);
      if (inputHeight == null) {
        break missingId;
      }

      id = R.id.inputLanguages;
      TextInputLayout inputLanguages = ViewBindings.findChildViewById(rootView, id);
      if (inputLanguages == null) {
        break missingId;
      }

      id = R.id.inputRole;
      TextInputLayout inputRole = ViewBindings.findChildViewById(rootView, id);
      if (inputRole == null) {
        break missingId;
      }

      id = R.id.inputSmoking;
      TextInputLayout inputSmoking = ViewBindings.findChildViewById(rootView, id);
      if (inputSmoking == null) {
        break missingId;
      }

      id = R.id.inputStatus;
      TextInputLayout inputStatus = ViewBindings.findChildViewById(rootView, id);
      if (inputStatus == null) {
        break missingId;
      }

      id = R.id.inputWeight;
      TextInputLayout inputWeight = ViewBindings.findChildViewById(rootView, id);
      if (inputWeight == null) {
        break missingId;
      }

      // The lookup's return type follows the declared local type, so a view with this id but an
      // incompatible class fails with a ClassCastException rather than returning null.
      id = R.id.ivHeightValid;
      ImageView ivHeightValid = ViewBindings.findChildViewById(rootView, id);
      if (ivHeightValid == null) {
        break missingId;
      }

      id = R.id.ivWeightValid;
      ImageView ivWeightValid = ViewBindings.findChildViewById(rootView, id);
      if (ivWeightValid == null) {
        break missingId;
      }

      id = R.id.layoutHeight;
      ConstraintLayout layoutHeight = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeight == null) {
        break missingId;
      }

      id = R.id.layoutWeight;
      ConstraintLayout layoutWeight = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeight == null) {
        break missingId;
      }

      // Each lookup is independent of the others, so reordering these blocks changes only which id
      // gets reported first when several are missing.
      id = R.id.svProfileAbout;
      ScrollView svProfileAbout = ViewBindings.findChildViewById(rootView, id);
      if (svProfileAbout == null) {
        break missingId;
      }

      id = R.id.tvBodyHair;
      EditText tvBodyHair = ViewBindings.findChildViewById(rootView, id);
      if (tvBodyHair == null) {
        break missingId;
      }

      id = R.id.tvBuild;
      EditText tvBuild = ViewBindings.findChildViewById(rootView, id);
      if (tvBuild == null) {
        break missingId;
      }

      id = R.id.tvBuildAdvise;
      TextView tvBuildAdvise = ViewBindings.findChildViewById(rootView, id);
      if (tvBuildAdvise == null) {
        break missingId;
      }

      id = R.id.tvDrinking;
      EditText tvDrinking = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinking == null) {
        break missingId;
      }

      id = R.id.tvEthnicity;
      EditText tvEthnicity = ViewBindings.findChildViewById(rootView, id);
      if (tvEthnicity == null) {
        break missingId;
      }

      id = R.id.tvEyes;
      EditText tvEyes = ViewBindings.findChildViewById(rootView, id);
      if (tvEyes == null) {
        break missingId;
      }

      id = R.id.tvFacialHair;
      EditText tvFacialHair = ViewBindings.findChildViewById(rootView, id);
      if (tvFacialHair == null) {
        break missingId;
      }

      id = R.id.tvHair;
      EditText tvHair = ViewBindings.findChildViewById(rootView, id);
      if (tvHair == null) {
        break missingId;
      }

      id = R.id.tvHeight;
      EditText tvHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvHeight == null) {
        break missingId;
      }

      id = R.id.tvHeightUnits;
      TextView tvHeightUnits = ViewBindings.findChildViewById(rootView, id);
      if (tvHeightUnits == null) {
        break missingId;
      }

      id = R.id.tvLanguages;
      EditText tvLanguages = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguages == null) {
        break missingId;
      }

      id = R.id.tvLifestyle;
      TextView tvLifestyle = ViewBindings.findChildViewById(rootView, id);
      if (tvLifestyle == null) {
        break missingId;
      }

      id = R.id.tvPhysicalStats;
      TextView tvPhysicalStats = ViewBindings.findChildViewById(rootView, id);
      if (tvPhysicalStats == null) {
        break missingId;
      }

      id = R.id.tvRelationshipStatus;
      TextView tvRelationshipStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRelationshipStatus == null) {
        break missingId;
      }

      id = R.id.tvRole;
      EditText tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tvSmoking;
      EditText tvSmoking = ViewBindings.findChildViewById(rootView, id);
      if (tvSmoking == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      EditText tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvWeight;
      EditText tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      id = R.id.tvWeightUnits;
      TextView tvWeightUnits = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightUnits == null) {
        break missingId;
      }

      // Reached only after all 37 lookups succeed. The cast throws ClassCastException if the root
      // is not a ConstraintLayout, and that error is not turned into the missing-view message.
      return new FragmentUpdateProfileAboutBinding((ConstraintLayout) rootView, inputBodyHair,
          inputBuild, inputDrinking, inputEthnicity, inputEyes, inputFacialHair, inputHair,
          inputHeight, inputLanguages, inputRole, inputSmoking, inputStatus, inputWeight,
          ivHeightValid, ivWeightValid, layoutHeight, layoutWeight, svProfileAbout, tvBodyHair,
          tvBuild, tvBuildAdvise, tvDrinking, tvEthnicity, tvEyes, tvFacialHair, tvHair, tvHeight,
          tvHeightUnits, tvLanguages, tvLifestyle, tvPhysicalStats, tvRelationshipStatus, tvRole,
          tvSmoking, tvStatus, tvWeight, tvWeightUnits);
    }
    // getResourceName converts the numeric id into its package:type/entry name, so the error shows
    // a readable id instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException rather than a checked exception, so callers are not forced
    // to handle it and an incomplete layout fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_update_profile_basics layout to typed fields, letting callers use its views
 * directly instead of searching for them. Both inflate overloads inflate the layout and pass its
 * root to bind, and bind can also be called on a root inflated elsewhere. bind looks up 16
 * required views in a fixed order and either builds the object or throws naming the first missing
 * id, so every public field is non-null once an instance exists. The fields are final and set once
 * in the private constructor.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

public final class FragmentUpdateProfileBasicsBinding implements ViewBinding {
  /**
   * Private top view of the layout, exposed only through getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final TextInputLayout inputAge;

  @NonNull
  public final TextInputLayout inputIdentAs;

  @NonNull
  public final TextInputLayout inputLocation;

  @NonNull
  public final TextInputLayout inputUsername;

  @NonNull
  public final ScrollView svProfileBasics;

  /**
   * Three SwitchMaterial references are held here; this class only stores them and reads or sets
   * no state on them.
   */
  @NonNull
  public final SwitchMaterial swBirthday;

  @NonNull
  public final SwitchMaterial swDistance;

  @NonNull
  public final SwitchMaterial swShowCity;

  @NonNull
  public final EditText tvAge;

  @NonNull
  public final TextView tvAgeLocked;

  @NonNull
  public final EditText tvIdentAs;

  @NonNull
  public final TextView tvIdentAsHint;

  @NonNull
  public final EditText tvLocation;

  @NonNull
  public final TextView tvLocationHint;

  @NonNull
  public final TextView tvUsernameHint;

  /**
   * Only bind calls this, after every lookup has returned a view, which is what keeps the non-null
   * annotations true.
   */
  private FragmentUpdateProfileBasicsBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etUsername,
      @NonNull TextInputLayout inputAge,
      @NonNull TextInputLayout inputIdentAs,
      @NonNull TextInputLayout inputLocation,
      @NonNull TextInputLayout inputUsername,
      @NonNull ScrollView svProfileBasics,
      @NonNull SwitchMaterial swBirthday,
      @NonNull SwitchMaterial swDistance,
      @NonNull SwitchMaterial swShowCity,
      @NonNull EditText tvAge,
      @NonNull TextView tvAgeLocked,
      @NonNull EditText tvIdentAs,
      @NonNull TextView tvIdentAsHint,
      @NonNull EditText tvLocation,
      @NonNull TextView tvLocationHint,
      @NonNull TextView tvUsernameHint) {
    this.rootView = rootView;
    this.etUsername = etUsername;
    this.inputAge = inputAge;
    this.inputIdentAs = inputIdentAs;
    this.inputLocation = inputLocation;
    this.inputUsername = inputUsername;
    this.svProfileBasics = svProfileBasics;
    this.swBirthday = swBirthday;
    this.swDistance = swDistance;
    this.swShowCity = swShowCity;
    this.tvAge = tvAge;
    this.tvAgeLocked = tvAgeLocked;
    this.tvIdentAs = tvIdentAs;
    this.tvIdentAsHint = tvIdentAsHint;
    this.tvLocation = tvLocation;
    this.tvLocationHint = tvLocationHint;
    this.tvUsernameHint = tvUsernameHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateProfileBasicsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so layout params from the root's XML attributes are not built, and the
    // returned root is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateProfileBasicsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs, while a
    // non-null parent still supplies layout params for it.
    View root = inflater.inflate(R.layout.fragment_update_profile_basics, parent, false);
    // parent must not be null when attachToParent is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root that is not a ConstraintLayout passes every lookup and then fails with
   * ClassCastException at the cast in the return.
   */
  @NonNull
  public static FragmentUpdateProfileBasicsBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Every lookup writes its id first, so a break leaves id at the view that was not found; for
    // example, a missing tvAge leaves R.id.tvAge and the message names that view, not a later one.
    missingId: {
      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.inputAge;
      TextInputLayout inputAge = ViewBindings.findChildViewById(rootView, id);
      if (inputAge == null) {
        break missingId;
      }

      id = R.id.inputIdentAs;
      TextInputLayout inputIdentAs = ViewBindings.findChildViewById(rootView, id);
      if (inputIdentAs == null) {
        break missingId;
      }

      id = R.id.inputLocation;
      TextInputLayout inputLocation = ViewBindings.findChildViewById(rootView, id);
      if (inputLocation == null) {
        break missingId;
      }

      id = R.id.inputUsername;
      TextInputLayout inputUsername = ViewBindings.findChildViewById(rootView, id);
      if (inputUsername == null) {
        break missingId;
      }

      id = R.id.svProfileBasics;
      ScrollView svProfileBasics = ViewBindings.findChildViewById(rootView, id);
      if (svProfileBasics == null) {
        break missingId;
      }

      id = R.id.swBirthday;
      SwitchMaterial swBirthday = ViewBindings.findChildViewById(rootView, id);
      if (swBirthday == null) {
        break missingId;
      }

      id = R.id.swDistance;
      SwitchMaterial swDistance = ViewBindings.findChildViewById(rootView, id);
      if (swDistance == null) {
        break missingId;
      }

      id = R.id.swShowCity;
      SwitchMaterial swShowCity = ViewBindings.findChildViewById(rootView, id);
      if (swShowCity == null) {
        break missingId;
      }

      id = R.id.tvAge;
      EditText tvAge = ViewBindings.findChildViewById(rootView, id);
      if (tvAge == null) {
        break missingId;
      }

      id = R.id.tvAgeLocked;
      TextView tvAgeLocked = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeLocked == null) {
        break missingId;
      }

      id = R.id.tvIdentAs;
      EditText tvIdentAs = ViewBindings.findChildViewById(rootView, id);
      if (tvIdentAs == null) {
        break missingId;
      }

      id = R.id.tvIdentAsHint;
      TextView tvIdentAsHint = ViewBindings.findChildViewById(rootView, id);
      if (tvIdentAsHint == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      EditText tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvLocationHint;
      TextView tvLocationHint = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationHint == null) {
        break missingId;
      }

      id = R.id.tvUsernameHint;
      TextView tvUsernameHint = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameHint == null) {
        break missingId;
      }

      // Constructor arguments are positional and many share a type, such as the EditText and
      // TextView references, so their order here must keep matching the parameter list.
      return new FragmentUpdateProfileBasicsBinding((ConstraintLayout) rootView, etUsername,
          inputAge, inputIdentAs, inputLocation, inputUsername, svProfileBasics, swBirthday,
          swDistance, swShowCity, tvAge, tvAgeLocked, tvIdentAs, tvIdentAsHint, tvLocation,
          tvLocationHint, tvUsernameHint);
    }
    // Turns the id left by the break into its full resource name for the message; an id unknown to
    // the resources makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds direct references to the views of the contact-support layout so callers can read and
 * update the email, category and message inputs and their indicator images without looking up ids.
 * An instance can only be made through bind. The two inflate methods first inflate
 * R.layout.fragment_contact_support and then pass its root to bind. bind resolves eleven child ids
 * in a fixed order and throws an exception naming the first id it cannot find. Once built, every
 * field is final and points into the one view tree that getRoot returns.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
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
* View binding for fragment_contact_support.xml.
*/
public final class FragmentContactSupportBinding implements ViewBinding {
  /**
   * The root of the bound tree, kept private and reached only through getRoot. bind fills it by
   * casting the view it receives to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * None of these public fields can be null after construction, because bind refuses to build an
   * instance while any lookup has returned null.
   */
  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final TextInputLayout inputCategory;

  @NonNull
  public final TextInputLayout inputEmail;

  @NonNull
  public final TextInputLayout inputMessage;

  @NonNull
  public final ImageView ivEmailValid;

  @NonNull
  public final ImageView ivMessageValid;

  @NonNull
  public final AutoCompleteTextView spCategory;

  @NonNull
  public final ScrollView svContact;

  @NonNull
  public final TextView tvFrom;

  @NonNull
  public final TextView tvMessage;

  /**
   * Private, so the only caller is bind, and every argument has already been checked as found.
   */
  private FragmentContactSupportBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etEmail, @NonNull EditText etMessage,
      @NonNull TextInputLayout inputCategory, @NonNull TextInputLayout inputEmail,
      @NonNull TextInputLayout inputMessage, @NonNull ImageView ivEmailValid,
      @NonNull ImageView ivMessageValid, @NonNull AutoCompleteTextView spCategory,
      @NonNull ScrollView svContact, @NonNull TextView tvFrom, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.etEmail = etEmail;
    this.etMessage = etMessage;
    this.inputCategory = inputCategory;
    this.inputEmail = inputEmail;
    this.inputMessage = inputMessage;
    this.ivEmailValid = ivEmailValid;
    this.ivMessageValid = ivMessageValid;
    this.spCategory = spCategory;
    this.svContact = svContact;
    this.tvFrom = tvFrom;
    this.tvMessage = tvMessage;
  }

  /**
   * Returns the same stored root on every call; all the bound child views sit beneath it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent the root gets no LayoutParams from a
   * container, and it is not attached anywhere.
   */
  @NonNull
  public static FragmentContactSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams suited to parent, while
    // attaching is left to the explicit addView below. This way bind always receives the layout's
    // own root and never parent itself.
    View root = inflater.inflate(R.layout.fragment_contact_support, parent, false);
    // If attachToParent is true, parent must be non-null; otherwise addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds the binding only when every required child is present. rootView must be this layout's
   * ConstraintLayout root, or the cast before the constructor throws ClassCastException.
   */
  @NonNull
  public static FragmentContactSupportBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // Lookups run in this order, so if both etEmail and tvMessage are absent, only etEmail is
      // reported.
      id = R.id.etEmail;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.inputCategory;
      TextInputLayout inputCategory = ViewBindings.findChildViewById(rootView, id);
      if (inputCategory == null) {
        break missingId;
      }

      id = R.id.inputEmail;
      TextInputLayout inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.inputMessage;
      TextInputLayout inputMessage = ViewBindings.findChildViewById(rootView, id);
      if (inputMessage == null) {
        break missingId;
      }

      id = R.id.ivEmailValid;
      ImageView ivEmailValid = ViewBindings.findChildViewById(rootView, id);
      if (ivEmailValid == null) {
        break missingId;
      }

      id = R.id.ivMessageValid;
      ImageView ivMessageValid = ViewBindings.findChildViewById(rootView, id);
      if (ivMessageValid == null) {
        break missingId;
      }

      id = R.id.spCategory;
      AutoCompleteTextView spCategory = ViewBindings.findChildViewById(rootView, id);
      if (spCategory == null) {
        break missingId;
      }

      id = R.id.svContact;
      ScrollView svContact = ViewBindings.findChildViewById(rootView, id);
      if (svContact == null) {
        break missingId;
      }

      id = R.id.tvFrom;
      TextView tvFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvFrom == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeeded, so every argument here is non-null.
      return new FragmentContactSupportBinding((ConstraintLayout) rootView, etEmail, etMessage,
          inputCategory, inputEmail, inputMessage, ivEmailValid, ivMessageValid, spCategory,
          svContact, tvFrom, tvMessage);
    }
    // Reached only through a break. It turns the failing numeric id into its resource name, so a
    // missing tvFrom gives a message ending in "id/tvFrom".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

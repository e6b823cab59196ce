/*
 * Wraps the view tree of the event_edit_details layout and exposes its 27 named child views as
 * final public fields, with the root ConstraintLayout available through getRoot. A caller gets an
 * instance in one of two ways: inflate builds the layout and then delegates to bind, or the caller
 * passes an existing view tree to bind directly. bind looks up every child in a fixed order and
 * builds the instance only when all of them are found. The first absent view aborts binding with a
 * NullPointerException that names its resource ID. Instances hold no other state, so each call
 * yields a new object over whatever views it was given.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.ClearableEditText;

public final class EventEditDetailsBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root it is given to that class; kept private
   * and reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardEventPhoto;

  @NonNull
  public final EditText etDescription;

  @NonNull
  public final EditText etEventDates;

  /**
   * Typed as the app's ClearableEditText rather than EditText; if the view carrying this ID is of
   * another class, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ClearableEditText etLocation;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etWebsite;

  @NonNull
  public final TextInputLayout inputDescription;

  @NonNull
  public final TextInputLayout inputEventDates;

  @NonNull
  public final TextInputLayout inputLocation;

  @NonNull
  public final TextInputLayout inputName;

  @NonNull
  public final TextInputLayout inputWebsite;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivEventPhoto;

  @NonNull
  public final ImageView ivEventPlaceholder;

  @NonNull
  public final ConstraintLayout layoutAdPhoto;

  @NonNull
  public final ConstraintLayout layoutAdPlaceholder;

  @NonNull
  public final ConstraintLayout layoutPhotos;

  @NonNull
  public final ConstraintLayout layoutResults;

  @NonNull
  public final RecyclerView recyclerLocationResults;

  @NonNull
  public final TextView tvCardInfo;

  @NonNull
  public final TextView tvDescriptionError;

  @NonNull
  public final TextView tvEventDatesError;

  @NonNull
  public final TextView tvEventUpload;

  @NonNull
  public final TextView tvLocationError;

  @NonNull
  public final TextView tvNameError;

  @NonNull
  public final TextView tvPhotoHeader;

  @NonNull
  public final TextView tvWebsiteError;

  /**
   * Private, so instances come only from bind, which passes each view only after checking it is
   * non-null; the fields are final and never reassigned afterwards.
   */
  private EventEditDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardEventPhoto, @NonNull EditText etDescription,
      @NonNull EditText etEventDates, @NonNull ClearableEditText etLocation,
      @NonNull EditText etName, @NonNull EditText etWebsite,
      @NonNull TextInputLayout inputDescription, @NonNull TextInputLayout inputEventDates,
      @NonNull TextInputLayout inputLocation, @NonNull TextInputLayout inputName,
      @NonNull TextInputLayout inputWebsite, @NonNull ImageView ivDelete,
      @NonNull ImageView ivEventPhoto, @NonNull ImageView ivEventPlaceholder,
      @NonNull ConstraintLayout layoutAdPhoto, @NonNull ConstraintLayout layoutAdPlaceholder,
      @NonNull ConstraintLayout layoutPhotos, @NonNull ConstraintLayout layoutResults,
      @NonNull RecyclerView recyclerLocationResults, @NonNull TextView tvCardInfo,
      @NonNull TextView tvDescriptionError, @NonNull TextView tvEventDatesError,
      @NonNull TextView tvEventUpload, @NonNull TextView tvLocationError,
      @NonNull TextView tvNameError, @NonNull TextView tvPhotoHeader,
      @NonNull TextView tvWebsiteError) {
    this.rootView = rootView;
    this.cardEventPhoto = cardEventPhoto;
    this.etDescription = etDescription;
    this.etEventDates = etEventDates;
    this.etLocation = etLocation;
    this.etName = etName;
    this.etWebsite = etWebsite;
    this.inputDescription = inputDescription;
    this.inputEventDates = inputEventDates;
    this.inputLocation = inputLocation;
    this.inputName = inputName;
    this.inputWebsite = inputWebsite;
    this.ivDelete = ivDelete;
    this.ivEventPhoto = ivEventPhoto;
    this.ivEventPlaceholder = ivEventPlaceholder;
    this.layoutAdPhoto = layoutAdPhoto;
    this.layoutAdPlaceholder = layoutAdPlaceholder;
    this.layoutPhotos = layoutPhotos;
    this.layoutResults = layoutResults;
    this.recyclerLocationResults = recyclerLocationResults;
    this.tvCardInfo = tvCardInfo;
    this.tvDescriptionError = tvDescriptionError;
    this.tvEventDatesError = tvEventDatesError;
    this.tvEventUpload = tvEventUpload;
    this.tvLocationError = tvLocationError;
    this.tvNameError = tvNameError;
    this.tvPhotoHeader = tvPhotoHeader;
    this.tvWebsiteError = tvWebsiteError;
  }

  /**
   * Returns the view bind was given, already cast; with inflate this is the newly inflated layout
   * root, which the caller must add to a parent itself unless attachToParent was true.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a container;
   * use the three-argument form when the view will live inside a known ViewGroup.
   */
  @NonNull
  public static EventEditDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false lets the inflater build layout params for that
   * parent while leaving attachment to the caller; attachToParent true requires a non-null parent,
   * since addView is called on it.
   */
  @NonNull
  public static EventEditDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and attaches manually below, so the returned View is the layout
    // root itself rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.event_edit_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so if a required view is missing the exception is thrown
    // with root already added to parent.
    return bind(root);
  }

  /**
   * Checks all 27 child views in the order of the fields and stops at the first missing one.
   * Lookups go through ViewBindings.findChildViewById, which searches the views under rootView.
   */
  @NonNull
  public static EventEditDetailsBinding bind(@NonNull View rootView) {
    // Set to each resource ID just before its lookup, so after a break it still names the view
    // that was not found; the exception message relies on that.
    int id;
    // The labeled block gives a single failure exit: any null lookup breaks out past the return,
    // and control reaches the exception code only in that case.
    missingId: {
      // For example, if this card is missing, id keeps R.id.cardEventPhoto, the break skips the
      // remaining 26 lookups, and the message names cardEventPhoto.
      id = R.id.cardEventPhoto;
      MaterialCardView cardEventPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardEventPhoto == null) {
        break missingId;
      }

      id = R.id.etDescription;
      EditText etDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.etEventDates;
      EditText etEventDates = ViewBindings.findChildViewById(rootView, id);
      if (etEventDates == null) {
        break missingId;
      }

      id = R.id.etLocation;
      ClearableEditText etLocation = ViewBindings.findChildViewById(rootView, id);
      if (etLocation == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etWebsite;
      EditText etWebsite = ViewBindings.findChildViewById(rootView, id);
      if (etWebsite == null) {
        break missingId;
      }

      id = R.id.inputDescription;
      TextInputLayout inputDescription = ViewBindings.findChildViewById(rootView, id);
      if (inputDescription == null) {
        break missingId;
      }

      id = R.id.inputEventDates;
      TextInputLayout inputEventDates = ViewBindings.findChildViewById(rootView, id);
      if (inputEventDates == null) {
        break missingId;
      }

      id = R.id.inputLocation;
      TextInputLayout inputLocation = ViewBindings.findChildViewById(rootView, id);
      if (inputLocation == null) {
        break missingId;
      }

      id = R.id.inputName;
      TextInputLayout inputName = ViewBindings.findChildViewById(rootView, id);
      if (inputName == null) {
        break missingId;
      }

      id = R.id.inputWebsite;
      TextInputLayout inputWebsite = ViewBindings.findChildViewById(rootView, id);
      if (inputWebsite == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivEventPhoto;
      ImageView ivEventPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivEventPhoto == null) {
        break missingId;
      }

      id = R.id.ivEventPlaceholder;
      ImageView ivEventPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (ivEventPlaceholder == null) {
        break missingId;
      }

      id = R.id.layoutAdPhoto;
      ConstraintLayout layoutAdPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdPhoto == null) {
        break missingId;
      }

      id = R.id.layoutAdPlaceholder;
      ConstraintLayout layoutAdPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdPlaceholder == null) {
        break missingId;
      }

      id = R.id.layoutPhotos;
      ConstraintLayout layoutPhotos = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhotos == null) {
        break missingId;
      }

      id = R.id.layoutResults;
      ConstraintLayout layoutResults = ViewBindings.findChildViewById(rootView, id);
      if (layoutResults == null) {
        break missingId;
      }

      // Required like every other child here; this class sets no adapter or layout manager on it,
      // so the caller must supply them before it can show items.
      id = R.id.recyclerLocationResults;
      RecyclerView recyclerLocationResults = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLocationResults == null) {
        break missingId;
      }

      id = R.id.tvCardInfo;
      TextView tvCardInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCardInfo == null) {
        break missingId;
      }

      id = R.id.tvDescriptionError;
      TextView tvDescriptionError = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionError == null) {
        break missingId;
      }

      id = R.id.tvEventDatesError;
      TextView tvEventDatesError = ViewBindings.findChildViewById(rootView, id);
      if (tvEventDatesError == null) {
        break missingId;
      }

      id = R.id.tvEventUpload;
      TextView tvEventUpload = ViewBindings.findChildViewById(rootView, id);
      if (tvEventUpload == null) {
        break missingId;
      }

      id = R.id.tvLocationError;
      TextView tvLocationError = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationError == null) {
        break missingId;
      }

      id = R.id.tvNameError;
      TextView tvNameError = ViewBindings.findChildViewById(rootView, id);
      if (tvNameError == null) {
        break missingId;
      }

      id = R.id.tvPhotoHeader;
      TextView tvPhotoHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoHeader == null) {
        break missingId;
      }

      // Last required lookup; once it succeeds every local is non-null and the constructor below
      // receives them in field order.
      id = R.id.tvWebsiteError;
      TextView tvWebsiteError = ViewBindings.findChildViewById(rootView, id);
      if (tvWebsiteError == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded; the cast throws ClassCastException if the root
      // is not a ConstraintLayout, even when every child is present.
      return new EventEditDetailsBinding((ConstraintLayout) rootView, cardEventPhoto, etDescription,
          etEventDates, etLocation, etName, etWebsite, inputDescription, inputEventDates,
          inputLocation, inputName, inputWebsite, ivDelete, ivEventPhoto, ivEventPlaceholder,
          layoutAdPhoto, layoutAdPlaceholder, layoutPhotos, layoutResults, recyclerLocationResults,
          tvCardInfo, tvDescriptionError, tvEventDatesError, tvEventUpload, tvLocationError,
          tvNameError, tvPhotoHeader, tvWebsiteError);
    }
    // Turns the integer ID into its resource name, of the form package:id/entry, so the message is
    // readable; getResourceName itself throws Resources.NotFoundException for an ID unknown to
    // these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to catch it; it signals that the view tree
    // does not contain every view this class expects.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

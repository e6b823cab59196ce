/*
 * Holds direct references to every view of the broadcast_form layout that bind requires, so
 * callers reach the form's fields without their own id lookups. Control enters through either
 * inflate overload, which inflates R.layout.broadcast_form and hands its root to bind, or straight
 * through bind when the view tree already exists. bind resolves each of 47 ids under the root in a
 * fixed order. Only when all of them are found does it call the private constructor, which stores
 * them in final fields. If any lookup fails, no binding is created and a NullPointerException
 * names the first missing id.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.ClearableEditText;

/**
 * An instance exists only after bind has found every listed view, so each public field is non-null
 * for the instance's whole lifetime; the fields are final and refer to the live views in the tree.
 */
public final class BroadcastFormBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot; bind casts it to
   * ConstraintLayout, so a root of any other type fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view fields follow bind's lookup order, and each is named after the id it was found under;
   * for example cardAdPhoto comes from R.id.cardAdPhoto.
   */
  @NonNull
  public final MaterialCardView cardAdPhoto;

  @NonNull
  public final MaterialCardView cardPrice;

  /**
   * The numbered fields from 1 to 4, covering these cards and the matching layoutProfilePhoto,
   * ivProfilePhoto and ivPlaceholder fields, are each resolved from their own id, so changing one
   * slot's id in the layout affects only that slot's field.
   */
  @NonNull
  public final MaterialCardView cardProfilePhoto1;

  @NonNull
  public final MaterialCardView cardProfilePhoto2;

  @NonNull
  public final MaterialCardView cardProfilePhoto3;

  @NonNull
  public final MaterialCardView cardProfilePhoto4;

  /**
   * Declared as the project's ClearableEditText, so the view with id etLocation must be that class
   * or a subclass; any other type makes bind throw ClassCastException at its lookup.
   */
  @NonNull
  public final ClearableEditText etLocation;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final EditText etWebsite;

  @NonNull
  public final TextInputLayout inputLimit;

  @NonNull
  public final TextInputLayout inputLocation;

  @NonNull
  public final TextInputLayout inputMessage;

  @NonNull
  public final TextInputLayout inputSendTo;

  @NonNull
  public final TextInputLayout inputWebsite;

  @NonNull
  public final ImageView ivAdPhoto;

  @NonNull
  public final ImageView ivAdPlaceholder;

  @NonNull
  public final ImageView ivCoins;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivPlaceholder1;

  @NonNull
  public final ImageView ivPlaceholder2;

  @NonNull
  public final ImageView ivPlaceholder3;

  @NonNull
  public final ImageView ivPlaceholder4;

  @NonNull
  public final ImageView ivProfilePhoto1;

  @NonNull
  public final ImageView ivProfilePhoto2;

  @NonNull
  public final ImageView ivProfilePhoto3;

  @NonNull
  public final ImageView ivProfilePhoto4;

  @NonNull
  public final ConstraintLayout layoutAdPhoto;

  @NonNull
  public final ConstraintLayout layoutAdPlaceholder;

  @NonNull
  public final ConstraintLayout layoutPhotos;

  @NonNull
  public final ConstraintLayout layoutProfilePhoto1;

  @NonNull
  public final ConstraintLayout layoutProfilePhoto2;

  @NonNull
  public final ConstraintLayout layoutProfilePhoto3;

  @NonNull
  public final ConstraintLayout layoutProfilePhoto4;

  @NonNull
  public final ConstraintLayout layoutResults;

  @NonNull
  public final LinearLayoutCompat llProfilePhotos;

  /**
   * Only the RecyclerView reference is held; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerLocationResults;

  @NonNull
  public final TextView tvAdInfo;

  @NonNull
  public final TextView tvAdUpload;

  /**
   * Typed EditText rather than TextView, so bind's lookup for R.id.tvLimit requires an EditText or
   * subclass in the layout at that id.
   */
  @NonNull
  public final EditText tvLimit;

  @NonNull
  public final TextView tvLocationError;

  @NonNull
  public final TextView tvMessageError;

  @NonNull
  public final TextView tvPhotoHeader;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvRecipients;

  @NonNull
  public final TextView tvRecipientsError;

  /**
   * Like tvLimit, typed EditText, so the view under R.id.tvSendTo must be editable text, not a
   * plain TextView.
   */
  @NonNull
  public final EditText tvSendTo;

  @NonNull
  public final TextView tvWebsiteError;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed
   * its null check; it stores each argument in the field of the same name.
   */
  private BroadcastFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardAdPhoto, @NonNull MaterialCardView cardPrice,
      @NonNull MaterialCardView cardProfilePhoto1, @NonNull MaterialCardView cardProfilePhoto2,
      @NonNull MaterialCardView cardProfilePhoto3, @NonNull MaterialCardView cardProfilePhoto4,
      @NonNull ClearableEditText etLocation, @NonNull EditText etMessage,
      @NonNull EditText etWebsite, @NonNull TextInputLayout inputLimit,
      @NonNull TextInputLayout inputLocation, @NonNull TextInputLayout inputMessage,
      @NonNull TextInputLayout inputSendTo, @NonNull TextInputLayout inputWebsite,
      @NonNull ImageView ivAdPhoto, @NonNull ImageView ivAdPlaceholder, @NonNull ImageView ivCoins,
      @NonNull ImageView ivDelete, @NonNull ImageView ivPlaceholder1,
      @NonNull ImageView ivPlaceholder2, @NonNull ImageView ivPlaceholder3,
      @NonNull ImageView ivPlaceholder4, @NonNull ImageView ivProfilePhoto1,
      @NonNull ImageView ivProfilePhoto2, @NonNull ImageView ivProfilePhoto3,
      @NonNull ImageView ivProfilePhoto4, @NonNull ConstraintLayout layoutAdPhoto,
      @NonNull ConstraintLayout layoutAdPlaceholder, @NonNull ConstraintLayout layoutPhotos,
      @NonNull ConstraintLayout layoutProfilePhoto1, @NonNull ConstraintLayout layoutProfilePhoto2,
      @NonNull ConstraintLayout layoutProfilePhoto3, @NonNull ConstraintLayout layoutProfilePhoto4,
      @NonNull ConstraintLayout layoutResults, @NonNull LinearLayoutCompat llProfilePhotos,
      @NonNull RecyclerView recyclerLocationResults, @NonNull TextView tvAdInfo,
      @NonNull TextView tvAdUpload, @NonNull EditText tvLimit, @NonNull TextView tvLocationError,
      @NonNull TextView tvMessageError, @NonNull TextView tvPhotoHeader, @NonNull TextView tvPrice,
      @NonNull TextView tvRecipients, @NonNull TextView tvRecipientsError,
      @NonNull EditText tvSendTo, @NonNull TextView tvWebsiteError) {
    this.rootView = rootView;
    this.cardAdPhoto = cardAdPhoto;
    this.cardPrice = cardPrice;
    this.cardProfilePhoto1 = cardProfilePhoto1;
    this.cardProfilePhoto2 = cardProfilePhoto2;
    this.cardProfilePhoto3 = cardProfilePhoto3;
    this.cardProfilePhoto4 = cardProfilePhoto4;
    this.etLocation = etLocation;
    this.etMessage = etMessage;
    this.etWebsite = etWebsite;
    this.inputLimit = inputLimit;
    this.inputLocation = inputLocation;
    this.inputMessage = inputMessage;
    this.inputSendTo = inputSendTo;
    this.inputWebsite = inputWebsite;
    this.ivAdPhoto = ivAdPhoto;
    this.ivAdPlaceholder = ivAdPlaceholder;
    this.ivCoins = ivCoins;
    this.ivDelete = ivDelete;
    this.ivPlaceholder1 = ivPlaceholder1;
    this.ivPlaceholder2 = ivPlaceholder2;
    this.ivPlaceholder3 = ivPlaceholder3;
    this.ivPlaceholder4 = ivPlaceholder4;
    this.ivProfilePhoto1 = ivProfilePhoto1;
    this.ivProfilePhoto2 = ivProfilePhoto2;
    this.ivProfilePhoto3 = ivProfilePhoto3;
    this.ivProfilePhoto4 = ivProfilePhoto4;
    this.layoutAdPhoto = layoutAdPhoto;
    this.layoutAdPlaceholder = layoutAdPlaceholder;
    this.layoutPhotos = layoutPhotos;
    this.layoutProfilePhoto1 = layoutProfilePhoto1;
    this.layoutProfilePhoto2 = layoutProfilePhoto2;
    this.layoutProfilePhoto3 = layoutProfilePhoto3;
    this.layoutProfilePhoto4 = layoutProfilePhoto4;
    this.layoutResults = layoutResults;
    this.llProfilePhotos = llProfilePhotos;
    this.recyclerLocationResults = recyclerLocationResults;
    this.tvAdInfo = tvAdInfo;
    this.tvAdUpload = tvAdUpload;
    this.tvLimit = tvLimit;
    this.tvLocationError = tvLocationError;
    this.tvMessageError = tvMessageError;
    this.tvPhotoHeader = tvPhotoHeader;
    this.tvPrice = tvPrice;
    this.tvRecipients = tvRecipients;
    this.tvRecipientsError = tvRecipientsError;
    this.tvSendTo = tvSendTo;
    this.tvWebsiteError = tvWebsiteError;
  }

  /**
   * Satisfies ViewBinding with the narrower ConstraintLayout return type, so callers can use
   * ConstraintLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout parameters from the XML get no parent to
   * build them and the root is attached nowhere; the caller must add getRoot to a hierarchy
   * itself.
   */
  @NonNull
  public static BroadcastFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates broadcast_form under an optional parent and returns its binding; when attachToParent
   * is true the parent must be non-null, because it is dereferenced to add the root.
   */
  @NonNull
  public static BroadcastFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false: a given parent is used only to build matching
    // layout params, and the returned View is the layout's own root rather than the parent, which
    // bind needs in order to find its children.
    View root = inflater.inflate(R.layout.broadcast_form, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout root; for example
    // inflate(inflater, container, true) adds root as container's last child and still binds root,
    // not container.
    if (attachToParent) {
      parent.addView(root);
    }
    // A view missing from the inflated layout surfaces here as bind's NullPointerException, and by
    // then root may already have been added to parent.
    return bind(root);
  }

  /**
   * Maps an existing view tree, whose top must be a ConstraintLayout holding every required id, to
   * a new binding; it neither inflates nor attaches anything, so it also works on views inflated
   * elsewhere.
   */
  @NonNull
  public static BroadcastFormBinding bind(@NonNull View rootView) {
    // Look up each required view in turn; the first missing one breaks out to the error below.
    int id;
    // The labelled block lets every failed lookup skip the constructor call and reach the shared
    // error path with a single break, leaving id set to whichever id was tried last.
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the id that came
      // back null; reordering these steps changes which view gets reported when several are
      // absent.
      id = R.id.cardAdPhoto;
      // The result type is inferred from the local variable, so a view with this id but of a class
      // other than MaterialCardView fails with ClassCastException here, not with the missing-view
      // error.
      MaterialCardView cardAdPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardAdPhoto == null) {
        break missingId;
      }

      id = R.id.cardPrice;
      MaterialCardView cardPrice = ViewBindings.findChildViewById(rootView, id);
      if (cardPrice == null) {
        break missingId;
      }

      id = R.id.cardProfilePhoto1;
      MaterialCardView cardProfilePhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (cardProfilePhoto1 == null) {
        break missingId;
      }

      id = R.id.cardProfilePhoto2;
      MaterialCardView cardProfilePhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (cardProfilePhoto2 == null) {
        break missingId;
      }

      id = R.id.cardProfilePhoto3;
      MaterialCardView cardProfilePhoto3 = ViewBindings.findChildViewById(rootView, id);
      if (cardProfilePhoto3 == null) {
        break missingId;
      }

      id = R.id.cardProfilePhoto4;
      MaterialCardView cardProfilePhoto4 = ViewBindings.findChildViewById(rootView, id);
      if (cardProfilePhoto4 == null) {
        break missingId;
      }

      id = R.id.etLocation;
      ClearableEditText etLocation = ViewBindings.findChildViewById(rootView, id);
      if (etLocation == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.etWebsite;
      EditText etWebsite = ViewBindings.findChildViewById(rootView, id);
      if (etWebsite == null) {
        break missingId;
      }

      id = R.id.inputLimit;
      TextInputLayout inputLimit = ViewBindings.findChildViewById(rootView, id);
      if (inputLimit == null) {
        break missingId;
      }

      id = R.id.inputLocation;
      TextInputLayout inputLocation = ViewBindings.findChildViewById(rootView, id);
      if (inputLocation == null) {
        break missingId;
      }

      id = R.id.inputMessage;
      TextInputLayout inputMessage = ViewBindings.findChildViewById(rootView, id);
      if (inputMessage == null) {
        break missingId;
      }

      id = R.id.inputSendTo;
      TextInputLayout inputSendTo = ViewBindings.findChildViewById(rootView, id);
      if (inputSendTo == null) {
        break missingId;
      }

      id = R.id.inputWebsite;
      TextInputLayout inputWebsite = ViewBindings.findChildViewById(rootView, id);
      if (inputWebsite == null) {
        break missingId;
      }

      id = R.id.ivAdPhoto;
      ImageView ivAdPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivAdPhoto == null) {
        break missingId;
      }

      id = R.id.ivAdPlaceholder;
      ImageView ivAdPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (ivAdPlaceholder == null) {
        break missingId;
      }

      id = R.id.ivCoins;
      ImageView ivCoins = ViewBindings.findChildViewById(rootView, id);
      if (ivCoins == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivPlaceholder1;
      ImageView ivPlaceholder1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaceholder1 == null) {
        break missingId;
      }

      id = R.id.ivPlaceholder2;
      ImageView ivPlaceholder2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaceholder2 == null) {
        break missingId;
      }

      id = R.id.ivPlaceholder3;
      ImageView ivPlaceholder3 = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaceholder3 == null) {
        break missingId;
      }

      id = R.id.ivPlaceholder4;
      ImageView ivPlaceholder4 = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaceholder4 == null) {
        break missingId;
      }

      id = R.id.ivProfilePhoto1;
      ImageView ivProfilePhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePhoto1 == null) {
        break missingId;
      }

      id = R.id.ivProfilePhoto2;
      ImageView ivProfilePhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePhoto2 == null) {
        break missingId;
      }

      id = R.id.ivProfilePhoto3;
      ImageView ivProfilePhoto3 = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePhoto3 == null) {
        break missingId;
      }

      id = R.id.ivProfilePhoto4;
      ImageView ivProfilePhoto4 = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePhoto4 == null) {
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

      id = R.id.layoutProfilePhoto1;
      ConstraintLayout layoutProfilePhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfilePhoto1 == null) {
        break missingId;
      }

      id = R.id.layoutProfilePhoto2;
      ConstraintLayout layoutProfilePhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfilePhoto2 == null) {
        break missingId;
      }

      id = R.id.layoutProfilePhoto3;
      ConstraintLayout layoutProfilePhoto3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfilePhoto3 == null) {
        break missingId;
      }

      id = R.id.layoutProfilePhoto4;
      ConstraintLayout layoutProfilePhoto4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfilePhoto4 == null) {
        break missingId;
      }

      id = R.id.layoutResults;
      ConstraintLayout layoutResults = ViewBindings.findChildViewById(rootView, id);
      if (layoutResults == null) {
        break missingId;
      }

      id = R.id.llProfilePhotos;
      LinearLayoutCompat llProfilePhotos = ViewBindings.findChildViewById(rootView, id);
      if (llProfilePhotos == null) {
        break missingId;
      }

      id = R.id.recyclerLocationResults;
      RecyclerView recyclerLocationResults = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLocationResults == null) {
        break missingId;
      }

      id = R.id.tvAdInfo;
      TextView tvAdInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAdInfo == null) {
        break missingId;
      }

      id = R.id.tvAdUpload;
      TextView tvAdUpload = ViewBindings.findChildViewById(rootView, id);
      if (tvAdUpload == null) {
        break missingId;
      }

      // Looked up as EditText to match the tvLimit field, so the layout's view at this id must be
      // an EditText or subclass.
      id = R.id.tvLimit;
      EditText tvLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvLimit == null) {
        break missingId;
      }

      id = R.id.tvLocationError;
      TextView tvLocationError = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationError == null) {
        break missingId;
      }

      id = R.id.tvMessageError;
      TextView tvMessageError = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageError == null) {
        break missingId;
      }

      id = R.id.tvPhotoHeader;
      TextView tvPhotoHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoHeader == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvRecipients;
      TextView tvRecipients = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipients == null) {
        break missingId;
      }

      id = R.id.tvRecipientsError;
      TextView tvRecipientsError = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientsError == null) {
        break missingId;
      }

      id = R.id.tvSendTo;
      EditText tvSendTo = ViewBindings.findChildViewById(rootView, id);
      if (tvSendTo == null) {
        break missingId;
      }

      id = R.id.tvWebsiteError;
      TextView tvWebsiteError = ViewBindings.findChildViewById(rootView, id);
      if (tvWebsiteError == null) {
        break missingId;
      }

      // Reached only when all lookups have succeeded; the cast is the one check on the root
      // itself, so a root that is not a ConstraintLayout throws ClassCastException even with every
      // child present.
      return new BroadcastFormBinding((ConstraintLayout) rootView, cardAdPhoto, cardPrice,
          cardProfilePhoto1, cardProfilePhoto2, cardProfilePhoto3, cardProfilePhoto4, etLocation,
          etMessage, etWebsite, inputLimit, inputLocation, inputMessage, inputSendTo, inputWebsite,
          ivAdPhoto, ivAdPlaceholder, ivCoins, ivDelete, ivPlaceholder1, ivPlaceholder2,
          ivPlaceholder3, ivPlaceholder4, ivProfilePhoto1, ivProfilePhoto2, ivProfilePhoto3,
          ivProfilePhoto4, layoutAdPhoto, layoutAdPlaceholder, layoutPhotos, layoutProfilePhoto1,
          layoutProfilePhoto2, layoutProfilePhoto3, layoutProfilePhoto4, layoutResults,
          llProfilePhotos, recyclerLocationResults, tvAdInfo, tvAdUpload, tvLimit, tvLocationError,
          tvMessageError, tvPhotoHeader, tvPrice, tvRecipients, tvRecipientsError, tvSendTo,
          tvWebsiteError);
    }
    // Turns the numeric id into its full resource name, of the form package:id/entry, so when
    // tvPrice is the first view absent the message ends with :id/tvPrice.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals the missing view and the caller gets no partial binding; once
    // one view is missing, the ones later in the order are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

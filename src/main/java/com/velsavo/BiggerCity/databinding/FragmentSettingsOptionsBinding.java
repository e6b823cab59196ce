/*
 * Binds the views of the fragment_settings_options layout to typed public fields: one divider, six
 * row layouts, seven switches and sixteen text views. The inflate methods inflate the layout and
 * hand the root to bind, or callers pass an already inflated root to bind directly. bind looks up
 * every child by id in a fixed order and throws naming the first absent one. Only a complete set
 * reaches the private constructor, so every field of an instance is non-null and all come from the
 * same root, which getRoot returns.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velsavo.BiggerCity.R;

/**
 * A concrete binding of the fragment_settings_options layout which contains:
 * <ul>
 *     <li>dividerLang</li>
 *     <li>...</li>
 *     <li>tvUnits</li>
 *     <li>tvUnitsTitle</li>
 * </ul>
 */
public final class FragmentSettingsOptionsBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout, since bind casts the root to that class; any other
   * root class fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so whatever view class the layout puts under this id binds without a
   * cast error, unlike the fields below, which need their exact class or a subclass.
   */
  @NonNull
  public final View dividerLang;

  /**
   * Six row containers; each is a separate required lookup, so changing a row's class in the
   * layout means changing its field type here too, or the assignment in bind throws a
   * ClassCastException.
   */
  @NonNull
  public final RelativeLayout layoutEffects;

  @NonNull
  public final RelativeLayout layoutEvents;

  @NonNull
  public final RelativeLayout layoutLanguage;

  @NonNull
  public final RelativeLayout layoutStartupBuzz;

  @NonNull
  public final RelativeLayout layoutStartupGrid;

  @NonNull
  public final RelativeLayout layoutUnits;

  /**
   * Seven switches; the assignment in bind needs each of these ids to be a SwitchMaterial or
   * subclass in the layout.
   */
  @NonNull
  public final SwitchMaterial swAppearOffline;

  @NonNull
  public final SwitchMaterial swNewsletter;

  @NonNull
  public final SwitchMaterial swPushEnotes;

  @NonNull
  public final SwitchMaterial swPushFlirts;

  @NonNull
  public final SwitchMaterial swPushNotifications;

  @NonNull
  public final SwitchMaterial swPushViewers;

  @NonNull
  public final SwitchMaterial swViewAnon;

  /**
   * Sixteen text views, several of them paired as a value and a Title variant, such as tvUnits and
   * tvUnitsTitle; each member of a pair is looked up and checked separately.
   */
  @NonNull
  public final TextView tvApp;

  @NonNull
  public final TextView tvEffects;

  @NonNull
  public final TextView tvEffectsTitle;

  @NonNull
  public final TextView tvEvents;

  @NonNull
  public final TextView tvEventsTitle;

  @NonNull
  public final TextView tvLang;

  @NonNull
  public final TextView tvLangTitle;

  @NonNull
  public final TextView tvNotification;

  @NonNull
  public final TextView tvOptions;

  @NonNull
  public final TextView tvPromotions;

  @NonNull
  public final TextView tvStartupBuzz;

  @NonNull
  public final TextView tvStartupBuzzTitle;

  @NonNull
  public final TextView tvStartupGrid;

  @NonNull
  public final TextView tvStartupGridTitle;

  @NonNull
  public final TextView tvUnits;

  @NonNull
  public final TextView tvUnitsTitle;

  /**
   * Parameter order must match the argument order in bind; because many parameters share a type,
   * swapping two of the same type still compiles but binds the wrong view to a field.
   */
  private FragmentSettingsOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerLang, @NonNull RelativeLayout layoutEffects,
      @NonNull RelativeLayout layoutEvents, @NonNull RelativeLayout layoutLanguage,
      @NonNull RelativeLayout layoutStartupBuzz, @NonNull RelativeLayout layoutStartupGrid,
      @NonNull RelativeLayout layoutUnits, @NonNull SwitchMaterial swAppearOffline,
      @NonNull SwitchMaterial swNewsletter, @NonNull SwitchMaterial swPushEnotes,
      @NonNull SwitchMaterial swPushFlirts, @NonNull SwitchMaterial swPushNotifications,
      @NonNull SwitchMaterial swPushViewers, @NonNull SwitchMaterial swViewAnon,
      @NonNull TextView tvApp, @NonNull TextView tvEffects, @NonNull TextView tvEffectsTitle,
      @NonNull TextView tvEvents, @NonNull TextView tvEventsTitle, @NonNull TextView tvLang,
      @NonNull TextView tvLangTitle, @NonNull TextView tvNotification, @NonNull TextView tvOptions,
      @NonNull TextView tvPromotions, @NonNull TextView tvStartupBuzz,
      @NonNull TextView tvStartupBuzzTitle, @NonNull TextView tvStartupGrid,
      @NonNull TextView tvStartupGridTitle, @NonNull TextView tvUnits,
      @NonNull TextView tvUnitsTitle) {
    this.rootView = rootView;
    this.dividerLang = dividerLang;
    this.layoutEffects = layoutEffects;
    this.layoutEvents = layoutEvents;
    this.layoutLanguage = layoutLanguage;
    this.layoutStartupBuzz = layoutStartupBuzz;
    this.layoutStartupGrid = layoutStartupGrid;
    this.layoutUnits = layoutUnits;
    this.swAppearOffline = swAppearOffline;
    this.swNewsletter = swNewsletter;
    this.swPushEnotes = swPushEnotes;
    this.swPushFlirts = swPushFlirts;
    this.swPushNotifications = swPushNotifications;
    this.swPushViewers = swPushViewers;
    this.swViewAnon = swViewAnon;
    this.tvApp = tvApp;
    this.tvEffects = tvEffects;
    this.tvEffectsTitle = tvEffectsTitle;
    this.tvEvents = tvEvents;
    this.tvEventsTitle = tvEventsTitle;
    this.tvLang = tvLang;
    this.tvLangTitle = tvLangTitle;
    this.tvNotification = tvNotification;
    this.tvOptions = tvOptions;
    this.tvPromotions = tvPromotions;
    this.tvStartupBuzz = tvStartupBuzz;
    this.tvStartupBuzzTitle = tvStartupBuzzTitle;
    this.tvStartupGrid = tvStartupGrid;
    this.tvStartupGridTitle = tvStartupGridTitle;
    this.tvUnits = tvUnits;
    this.tvUnitsTitle = tvUnitsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false leave the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent only supplies layout params and the addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.fragment_settings_options, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent makes this call throw.
      parent.addView(root);
    }
    // bind runs after attaching, so the returned binding wraps a view that is already in the
    // parent when one was asked for.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsOptionsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block to the error path; only when all thirty
    // lookups succeed does the return inside the block run.
    missingId: {
      // The id is assigned before each lookup so that after a break it still holds the one that
      // failed; if both dividerLang and tvUnitsTitle are absent, dividerLang is reported because
      // it is checked first.
      id = R.id.dividerLang;
      // Searches descendants of the root but never the root itself, and returns null on no match
      // rather than throwing.
      View dividerLang = ViewBindings.findChildViewById(rootView, id);
      if (dividerLang == null) {
        break missingId;
      }

      id = R.id.layoutEffects;
      RelativeLayout layoutEffects = ViewBindings.findChildViewById(rootView, id);
      if (layoutEffects == null) {
        break missingId;
      }

      id = R.id.layoutEvents;
      RelativeLayout layoutEvents = ViewBindings.findChildViewById(rootView, id);
      if (layoutEvents == null) {
        break missingId;
      }

      id = R.id.layoutLanguage;
      RelativeLayout layoutLanguage = ViewBindings.findChildViewById(rootView, id);
      if (layoutLanguage == null) {
        break missingId;
      }

      id = R.id.layoutStartupBuzz;
      RelativeLayout layoutStartupBuzz = ViewBindings.findChildViewById(rootView, id);
      if (layoutStartupBuzz == null) {
        break missingId;
      }

      id = R.id.layoutStartupGrid;
      RelativeLayout layoutStartupGrid = ViewBindings.findChildViewById(rootView, id);
      if (layoutStartupGrid == null) {
        break missingId;
      }

      id = R.id.layoutUnits;
      RelativeLayout layoutUnits = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnits == null) {
        break missingId;
      }

      // From here on the result is assigned to SwitchMaterial, so a plain switch or other view
      // under these ids throws a ClassCastException instead of taking the null path.
      id = R.id.swAppearOffline;
      SwitchMaterial swAppearOffline = ViewBindings.findChildViewById(rootView, id);
      if (swAppearOffline == null) {
        break missingId;
      }

      id = R.id.swNewsletter;
      SwitchMaterial swNewsletter = ViewBindings.findChildViewById(rootView, id);
      if (swNewsletter == null) {
        break missingId;
      }

      id = R.id.swPushEnotes;
      SwitchMaterial swPushEnotes = ViewBindings.findChildViewById(rootView, id);
      if (swPushEnotes == null) {
        break missingId;
      }

      id = R.id.swPushFlirts;
      SwitchMaterial swPushFlirts = ViewBindings.findChildViewById(rootView, id);
      if (swPushFlirts == null) {
        break missingId;
      }

      id = R.id.swPushNotifications;
      SwitchMaterial swPushNotifications = ViewBindings.findChildViewById(rootView, id);
      if (swPushNotifications == null) {
        break missingId;
      }

      id = R.id.swPushViewers;
      SwitchMaterial swPushViewers = ViewBindings.findChildViewById(rootView, id);
      if (swPushViewers == null) {
        break missingId;
      }

      id = R.id.swViewAnon;
      SwitchMaterial swViewAnon = ViewBindings.findChildViewById(rootView, id);
      if (swViewAnon == null) {
        break missingId;
      }

      // The text view lookups also accept subclasses of TextView, since only the assignment type
      // is checked.
      id = R.id.tvApp;
      TextView tvApp = ViewBindings.findChildViewById(rootView, id);
      if (tvApp == null) {
        break missingId;
      }

      id = R.id.tvEffects;
      TextView tvEffects = ViewBindings.findChildViewById(rootView, id);
      if (tvEffects == null) {
        break missingId;
      }

      id = R.id.tvEffectsTitle;
      TextView tvEffectsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEffectsTitle == null) {
        break missingId;
      }

      id = R.id.tvEvents;
      TextView tvEvents = ViewBindings.findChildViewById(rootView, id);
      if (tvEvents == null) {
        break missingId;
      }

      id = R.id.tvEventsTitle;
      TextView tvEventsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEventsTitle == null) {
        break missingId;
      }

      id = R.id.tvLang;
      TextView tvLang = ViewBindings.findChildViewById(rootView, id);
      if (tvLang == null) {
        break missingId;
      }

      id = R.id.tvLangTitle;
      TextView tvLangTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLangTitle == null) {
        break missingId;
      }

      id = R.id.tvNotification;
      TextView tvNotification = ViewBindings.findChildViewById(rootView, id);
      if (tvNotification == null) {
        break missingId;
      }

      id = R.id.tvOptions;
      TextView tvOptions = ViewBindings.findChildViewById(rootView, id);
      if (tvOptions == null) {
        break missingId;
      }

      id = R.id.tvPromotions;
      TextView tvPromotions = ViewBindings.findChildViewById(rootView, id);
      if (tvPromotions == null) {
        break missingId;
      }

      id = R.id.tvStartupBuzz;
      TextView tvStartupBuzz = ViewBindings.findChildViewById(rootView, id);
      if (tvStartupBuzz == null) {
        break missingId;
      }

      id = R.id.tvStartupBuzzTitle;
      TextView tvStartupBuzzTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStartupBuzzTitle == null) {
        break missingId;
      }

      id = R.id.tvStartupGrid;
      TextView tvStartupGrid = ViewBindings.findChildViewById(rootView, id);
      if (tvStartupGrid == null) {
        break missingId;
      }

      id = R.id.tvStartupGridTitle;
      TextView tvStartupGridTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStartupGridTitle == null) {
        break missingId;
      }

      id = R.id.tvUnits;
      TextView tvUnits = ViewBindings.findChildViewById(rootView, id);
      if (tvUnits == null) {
        break missingId;
      }

      // This is the last lookup; passing it means every field is found and the constructor can
      // run.
      id = R.id.tvUnitsTitle;
      TextView tvUnitsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitsTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all lookups pass, so a missing child is
      // reported before a wrong root class.
      return new FragmentSettingsOptionsBinding((ConstraintLayout) rootView, dividerLang,
          layoutEffects, layoutEvents, layoutLanguage, layoutStartupBuzz, layoutStartupGrid,
          layoutUnits, swAppearOffline, swNewsletter, swPushEnotes, swPushFlirts,
          swPushNotifications, swPushViewers, swViewAnon, tvApp, tvEffects, tvEffectsTitle,
          tvEvents, tvEventsTitle, tvLang, tvLangTitle, tvNotification, tvOptions, tvPromotions,
          tvStartupBuzz, tvStartupBuzzTitle, tvStartupGrid, tvStartupGridTitle, tvUnits,
          tvUnitsTitle);
    }
    // Converts the failing numeric id to its full package:type/entry name for the message, such as
    // one ending in "id/tvUnits".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that guard bind must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

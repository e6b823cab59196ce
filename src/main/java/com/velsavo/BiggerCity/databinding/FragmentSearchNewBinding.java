/*
 * Holds typed references to the views of the fragment_search_new layout: a RelativeLayout root
 * with buttons, text inputs, three RangeBar sliders, five switches, divider views, many
 * RelativeLayout rows and TextView labels. Callers get an instance either from inflate, which
 * builds the layout from R.layout.fragment_search_new and hands its root to bind, or from bind
 * directly on a view tree that already exists. bind looks up every child id in a fixed order and
 * builds the holder only when all of them are found, otherwise it throws. The fields are final and
 * set once in the private constructor, so a holder's references never change after bind returns.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appyvet.rangebar.RangeBar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

/**
 * Instances come only from bind, because the constructor is private, and bind calls it only after
 * every lookup returned non-null, so each field of a live instance refers to a real view inside
 * the root.
 */
public final class FragmentSearchNewBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; its type is RelativeLayout because bind casts the
   * view it was given to that type before calling the constructor.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Public final fields let callers reach the views without casting or searching by id; the
   * reference cannot be reassigned, but the view it points to stays fully mutable, and this holder
   * attaches no listeners or text of its own.
   */
  @NonNull
  public final Button btnApplyFilter;

  @NonNull
  public final Button btnReset;

  /**
   * etKeywordSearch and layoutKeywordSearch are each found separately by their own id under the
   * root, so the holder records no parent and child link between them even if the layout nests one
   * inside the other.
   */
  @NonNull
  public final TextInputEditText etKeywordSearch;

  @NonNull
  public final EditText etLocation;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final TextInputLayout layoutKeywordSearch;

  @NonNull
  public final LinearLayout layoutSearch;

  /**
   * The three RangeBar fields use the com.appyvet.rangebar widget type; the holder only stores
   * them, so any range, tick or listener setup has to be done by the caller.
   */
  @NonNull
  public final RangeBar rbAge;

  @NonNull
  public final RangeBar rbHeight;

  @NonNull
  public final RangeBar rbWeight;

  /**
   * Declared as plain View, so only View members are available on it without a cast by the caller.
   */
  @NonNull
  public final View recentDivider;

  /**
   * Each rl field is a RelativeLayout found by its own id, and bind checks only that the view
   * exists, not where it sits in the tree, so moving one of these rows in the layout does not
   * affect binding as long as its id and type stay the same.
   */
  @NonNull
  public final RelativeLayout rlAge;

  @NonNull
  public final RelativeLayout rlAgeRange;

  @NonNull
  public final RelativeLayout rlBuild;

  @NonNull
  public final RelativeLayout rlButtons;

  @NonNull
  public final RelativeLayout rlCommunityTag;

  @NonNull
  public final RelativeLayout rlEthnicity;

  @NonNull
  public final RelativeLayout rlHeight;

  @NonNull
  public final RelativeLayout rlHeightRange;

  @NonNull
  public final RelativeLayout rlInterestedIn;

  @NonNull
  public final RelativeLayout rlLanguage;

  @NonNull
  public final RelativeLayout rlLookFor;

  @NonNull
  public final RelativeLayout rlRole;

  @NonNull
  public final RelativeLayout rlSearchNear;

  @NonNull
  public final RelativeLayout rlStatus;

  @NonNull
  public final RelativeLayout rlWeight;

  @NonNull
  public final RelativeLayout rlWeightRange;

  /**
   * Found by id like the others, so it is a descendant of the root RelativeLayout and not the root
   * itself.
   */
  @NonNull
  public final ScrollView scrollView1;

  /**
   * The five switch fields are typed SwitchMaterial from the Material components library, so the
   * layout must declare that class, or a subclass, under each of these ids.
   */
  @NonNull
  public final SwitchMaterial swOnline;

  @NonNull
  public final SwitchMaterial swRecent;

  @NonNull
  public final SwitchMaterial swTraveling;

  @NonNull
  public final SwitchMaterial swWithPics;

  @NonNull
  public final SwitchMaterial swWithVideos;

  /**
   * The TextView fields include pairs such as tvBuild and tvBuildDesc; each member of a pair is a
   * separate view with its own id and its own null check in bind.
   */
  @NonNull
  public final TextView tvAge;

  @NonNull
  public final TextView tvAgeRange;

  @NonNull
  public final TextView tvBasics;

  @NonNull
  public final TextView tvBuild;

  @NonNull
  public final TextView tvBuildDesc;

  @NonNull
  public final TextView tvCommunityTag;

  @NonNull
  public final TextView tvCommunityTagDesc;

  @NonNull
  public final TextView tvEthnicity;

  @NonNull
  public final TextView tvEthnicityDesc;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvHeightRange;

  @NonNull
  public final TextView tvInterestedIn;

  @NonNull
  public final TextView tvInterestedInDesc;

  @NonNull
  public final TextView tvKeywordHint;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvLanguageDesc;

  @NonNull
  public final TextView tvLookFor;

  @NonNull
  public final TextView tvLookForDesc;

  @NonNull
  public final TextView tvNear;

  @NonNull
  public final TextView tvOptions;

  @NonNull
  public final TextView tvPhysical;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvRoleDesc;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStatusDesc;

  @NonNull
  public final TextView tvWeight;

  @NonNull
  public final TextView tvWeightRange;

  /**
   * Last parameter of the constructor and last lookup in bind, so a missing view with this id is
   * reported only after all earlier ids were found.
   */
  @NonNull
  public final View withVideosDivider;

  /**
   * Many parameters share a type, such as the 16 RelativeLayouts and 28 TextViews, so the compiler
   * cannot catch two same-typed arguments swapped in the call from bind; the order here must match
   * that call exactly or fields would point at the wrong views.
   */
  private FragmentSearchNewBinding(@NonNull RelativeLayout rootView, @NonNull Button btnApplyFilter,
      @NonNull Button btnReset, @NonNull TextInputEditText etKeywordSearch,
      @NonNull EditText etLocation, @NonNull ImageView ivLocation,
      @NonNull TextInputLayout layoutKeywordSearch, @NonNull LinearLayout layoutSearch,
      @NonNull RangeBar rbAge, @NonNull RangeBar rbHeight, @NonNull RangeBar rbWeight,
      @NonNull View recentDivider, @NonNull RelativeLayout rlAge,
      @NonNull RelativeLayout rlAgeRange, @NonNull RelativeLayout rlBuild,
      @NonNull RelativeLayout rlButtons, @NonNull RelativeLayout rlCommunityTag,
      @NonNull RelativeLayout rlEthnicity, @NonNull RelativeLayout rlHeight,
      @NonNull RelativeLayout rlHeightRange, @NonNull RelativeLayout rlInterestedIn,
      @NonNull RelativeLayout rlLanguage, @NonNull RelativeLayout rlLookFor,
      @NonNull RelativeLayout rlRole, @NonNull RelativeLayout rlSearchNear,
      @NonNull RelativeLayout rlStatus, @NonNull RelativeLayout rlWeight,
      @NonNull RelativeLayout rlWeightRange, @NonNull ScrollView scrollView1,
      @NonNull SwitchMaterial swOnline, @NonNull SwitchMaterial swRecent,
      @NonNull SwitchMaterial swTraveling, @NonNull SwitchMaterial swWithPics,
      @NonNull SwitchMaterial swWithVideos, @NonNull TextView tvAge, @NonNull TextView tvAgeRange,
      @NonNull TextView tvBasics, @NonNull TextView tvBuild, @NonNull TextView tvBuildDesc,
      @NonNull TextView tvCommunityTag, @NonNull TextView tvCommunityTagDesc,
      @NonNull TextView tvEthnicity, @NonNull TextView tvEthnicityDesc, @NonNull TextView tvFlag,
      @NonNull TextView tvHeight, @NonNull TextView tvHeightRange, @NonNull TextView tvInterestedIn,
      @NonNull TextView tvInterestedInDesc, @NonNull TextView tvKeywordHint,
      @NonNull TextView tvLanguage, @NonNull TextView tvLanguageDesc, @NonNull TextView tvLookFor,
      @NonNull TextView tvLookForDesc, @NonNull TextView tvNear, @NonNull TextView tvOptions,
      @NonNull TextView tvPhysical, @NonNull TextView tvRole, @NonNull TextView tvRoleDesc,
      @NonNull TextView tvStatus, @NonNull TextView tvStatusDesc, @NonNull TextView tvWeight,
      @NonNull TextView tvWeightRange, @NonNull View withVideosDivider) {
    // Plain assignments with no checks, since bind has already rejected nulls before reaching this
    // constructor.
    this.rootView = rootView;
    this.btnApplyFilter = btnApplyFilter;
    this.btnReset = btnReset;
    this.etKeywordSearch = etKeywordSearch;
    this.etLocation = etLocation;
    this.ivLocation = ivLocation;
    this.layoutKeywordSearch = layoutKeywordSearch;
    this.layoutSearch = layoutSearch;
    this.rbAge = rbAge;
    this.rbHeight = rbHeight;
    this.rbWeight = rbWeight;
    this.recentDivider = recentDivider;
    this.rlAge = rlAge;
    this.rlAgeRange = rlAgeRange;
    this.rlBuild = rlBuild;
    this.rlButtons = rlButtons;
    this.rlCommunityTag = rlCommunityTag;
    this.rlEthnicity = rlEthnicity;
    this.rlHeight = rlHeight;
    this.rlHeightRange = rlHeightRange;
    this.rlInterestedIn = rlInterestedIn;
    this.rlLanguage = rlLanguage;
    this.rlLookFor = rlLookFor;
    this.rlRole = rlRole;
    this.rlSearchNear = rlSearchNear;
    this.rlStatus = rlStatus;
    this.rlWeight = rlWeight;
    this.rlWeightRange = rlWeightRange;
    this.scrollView1 = scrollView1;
    this.swOnline = swOnline;
    this.swRecent = swRecent;
    this.swTraveling = swTraveling;
    this.swWithPics = swWithPics;
    this.swWithVideos = swWithVideos;
    this.tvAge = tvAge;
    this.tvAgeRange = tvAgeRange;
    this.tvBasics = tvBasics;
    this.tvBuild = tvBuild;
    this.tvBuildDesc = tvBuildDesc;
    this.tvCommunityTag = tvCommunityTag;
    this.tvCommunityTagDesc = tvCommunityTagDesc;
    this.tvEthnicity = tvEthnicity;
    this.tvEthnicityDesc = tvEthnicityDesc;
    this.tvFlag = tvFlag;
    this.tvHeight = tvHeight;
    this.tvHeightRange = tvHeightRange;
    this.tvInterestedIn = tvInterestedIn;
    this.tvInterestedInDesc = tvInterestedInDesc;
    this.tvKeywordHint = tvKeywordHint;
    this.tvLanguage = tvLanguage;
    this.tvLanguageDesc = tvLanguageDesc;
    this.tvLookFor = tvLookFor;
    this.tvLookForDesc = tvLookForDesc;
    this.tvNear = tvNear;
    this.tvOptions = tvOptions;
    this.tvPhysical = tvPhysical;
    this.tvRole = tvRole;
    this.tvRoleDesc = tvRoleDesc;
    this.tvStatus = tvStatus;
    this.tvStatusDesc = tvStatusDesc;
    this.tvWeight = tvWeight;
    this.tvWeightRange = tvWeightRange;
    this.withVideosDivider = withVideosDivider;
  }

  /**
   * Returns the same object each time, the layout view that bind was given, which is what a caller
   * adds to the screen or returns as the fragment's view.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form that passes a null parent and no attach; with no parent the inflater has no
   * container to build layout params for the root, so the root's layout_ attributes are not
   * applied until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentSearchNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the method calls parent.addView
   * itself; with false, parent may be null and is used only by the inflater.
   */
  @NonNull
  public static FragmentSearchNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is requested, because an inflate that
    // attaches returns the parent rather than the layout's own root, and bind needs that root; the
    // add is then done by hand below.
    View root = inflater.inflate(R.layout.fragment_search_new, parent, false);
    if (attachToParent) {
      // The view is added to the parent before bind runs, so if bind then throws for a missing id,
      // the root has already been placed in the parent.
      parent.addView(root);
    }
    // Any exception from bind passes straight out of inflate, so a layout missing one of the ids
    // fails at inflation time rather than when a field is later used.
    return bind(root);
  }

  /**
   * Accepts any view but the final construction casts it to RelativeLayout, so the view must be
   * the root of this layout, or a RelativeLayout holding every id below; a view of another type
   * passes all lookups and then fails with ClassCastException at that cast.
   */
  @NonNull
  public static FragmentSearchNewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id left in "id".
    int id;
    // The labeled block lets each failed check exit with a single break instead of a nested if or
    // an early throw repeated 62 times; falling off the end is impossible because the block ends
    // with a return.
    missingId: {
      // The id is assigned before each lookup so that a break always leaves the id of the view
      // that was just missing, never the previous one.
      id = R.id.btnApplyFilter;
      // findChildViewById is generic in its return type, so assigning its result to Button implies
      // a cast; a view with this id that is not a Button throws ClassCastException here rather
      // than a missing-view error.
      Button btnApplyFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyFilter == null) {
        break missingId;
      }

      id = R.id.btnReset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.etKeywordSearch;
      TextInputEditText etKeywordSearch = ViewBindings.findChildViewById(rootView, id);
      if (etKeywordSearch == null) {
        break missingId;
      }

      id = R.id.etLocation;
      EditText etLocation = ViewBindings.findChildViewById(rootView, id);
      if (etLocation == null) {
        break missingId;
      }

      id = R.id.ivLocation;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.layoutKeywordSearch;
      TextInputLayout layoutKeywordSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutKeywordSearch == null) {
        break missingId;
      }

      id = R.id.layoutSearch;
      LinearLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearch == null) {
        break missingId;
      }

      id = R.id.rbAge;
      RangeBar rbAge = ViewBindings.findChildViewById(rootView, id);
      if (rbAge == null) {
        break missingId;
      }

      id = R.id.rbHeight;
      RangeBar rbHeight = ViewBindings.findChildViewById(rootView, id);
      if (rbHeight == null) {
        break missingId;
      }

      id = R.id.rbWeight;
      RangeBar rbWeight = ViewBindings.findChildViewById(rootView, id);
      if (rbWeight == null) {
        break missingId;
      }

      id = R.id.recentDivider;
      View recentDivider = ViewBindings.findChildViewById(rootView, id);
      if (recentDivider == null) {
        break missingId;
      }

      // The lookups run in the same order as the constructor parameters, and the first null stops
      // the search, so only the earliest missing id in this sequence is ever reported even if
      // several are absent.
      id = R.id.rlAge;
      RelativeLayout rlAge = ViewBindings.findChildViewById(rootView, id);
      if (rlAge == null) {
        break missingId;
      }

      id = R.id.rlAgeRange;
      RelativeLayout rlAgeRange = ViewBindings.findChildViewById(rootView, id);
      if (rlAgeRange == null) {
        break missingId;
      }

      id = R.id.rlBuild;
      RelativeLayout rlBuild = ViewBindings.findChildViewById(rootView, id);
      if (rlBuild == null) {
        break missingId;
      }

      id = R.id.rlButtons;
      RelativeLayout rlButtons = ViewBindings.findChildViewById(rootView, id);
      if (rlButtons == null) {
        break missingId;
      }

      id = R.id.rlCommunityTag;
      RelativeLayout rlCommunityTag = ViewBindings.findChildViewById(rootView, id);
      if (rlCommunityTag == null) {
        break missingId;
      }

      id = R.id.rlEthnicity;
      RelativeLayout rlEthnicity = ViewBindings.findChildViewById(rootView, id);
      if (rlEthnicity == null) {
        break missingId;
      }

      id = R.id.rlHeight;
      RelativeLayout rlHeight = ViewBindings.findChildViewById(rootView, id);
      if (rlHeight == null) {
        break missingId;
      }

      id = R.id.rlHeightRange;
      RelativeLayout rlHeightRange = ViewBindings.findChildViewById(rootView, id);
      if (rlHeightRange == null) {
        break missingId;
      }

      id = R.id.rlInterestedIn;
      RelativeLayout rlInterestedIn = ViewBindings.findChildViewById(rootView, id);
      if (rlInterestedIn == null) {
        break missingId;
      }

      id = R.id.rlLanguage;
      RelativeLayout rlLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rlLanguage == null) {
        break missingId;
      }

      id = R.id.rlLookFor;
      RelativeLayout rlLookFor = ViewBindings.findChildViewById(rootView, id);
      if (rlLookFor == null) {
        break missingId;
      }

      id = R.id.rlRole;
      RelativeLayout rlRole = ViewBindings.findChildViewById(rootView, id);
      if (rlRole == null) {
        break missingId;
      }

      id = R.id.rlSearchNear;
      RelativeLayout rlSearchNear = ViewBindings.findChildViewById(rootView, id);
      if (rlSearchNear == null) {
        break missingId;
      }

      id = R.id.rlStatus;
      RelativeLayout rlStatus = ViewBindings.findChildViewById(rootView, id);
      if (rlStatus == null) {
        break missingId;
      }

      id = R.id.rlWeight;
      RelativeLayout rlWeight = ViewBindings.findChildViewById(rootView, id);
      if (rlWeight == null) {
        break missingId;
      }

      id = R.id.rlWeightRange;
      RelativeLayout rlWeightRange = ViewBindings.findChildViewById(rootView, id);
      if (rlWeightRange == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      // Same check pattern for the switches; a view under this id declared as some other widget
      // would fail the implied cast here instead of being reported as missing.
      id = R.id.swOnline;
      SwitchMaterial swOnline = ViewBindings.findChildViewById(rootView, id);
      if (swOnline == null) {
        break missingId;
      }

      id = R.id.swRecent;
      SwitchMaterial swRecent = ViewBindings.findChildViewById(rootView, id);
      if (swRecent == null) {
        break missingId;
      }

      id = R.id.swTraveling;
      SwitchMaterial swTraveling = ViewBindings.findChildViewById(rootView, id);
      if (swTraveling == null) {
        break missingId;
      }

      id = R.id.swWithPics;
      SwitchMaterial swWithPics = ViewBindings.findChildViewById(rootView, id);
      if (swWithPics == null) {
        break missingId;
      }

      id = R.id.swWithVideos;
      SwitchMaterial swWithVideos = ViewBindings.findChildViewById(rootView, id);
      if (swWithVideos == null) {
        break missingId;
      }

      id = R.id.tvAge;
      TextView tvAge = ViewBindings.findChildViewById(rootView, id);
      if (tvAge == null) {
        break missingId;
      }

      id = R.id.tvAgeRange;
      TextView tvAgeRange = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeRange == null) {
        break missingId;
      }

      id = R.id.tvBasics;
      TextView tvBasics = ViewBindings.findChildViewById(rootView, id);
      if (tvBasics == null) {
        break missingId;
      }

      id = R.id.tvBuild;
      TextView tvBuild = ViewBindings.findChildViewById(rootView, id);
      if (tvBuild == null) {
        break missingId;
      }

      id = R.id.tvBuildDesc;
      TextView tvBuildDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvBuildDesc == null) {
        break missingId;
      }

      id = R.id.tvCommunityTag;
      TextView tvCommunityTag = ViewBindings.findChildViewById(rootView, id);
      if (tvCommunityTag == null) {
        break missingId;
      }

      id = R.id.tvCommunityTagDesc;
      TextView tvCommunityTagDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCommunityTagDesc == null) {
        break missingId;
      }

      id = R.id.tvEthnicity;
      TextView tvEthnicity = ViewBindings.findChildViewById(rootView, id);
      if (tvEthnicity == null) {
        break missingId;
      }

      id = R.id.tvEthnicityDesc;
      TextView tvEthnicityDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEthnicityDesc == null) {
        break missingId;
      }

      id = R.id.tvFlag;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      id = R.id.tvHeight;
      TextView tvHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvHeight == null) {
        break missingId;
      }

      id = R.id.tvHeightRange;
      TextView tvHeightRange = ViewBindings.findChildViewById(rootView, id);
      if (tvHeightRange == null) {
        break missingId;
      }

      id = R.id.tvInterestedIn;
      TextView tvInterestedIn = ViewBindings.findChildViewById(rootView, id);
      if (tvInterestedIn == null) {
        break missingId;
      }

      id = R.id.tvInterestedInDesc;
      TextView tvInterestedInDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvInterestedInDesc == null) {
        break missingId;
      }

      id = R.id.tvKeywordHint;
      TextView tvKeywordHint = ViewBindings.findChildViewById(rootView, id);
      if (tvKeywordHint == null) {
        break missingId;
      }

      id = R.id.tvLanguage;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tvLanguageDesc;
      TextView tvLanguageDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageDesc == null) {
        break missingId;
      }

      id = R.id.tvLookFor;
      TextView tvLookFor = ViewBindings.findChildViewById(rootView, id);
      if (tvLookFor == null) {
        break missingId;
      }

      id = R.id.tvLookForDesc;
      TextView tvLookForDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvLookForDesc == null) {
        break missingId;
      }

      id = R.id.tvNear;
      TextView tvNear = ViewBindings.findChildViewById(rootView, id);
      if (tvNear == null) {
        break missingId;
      }

      id = R.id.tvOptions;
      TextView tvOptions = ViewBindings.findChildViewById(rootView, id);
      if (tvOptions == null) {
        break missingId;
      }

      id = R.id.tvPhysical;
      TextView tvPhysical = ViewBindings.findChildViewById(rootView, id);
      if (tvPhysical == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tvRoleDesc;
      TextView tvRoleDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRoleDesc == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvStatusDesc;
      TextView tvStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusDesc == null) {
        break missingId;
      }

      id = R.id.tvWeight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      id = R.id.tvWeightRange;
      TextView tvWeightRange = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightRange == null) {
        break missingId;
      }

      // Final lookup; reaching the return below means all 62 lookups found a view, which is what
      // lets every field be marked non-null.
      id = R.id.withVideosDivider;
      View withVideosDivider = ViewBindings.findChildViewById(rootView, id);
      if (withVideosDivider == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after every child was found, so a wrong root type
      // surfaces as ClassCastException only when all ids are present; the argument list must keep
      // the constructor's parameter order.
      return new FragmentSearchNewBinding((RelativeLayout) rootView, btnApplyFilter, btnReset,
          etKeywordSearch, etLocation, ivLocation, layoutKeywordSearch, layoutSearch, rbAge,
          rbHeight, rbWeight, recentDivider, rlAge, rlAgeRange, rlBuild, rlButtons, rlCommunityTag,
          rlEthnicity, rlHeight, rlHeightRange, rlInterestedIn, rlLanguage, rlLookFor, rlRole,
          rlSearchNear, rlStatus, rlWeight, rlWeightRange, scrollView1, swOnline, swRecent,
          swTraveling, swWithPics, swWithVideos, tvAge, tvAgeRange, tvBasics, tvBuild, tvBuildDesc,
          tvCommunityTag, tvCommunityTagDesc, tvEthnicity, tvEthnicityDesc, tvFlag, tvHeight,
          tvHeightRange, tvInterestedIn, tvInterestedInDesc, tvKeywordHint, tvLanguage,
          tvLanguageDesc, tvLookFor, tvLookForDesc, tvNear, tvOptions, tvPhysical, tvRole,
          tvRoleDesc, tvStatus, tvStatusDesc, tvWeight, tvWeightRange, withVideosDivider);
    }
    // Reached only through a break, with id holding the failing lookup; for example, if
    // btnApplyFilter and btnReset are found but etKeywordSearch is not, the third check breaks
    // with id set to R.id.etKeywordSearch and getResourceName turns it into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly filled holder, and the
    // message names the missing id rather than a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

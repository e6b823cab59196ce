/*
 * Binds the fragment_citizens_filter layout to typed view references. The inflate overloads build
 * a fresh view tree and pass it to bind; bind alone accepts a tree that already exists. bind looks
 * up each required child by ID and stores it in a public final field, and getRoot returns the
 * ScrollView at the top of the tree. Every lookup must succeed before an instance is built, so a
 * binding never holds a null view, and the first absent ID aborts bind with an exception that
 * names it.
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

import com.appyvet.rangebar.RangeBar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velsavo.BiggerCity.R;

/**
 * The constructor is private and only bind calls it, so every instance comes from bind or from an
 * inflate method that ends in bind. All references are fixed at construction and never reassigned.
 */
public final class FragmentCitizensFilterBinding implements ViewBinding {
  /**
   * Top of the tree and the value getRoot returns. bind casts the view it is given to ScrollView,
   * so a layout whose root is another type fails with ClassCastException before any instance
   * exists.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The divider fields are typed as plain View, so their lookups only check that the ID exists
   * somewhere under the root; a view of any class passes.
   */
  @NonNull
  public final View communityTagDivider;

  /**
   * Filled from R.id.filter_list, so the field name and the layout ID are spelled differently; a
   * search of the layout for filterList will not find it.
   */
  @NonNull
  public final LinearLayout filterList;

  @NonNull
  public final View interestedInDivider;

  @NonNull
  public final LinearLayout llDistance;

  @NonNull
  public final View lookForDivider;

  @NonNull
  public final View onlineStatusDivider;

  /**
   * The RangeBar fields come from the com.appyvet.rangebar library. This class only stores them
   * and sets no listener, range or value on them.
   */
  @NonNull
  public final RangeBar rbAge;

  @NonNull
  public final RangeBar rbDistance;

  @NonNull
  public final RangeBar rbHeight;

  @NonNull
  public final RangeBar rbWeight;

  @NonNull
  public final View recentDivider;

  /**
   * The RelativeLayout fields are declared with that exact type. If the layout changes one of
   * these IDs to another ViewGroup class, the assignment in bind throws ClassCastException rather
   * than taking the missing-view path.
   */
  @NonNull
  public final RelativeLayout rlAge;

  @NonNull
  public final RelativeLayout rlAgeRange;

  @NonNull
  public final RelativeLayout rlBuild;

  @NonNull
  public final RelativeLayout rlCommunityTag;

  @NonNull
  public final RelativeLayout rlDistance;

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
  public final RelativeLayout rlSaveFilter;

  @NonNull
  public final RelativeLayout rlStatus;

  @NonNull
  public final RelativeLayout rlWeight;

  @NonNull
  public final RelativeLayout rlWeightRange;

  @NonNull
  public final View roleForDivider;

  /**
   * The same object as rootView. bind does not search for it by ID but casts the root itself, so
   * scrollView1 and getRoot() can be used interchangeably.
   */
  @NonNull
  public final ScrollView scrollView1;

  /**
   * This class sets no adapter or selection listener on the Spinner.
   */
  @NonNull
  public final Spinner spSaveFilter;

  @NonNull
  public final View statusDivider;

  /**
   * The SwitchMaterial fields come from the Material Components library. The binding reads and
   * writes no checked state on them.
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

  @NonNull
  public final View travelingDivider;

  /**
   * Many of these TextViews come in name pairs, such as tvBuild and tvBuildDesc, or tvAge and
   * tvAgeRange. Each member of a pair is a separate required ID, so removing either one from the
   * layout makes bind throw.
   */
  @NonNull
  public final TextView tvAge;

  @NonNull
  public final TextView tvAgeRange;

  @NonNull
  public final TextView tvBuild;

  @NonNull
  public final TextView tvBuildDesc;

  @NonNull
  public final TextView tvCommunityTag;

  @NonNull
  public final TextView tvCommunityTagDesc;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDistanceDesc;

  @NonNull
  public final TextView tvEthnicity;

  @NonNull
  public final TextView tvEthnicityDesc;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvHeightRange;

  @NonNull
  public final TextView tvInterestedIn;

  @NonNull
  public final TextView tvInterestedInDesc;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvLanguageDesc;

  @NonNull
  public final TextView tvLookFor;

  @NonNull
  public final TextView tvLookForDesc;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvRoleDesc;

  @NonNull
  public final TextView tvSaveFilter;

  @NonNull
  public final TextView tvSaveFilterBasic;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStatusDesc;

  @NonNull
  public final TextView tvWeight;

  @NonNull
  public final TextView tvWeightRange;

  @NonNull
  public final View withPicsDivider;

  @NonNull
  public final View withVideosDivider;

  private FragmentCitizensFilterBinding(@NonNull ScrollView rootView,
      @NonNull View communityTagDivider, @NonNull LinearLayout filterList,
      @NonNull View interestedInDivider, @NonNull LinearLayout llDistance,
      @NonNull View lookForDivider, @NonNull View onlineStatusDivider, @NonNull RangeBar rbAge,
      @NonNull RangeBar rbDistance, @NonNull RangeBar rbHeight, @NonNull RangeBar rbWeight,
      @NonNull View recentDivider, @NonNull RelativeLayout rlAge,
      @NonNull RelativeLayout rlAgeRange, @NonNull RelativeLayout rlBuild,
      @NonNull RelativeLayout rlCommunityTag, @NonNull RelativeLayout rlDistance,
      @NonNull RelativeLayout rlEthnicity, @NonNull RelativeLayout rlHeight,
      @NonNull RelativeLayout rlHeightRange, @NonNull RelativeLayout rlInterestedIn,
      @NonNull RelativeLayout rlLanguage, @NonNull RelativeLayout rlLookFor,
      @NonNull RelativeLayout rlRole, @NonNull RelativeLayout rlSaveFilter,
      @NonNull RelativeLayout rlStatus, @NonNull RelativeLayout rlWeight,
      @NonNull RelativeLayout rlWeightRange, @NonNull View roleForDivider,
      @NonNull ScrollView scrollView1, @NonNull Spinner spSaveFilter,
      @NonNull View statusDivider, @NonNull SwitchMaterial swOnline,
      @NonNull SwitchMaterial swRecent, @NonNull SwitchMaterial swTraveling,
      @NonNull SwitchMaterial swWithPics, @NonNull SwitchMaterial swWithVideos,
      @NonNull View travelingDivider, @NonNull TextView tvAge, @NonNull TextView tvAgeRange,
      @NonNull TextView tvBuild, @NonNull TextView tvBuildDesc, @NonNull TextView tvCommunityTag,
      @NonNull TextView tvCommunityTagDesc, @NonNull TextView tvDistance,
      @NonNull TextView tvDistanceDesc, @NonNull TextView tvEthnicity,
      @NonNull TextView tvEthnicityDesc, @NonNull TextView tvHeight, @NonNull TextView tvHeightRange,
      @NonNull TextView tvInterestedIn, @NonNull TextView tvInterestedInDesc,
      @NonNull TextView tvLanguage, @NonNull TextView tvLanguageDesc, @NonNull TextView tvLookFor,
      @NonNull TextView tvLookForDesc, @NonNull TextView tvRole, @NonNull TextView tvRoleDesc,
      @NonNull TextView tvSaveFilter, @NonNull TextView tvSaveFilterBasic,
      @NonNull TextView tvStatus, @NonNull TextView tvStatusDesc, @NonNull TextView tvWeight,
      @NonNull TextView tvWeightRange, @NonNull View withPicsDivider,
      @NonNull View withVideosDivider) {
    // Only field assignments happen here. Nothing in the constructor touches the views, so
    // building a binding has no side effect on the tree.
    this.rootView = rootView;
    this.communityTagDivider = communityTagDivider;
    this.filterList = filterList;
    this.interestedInDivider = interestedInDivider;
    this.llDistance = llDistance;
    this.lookForDivider = lookForDivider;
    this.onlineStatusDivider = onlineStatusDivider;
    this.rbAge = rbAge;
    this.rbDistance = rbDistance;
    this.rbHeight = rbHeight;
    this.rbWeight = rbWeight;
    this.recentDivider = recentDivider;
    this.rlAge = rlAge;
    this.rlAgeRange = rlAgeRange;
    this.rlBuild = rlBuild;
    this.rlCommunityTag = rlCommunityTag;
    this.rlDistance = rlDistance;
    this.rlEthnicity = rlEthnicity;
    this.rlHeight = rlHeight;
    this.rlHeightRange = rlHeightRange;
    this.rlInterestedIn = rlInterestedIn;
    this.rlLanguage = rlLanguage;
    this.rlLookFor = rlLookFor;
    this.rlRole = rlRole;
    this.rlSaveFilter = rlSaveFilter;
    this.rlStatus = rlStatus;
    this.rlWeight = rlWeight;
    this.rlWeightRange = rlWeightRange;
    this.roleForDivider = roleForDivider;
    this.scrollView1 = scrollView1;
    this.spSaveFilter = spSaveFilter;
    this.statusDivider = statusDivider;
    this.swOnline = swOnline;
    this.swRecent = swRecent;
    this.swTraveling = swTraveling;
    this.swWithPics = swWithPics;
    this.swWithVideos = swWithVideos;
    this.travelingDivider = travelingDivider;
    this.tvAge = tvAge;
    this.tvAgeRange = tvAgeRange;
    this.tvBuild = tvBuild;
    this.tvBuildDesc = tvBuildDesc;
    this.tvCommunityTag = tvCommunityTag;
    this.tvCommunityTagDesc = tvCommunityTagDesc;
    this.tvDistance = tvDistance;
    this.tvDistanceDesc = tvDistanceDesc;
    this.tvEthnicity = tvEthnicity;
    this.tvEthnicityDesc = tvEthnicityDesc;
    this.tvHeight = tvHeight;
    this.tvHeightRange = tvHeightRange;
    this.tvInterestedIn = tvInterestedIn;
    this.tvInterestedInDesc = tvInterestedInDesc;
    this.tvLanguage = tvLanguage;
    this.tvLanguageDesc = tvLanguageDesc;
    this.tvLookFor = tvLookFor;
    this.tvLookForDesc = tvLookForDesc;
    this.tvRole = tvRole;
    this.tvRoleDesc = tvRoleDesc;
    this.tvSaveFilter = tvSaveFilter;
    this.tvSaveFilterBasic = tvSaveFilterBasic;
    this.tvStatus = tvStatus;
    this.tvStatusDesc = tvStatusDesc;
    this.tvWeight = tvWeight;
    this.tvWeightRange = tvWeightRange;
    this.withPicsDivider = withPicsDivider;
    this.withVideosDivider = withVideosDivider;
  }

  /**
   * Satisfies ViewBinding with a covariant return type narrowed from View to ScrollView, so
   * callers get the root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates a detached tree. With a null parent, LayoutInflater has no parent from which to
   * create layout params, so the root's layout_ attributes are not applied until the root is added
   * to a container.
   */
  @NonNull
  public static FragmentCitizensFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes attachToParent as false, so the null parent never reaches addView.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds. Precondition: if attachToParent is true, parent
   * must be non-null, because parent.addView is called on it directly.
   */
  @NonNull
  public static FragmentCitizensFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when the caller wants attachment. Inflating with it
    // set to true would return the parent rather than the layout's own root, and bind needs the
    // layout root. Passing parent still lets the inflater create layout params that suit that
    // container.
    View root = inflater.inflate(R.layout.fragment_citizens_filter, parent, false);
    // Attachment is done by hand after inflation, so the root gets a parent only when the caller
    // asks for one.
    if (attachToParent) {
      // Appends the root as the parent's last child.
      parent.addView(root);
    }
    // bind runs after the root is attached, so if bind throws, the root is already inside parent.
    return bind(root);
  }

  /**
   * Works on any tree of this layout that is already inflated, whether or not this class created
   * it. Lookups run in a fixed order, and a failure stops the search before any later view is
   * checked, so the exception reports only the first missing ID.
   */
  @NonNull
  public static FragmentCitizensFilterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; 'id' then names it in the exception.
    int id;
    // The success path returns from inside this block, so code after the closing brace is reached
    // only through a break; that is why the throw below needs no condition.
    missingId: {
      // id is set before each search, so at a break it still holds the ID that failed. Example: if
      // communityTagDivider is found but filter_list is not, id equals R.id.filter_list when the
      // block exits.
      id = R.id.communityTagDivider;
      // findChildViewById returns null for an absent ID. It is generic in the view type, so
      // assigning the result to View accepts any class.
      View communityTagDivider = ViewBindings.findChildViewById(rootView, id);
      if (communityTagDivider == null) {
        break missingId;
      }

      id = R.id.filter_list;
      // The generic result is cast to LinearLayout at this assignment. A view of another type
      // under this ID throws ClassCastException here rather than reaching the break.
      LinearLayout filterList = ViewBindings.findChildViewById(rootView, id);
      if (filterList == null) {
        break missingId;
      }

      id = R.id.interestedInDivider;
      View interestedInDivider = ViewBindings.findChildViewById(rootView, id);
      if (interestedInDivider == null) {
        break missingId;
      }

      id = R.id.llDistance;
      LinearLayout llDistance = ViewBindings.findChildViewById(rootView, id);
      if (llDistance == null) {
        break missingId;
      }

      id = R.id.lookForDivider;
      View lookForDivider = ViewBindings.findChildViewById(rootView, id);
      if (lookForDivider == null) {
        break missingId;
      }

      id = R.id.onlineStatusDivider;
      View onlineStatusDivider = ViewBindings.findChildViewById(rootView, id);
      if (onlineStatusDivider == null) {
        break missingId;
      }

      // Lookups follow alphabetical order of the field names. Reordering them changes only which
      // missing ID is reported first, not whether bind succeeds.
      id = R.id.rbAge;
      RangeBar rbAge = ViewBindings.findChildViewById(rootView, id);
      if (rbAge == null) {
        break missingId;
      }

      id = R.id.rbDistance;
      RangeBar rbDistance = ViewBindings.findChildViewById(rootView, id);
      if (rbDistance == null) {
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

      // Every RelativeLayout in this run is required. Removing one from the layout makes bind
      // throw, so layout edits and these lookups must change together.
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

      id = R.id.rlCommunityTag;
      RelativeLayout rlCommunityTag = ViewBindings.findChildViewById(rootView, id);
      if (rlCommunityTag == null) {
        break missingId;
      }

      id = R.id.rlDistance;
      RelativeLayout rlDistance = ViewBindings.findChildViewById(rootView, id);
      if (rlDistance == null) {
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

      id = R.id.rlSaveFilter;
      RelativeLayout rlSaveFilter = ViewBindings.findChildViewById(rootView, id);
      if (rlSaveFilter == null) {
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

      id = R.id.roleForDivider;
      View roleForDivider = ViewBindings.findChildViewById(rootView, id);
      if (roleForDivider == null) {
        break missingId;
      }

      // The root is cast directly rather than searched for, so this step cannot take the break
      // path. It throws ClassCastException if the root is not a ScrollView, and only after every
      // earlier lookup has succeeded.
      ScrollView scrollView1 = (ScrollView) rootView;

      // id still holds R.id.roleForDivider until this line. That does no harm, because the cast
      // above cannot break out of the block.
      id = R.id.spSaveFilter;
      Spinner spSaveFilter = ViewBindings.findChildViewById(rootView, id);
      if (spSaveFilter == null) {
        break missingId;
      }

      id = R.id.statusDivider;
      View statusDivider = ViewBindings.findChildViewById(rootView, id);
      if (statusDivider == null) {
        break missingId;
      }

      id = R.id.swOnline;
      // The switch lookups have the same two outcomes as the others: a null result leaves through
      // break, and a view of the wrong class fails the cast.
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

      id = R.id.travelingDivider;
      View travelingDivider = ViewBindings.findChildViewById(rootView, id);
      if (travelingDivider == null) {
        break missingId;
      }

      // For the TextView lookups, a subclass such as Button or EditText under one of these IDs
      // passes the cast, because both extend TextView.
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

      id = R.id.tvDistance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tvDistanceDesc;
      TextView tvDistanceDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceDesc == null) {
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

      id = R.id.tvSaveFilter;
      TextView tvSaveFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveFilter == null) {
        break missingId;
      }

      id = R.id.tvSaveFilterBasic;
      TextView tvSaveFilterBasic = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveFilterBasic == null) {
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

      id = R.id.withPicsDivider;
      View withPicsDivider = ViewBindings.findChildViewById(rootView, id);
      if (withPicsDivider == null) {
        break missingId;
      }

      // This is the last check. Reaching the return below means every required view was found with
      // a compatible type.
      id = R.id.withVideosDivider;
      View withVideosDivider = ViewBindings.findChildViewById(rootView, id);
      if (withVideosDivider == null) {
        break missingId;
      }

      // rootView is cast again for the first argument. That cast cannot fail, because the
      // scrollView1 cast already succeeded, and the same object is passed as both the root and
      // scrollView1. The argument order mirrors the constructor signature.
      return new FragmentCitizensFilterBinding((ScrollView) rootView, communityTagDivider,
          filterList, interestedInDivider, llDistance, lookForDivider, onlineStatusDivider, rbAge,
          rbDistance, rbHeight, rbWeight, recentDivider, rlAge, rlAgeRange, rlBuild, rlCommunityTag,
          rlDistance, rlEthnicity, rlHeight, rlHeightRange, rlInterestedIn, rlLanguage, rlLookFor,
          rlRole, rlSaveFilter, rlStatus, rlWeight, rlWeightRange, roleForDivider, scrollView1,
          spSaveFilter, statusDivider, swOnline, swRecent, swTraveling, swWithPics, swWithVideos,
          travelingDivider, tvAge, tvAgeRange, tvBuild, tvBuildDesc, tvCommunityTag,
          tvCommunityTagDesc, tvDistance, tvDistanceDesc, tvEthnicity, tvEthnicityDesc, tvHeight,
          tvHeightRange, tvInterestedIn, tvInterestedInDesc, tvLanguage, tvLanguageDesc, tvLookFor,
          tvLookForDesc, tvRole, tvRoleDesc, tvSaveFilter, tvSaveFilterBasic, tvStatus,
          tvStatusDesc, tvWeight, tvWeightRange, withPicsDivider, withVideosDivider);
    }
    // Runs only after a break. getResourceName turns the numeric ID into its full
    // package:type/entry name, so the message shows a readable entry such as filter_list instead
    // of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException for any required view the tree lacks. Callers that catch it can
    // read the resource name from the message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the views of the upgrade membership layout so a caller gets typed, non-null handles
 * instead of looking each one up by id. A caller starts with one of the two inflate overloads, or
 * calls bind on a view tree it already has; inflate builds the view tree and then hands the root
 * to bind. bind looks up every required view by id beneath the root, in a fixed order, and passes
 * them to the private constructor. If any view is missing, it throws before an object exists, so a
 * caller never sees a partly filled instance. The instance only holds references to those views.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentUpgradeMembershipBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; bind fills it from the same cast of the root as
   * upgradeLayout, so the two fields always refer to one object.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is final and non-null: the only path to the constructor is bind, which stops
   * at the first lookup that returns null.
   */
  @NonNull
  public final Button btnManage;

  @NonNull
  public final Button btnRestore;

  @NonNull
  public final Button btnUpgrade;

  /**
   * The four check boxes, like the layouts and the price, saving and title text views below, come
   * in groups named by the suffixes 3Mo, 6Mo, Annual and Monthly; bind looks each one up
   * separately, so the groups are tied together only by their names.
   */
  @NonNull
  public final CheckBox cb3Mo;

  @NonNull
  public final CheckBox cb6Mo;

  @NonNull
  public final CheckBox cbAnnual;

  @NonNull
  public final CheckBox cbMonthly;

  /**
   * The promo views run from index 0 to 5: six ImageViews here, six RelativeLayouts and six
   * TextViews below, each found by its own id.
   */
  @NonNull
  public final ImageView ivPromo0;

  @NonNull
  public final ImageView ivPromo1;

  @NonNull
  public final ImageView ivPromo2;

  @NonNull
  public final ImageView ivPromo3;

  @NonNull
  public final ImageView ivPromo4;

  @NonNull
  public final ImageView ivPromo5;

  @NonNull
  public final RelativeLayout layout3Mo;

  @NonNull
  public final RelativeLayout layout6Mo;

  @NonNull
  public final RelativeLayout layoutAnnual;

  @NonNull
  public final RelativeLayout layoutMonthly;

  @NonNull
  public final RelativeLayout layoutPromo0;

  @NonNull
  public final RelativeLayout layoutPromo1;

  @NonNull
  public final RelativeLayout layoutPromo2;

  @NonNull
  public final RelativeLayout layoutPromo3;

  @NonNull
  public final RelativeLayout layoutPromo4;

  @NonNull
  public final RelativeLayout layoutPromo5;

  /**
   * The only LinearLayout in the binding; bind looks it up by R.id.layoutUpgradeSelections like
   * the other children.
   */
  @NonNull
  public final LinearLayout layoutUpgradeSelections;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final ScrollView svUpgrade;

  @NonNull
  public final TextView tv3MoPrice;

  @NonNull
  public final TextView tv3MoSaving;

  @NonNull
  public final TextView tv3MoTitle;

  @NonNull
  public final TextView tv6MoPrice;

  @NonNull
  public final TextView tv6MoSaving;

  @NonNull
  public final TextView tv6MoTitle;

  @NonNull
  public final TextView tvAnnualPrice;

  @NonNull
  public final TextView tvAnnualSaving;

  @NonNull
  public final TextView tvAnnualTitle;

  @NonNull
  public final TextView tvMonthlyPrice;

  @NonNull
  public final TextView tvMonthlySaving;

  /**
   * The name keeps the spelling of R.id.tvMontlyTitle, which bind uses to find it; callers must
   * use this spelling too.
   */
  @NonNull
  public final TextView tvMontlyTitle;

  @NonNull
  public final TextView tvPlans;

  @NonNull
  public final TextView tvPromo0;

  @NonNull
  public final TextView tvPromo1;

  @NonNull
  public final TextView tvPromo2;

  @NonNull
  public final TextView tvPromo3;

  @NonNull
  public final TextView tvPromo4;

  @NonNull
  public final TextView tvPromo5;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final TextView tvTermsInfo;

  /**
   * Not looked up by id: bind sets it to the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout upgradeLayout;

  @NonNull
  public final ViewFlipper viewFlipper;

  /**
   * Private, so bind is the only way to create an instance, and each argument has already passed
   * bind's null check; the constructor itself only stores them.
   */
  private FragmentUpgradeMembershipBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnManage, @NonNull Button btnRestore, @NonNull Button btnUpgrade,
      @NonNull CheckBox cb3Mo, @NonNull CheckBox cb6Mo, @NonNull CheckBox cbAnnual,
      @NonNull CheckBox cbMonthly, @NonNull ImageView ivPromo0, @NonNull ImageView ivPromo1,
      @NonNull ImageView ivPromo2, @NonNull ImageView ivPromo3, @NonNull ImageView ivPromo4,
      @NonNull ImageView ivPromo5, @NonNull RelativeLayout layout3Mo,
      @NonNull RelativeLayout layout6Mo, @NonNull RelativeLayout layoutAnnual,
      @NonNull RelativeLayout layoutMonthly, @NonNull RelativeLayout layoutPromo0,
      @NonNull RelativeLayout layoutPromo1, @NonNull RelativeLayout layoutPromo2,
      @NonNull RelativeLayout layoutPromo3, @NonNull RelativeLayout layoutPromo4,
      @NonNull RelativeLayout layoutPromo5, @NonNull LinearLayout layoutUpgradeSelections,
      @NonNull ProgressBar pbLoading, @NonNull ScrollView svUpgrade, @NonNull TextView tv3MoPrice,
      @NonNull TextView tv3MoSaving, @NonNull TextView tv3MoTitle, @NonNull TextView tv6MoPrice,
      @NonNull TextView tv6MoSaving, @NonNull TextView tv6MoTitle, @NonNull TextView tvAnnualPrice,
      @NonNull TextView tvAnnualSaving, @NonNull TextView tvAnnualTitle,
      @NonNull TextView tvMonthlyPrice, @NonNull TextView tvMonthlySaving,
      @NonNull TextView tvMontlyTitle, @NonNull TextView tvPlans, @NonNull TextView tvPromo0,
      @NonNull TextView tvPromo1, @NonNull TextView tvPromo2, @NonNull TextView tvPromo3,
      @NonNull TextView tvPromo4, @NonNull TextView tvPromo5, @NonNull TextView tvTerms,
      @NonNull TextView tvTermsInfo, @NonNull RelativeLayout upgradeLayout,
      @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.btnManage = btnManage;
    this.btnRestore = btnRestore;
    this.btnUpgrade = btnUpgrade;
    this.cb3Mo = cb3Mo;
    this.cb6Mo = cb6Mo;
    this.cbAnnual = cbAnnual;
    this.cbMonthly = cbMonthly;
    this.ivPromo0 = ivPromo0;
    this.ivPromo1 = ivPromo1;
    this.ivPromo2 = ivPromo2;
    this.ivPromo3 = ivPromo3;
    this.ivPromo4 = ivPromo4;
    this.ivPromo5 = ivPromo5;
    this.layout3Mo = layout3Mo;
    this.layout6Mo = layout6Mo;
    this.layoutAnnual = layoutAnnual;
    this.layoutMonthly = layoutMonthly;
    this.layoutPromo0 = layoutPromo0;
    this.layoutPromo1 = layoutPromo1;
    this.layoutPromo2 = layoutPromo2;
    this.layoutPromo3 = layoutPromo3;
    this.layoutPromo4 = layoutPromo4;
    this.layoutPromo5 = layoutPromo5;
    this.layoutUpgradeSelections = layoutUpgradeSelections;
    this.pbLoading = pbLoading;
    this.svUpgrade = svUpgrade;
    this.tv3MoPrice = tv3MoPrice;
    this.tv3MoSaving = tv3MoSaving;
    this.tv3MoTitle = tv3MoTitle;
    this.tv6MoPrice = tv6MoPrice;
    this.tv6MoSaving = tv6MoSaving;
    this.tv6MoTitle = tv6MoTitle;
    this.tvAnnualPrice = tvAnnualPrice;
    this.tvAnnualSaving = tvAnnualSaving;
    this.tvAnnualTitle = tvAnnualTitle;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvMonthlySaving = tvMonthlySaving;
    this.tvMontlyTitle = tvMontlyTitle;
    this.tvPlans = tvPlans;
    this.tvPromo0 = tvPromo0;
    this.tvPromo1 = tvPromo1;
    this.tvPromo2 = tvPromo2;
    this.tvPromo3 = tvPromo3;
    this.tvPromo4 = tvPromo4;
    this.tvPromo5 = tvPromo5;
    this.tvTerms = tvTerms;
    this.tvTermsInfo = tvTermsInfo;
    this.upgradeLayout = upgradeLayout;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root as a RelativeLayout, the type bind cast it to, so callers need no cast of
    // their own.
    return rootView;
  }

  @NonNull
  public static FragmentUpgradeMembershipBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout parameters from a container; the
    // caller must add it to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpgradeMembershipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters for the root, but attaching
    // is always false here; attaching happens below, only on request, so the returned root stays
    // the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_upgrade_membership, parent, false);
    // With attachToParent true, parent must not be null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and binding share one path: whatever inflate produces goes through the same checks
    // as a view tree passed to bind directly.
    return bind(root);
  }

  /**
   * Looks up the views in declaration order; on the first failure the error names that view alone,
   * even if later ones are missing too. The root must be a RelativeLayout, or the casts below
   * throw ClassCastException.
   */
  @NonNull
  public static FragmentUpgradeMembershipBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the id of the failed lookup is still set after a
    // break.
    int id;
    // Every break leaves this block and falls through to the error report; the only normal exit is
    // the return at its end.
    missingId: {
      // Each lookup first stores its id in id and then searches beneath rootView, so that when the
      // check below breaks, id holds the id of the missing view.
      id = R.id.btnManage;
      Button btnManage = ViewBindings.findChildViewById(rootView, id);
      if (btnManage == null) {
        break missingId;
      }

      id = R.id.btnRestore;
      Button btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.btnUpgrade;
      Button btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.cb3Mo;
      CheckBox cb3Mo = ViewBindings.findChildViewById(rootView, id);
      if (cb3Mo == null) {
        break missingId;
      }

      id = R.id.cb6Mo;
      CheckBox cb6Mo = ViewBindings.findChildViewById(rootView, id);
      if (cb6Mo == null) {
        break missingId;
      }

      id = R.id.cbAnnual;
      CheckBox cbAnnual = ViewBindings.findChildViewById(rootView, id);
      if (cbAnnual == null) {
        break missingId;
      }

      id = R.id.cbMonthly;
      CheckBox cbMonthly = ViewBindings.findChildViewById(rootView, id);
      if (cbMonthly == null) {
        break missingId;
      }

      id = R.id.ivPromo0;
      ImageView ivPromo0 = ViewBindings.findChildViewById(rootView, id);
      if (ivPromo0 == null) {
        break missingId;
      }

      id = R.id.ivPromo1;
      ImageView ivPromo1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPromo1 == null) {
        break missingId;
      }

      id = R.id.ivPromo2;
      ImageView ivPromo2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPromo2 == null) {
        break missingId;
      }

      id = R.id.ivPromo3;
      ImageView ivPromo3 = ViewBindings.findChildViewById(rootView, id);
      if (ivPromo3 == null) {
        break missingId;
      }

      id = R.id.ivPromo4;
      ImageView ivPromo4 = ViewBindings.findChildViewById(rootView, id);
      if (ivPromo4 == null) {
        break missingId;
      }

      id = R.id.ivPromo5;
      ImageView ivPromo5 = ViewBindings.findChildViewById(rootView, id);
      if (ivPromo5 == null) {
        break missingId;
      }

      id = R.id.layout3Mo;
      RelativeLayout layout3Mo = ViewBindings.findChildViewById(rootView, id);
      if (layout3Mo == null) {
        break missingId;
      }

      id = R.id.layout6Mo;
      RelativeLayout layout6Mo = ViewBindings.findChildViewById(rootView, id);
      if (layout6Mo == null) {
        break missingId;
      }

      id = R.id.layoutAnnual;
      RelativeLayout layoutAnnual = ViewBindings.findChildViewById(rootView, id);
      if (layoutAnnual == null) {
        break missingId;
      }

      id = R.id.layoutMonthly;
      RelativeLayout layoutMonthly = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonthly == null) {
        break missingId;
      }

      id = R.id.layoutPromo0;
      RelativeLayout layoutPromo0 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPromo0 == null) {
        break missingId;
      }

      id = R.id.layoutPromo1;
      RelativeLayout layoutPromo1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPromo1 == null) {
        break missingId;
      }

      id = R.id.layoutPromo2;
      RelativeLayout layoutPromo2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPromo2 == null) {
        break missingId;
      }

      id = R.id.layoutPromo3;
      RelativeLayout layoutPromo3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPromo3 == null) {
        break missingId;
      }

      id = R.id.layoutPromo4;
      RelativeLayout layoutPromo4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPromo4 == null) {
        break missingId;
      }

      id = R.id.layoutPromo5;
      RelativeLayout layoutPromo5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPromo5 == null) {
        break missingId;
      }

      id = R.id.layoutUpgradeSelections;
      LinearLayout layoutUpgradeSelections = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpgradeSelections == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.svUpgrade;
      ScrollView svUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (svUpgrade == null) {
        break missingId;
      }

      id = R.id.tv3MoPrice;
      TextView tv3MoPrice = ViewBindings.findChildViewById(rootView, id);
      if (tv3MoPrice == null) {
        break missingId;
      }

      id = R.id.tv3MoSaving;
      TextView tv3MoSaving = ViewBindings.findChildViewById(rootView, id);
      if (tv3MoSaving == null) {
        break missingId;
      }

      id = R.id.tv3MoTitle;
      TextView tv3MoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tv3MoTitle == null) {
        break missingId;
      }

      id = R.id.tv6MoPrice;
      TextView tv6MoPrice = ViewBindings.findChildViewById(rootView, id);
      if (tv6MoPrice == null) {
        break missingId;
      }

      id = R.id.tv6MoSaving;
      TextView tv6MoSaving = ViewBindings.findChildViewById(rootView, id);
      if (tv6MoSaving == null) {
        break missingId;
      }

      id = R.id.tv6MoTitle;
      TextView tv6MoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tv6MoTitle == null) {
        break missingId;
      }

      id = R.id.tvAnnualPrice;
      TextView tvAnnualPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualPrice == null) {
        break missingId;
      }

      id = R.id.tvAnnualSaving;
      TextView tvAnnualSaving = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualSaving == null) {
        break missingId;
      }

      id = R.id.tvAnnualTitle;
      TextView tvAnnualTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualTitle == null) {
        break missingId;
      }

      id = R.id.tvMonthlyPrice;
      TextView tvMonthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tvMonthlySaving;
      TextView tvMonthlySaving = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlySaving == null) {
        break missingId;
      }

      id = R.id.tvMontlyTitle;
      TextView tvMontlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMontlyTitle == null) {
        break missingId;
      }

      id = R.id.tvPlans;
      TextView tvPlans = ViewBindings.findChildViewById(rootView, id);
      if (tvPlans == null) {
        break missingId;
      }

      id = R.id.tvPromo0;
      TextView tvPromo0 = ViewBindings.findChildViewById(rootView, id);
      if (tvPromo0 == null) {
        break missingId;
      }

      id = R.id.tvPromo1;
      TextView tvPromo1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPromo1 == null) {
        break missingId;
      }

      id = R.id.tvPromo2;
      TextView tvPromo2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPromo2 == null) {
        break missingId;
      }

      id = R.id.tvPromo3;
      TextView tvPromo3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPromo3 == null) {
        break missingId;
      }

      id = R.id.tvPromo4;
      TextView tvPromo4 = ViewBindings.findChildViewById(rootView, id);
      if (tvPromo4 == null) {
        break missingId;
      }

      id = R.id.tvPromo5;
      TextView tvPromo5 = ViewBindings.findChildViewById(rootView, id);
      if (tvPromo5 == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.tvTermsInfo;
      TextView tvTermsInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsInfo == null) {
        break missingId;
      }

      // No lookup and no null check here: the root is cast directly, and it cannot be null because
      // rootView is required to be non-null.
      RelativeLayout upgradeLayout = (RelativeLayout) rootView;

      // Looked up after the root cast, so it is the last view checked; if only this view is
      // missing, the error names R.id.viewFlipper.
      id = R.id.viewFlipper;
      ViewFlipper viewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (viewFlipper == null) {
        break missingId;
      }

      // Arguments are in constructor order; the root is cast again for the first parameter, and
      // upgradeLayout, the same object, is passed in its own place.
      return new FragmentUpgradeMembershipBinding((RelativeLayout) rootView, btnManage, btnRestore,
          btnUpgrade, cb3Mo, cb6Mo, cbAnnual, cbMonthly, ivPromo0, ivPromo1, ivPromo2, ivPromo3,
          ivPromo4, ivPromo5, layout3Mo, layout6Mo, layoutAnnual, layoutMonthly, layoutPromo0,
          layoutPromo1, layoutPromo2, layoutPromo3, layoutPromo4, layoutPromo5,
          layoutUpgradeSelections, pbLoading, svUpgrade, tv3MoPrice, tv3MoSaving, tv3MoTitle,
          tv6MoPrice, tv6MoSaving, tv6MoTitle, tvAnnualPrice, tvAnnualSaving, tvAnnualTitle,
          tvMonthlyPrice, tvMonthlySaving, tvMontlyTitle, tvPlans, tvPromo0, tvPromo1, tvPromo2,
          tvPromo3, tvPromo4, tvPromo5, tvTerms, tvTermsInfo, upgradeLayout, viewFlipper);
    }
    // Reached only through a break. The numeric id is turned into its resource name, of the form
    // package:id/name, so the message says which view in the layout lacks that id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a layout that lacks a required id fails at bind time
    // and not later, when a field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

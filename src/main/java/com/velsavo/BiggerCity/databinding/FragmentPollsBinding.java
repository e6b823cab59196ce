/*
 * Binds the views of the fragment_polls layout to typed final fields, so callers reach them
 * without their own findViewById calls. Callers enter through either inflate overload, which
 * inflates the layout and hands the result to bind, or call bind directly on a view tree inflated
 * elsewhere. bind looks up every required child by id in a fixed order, stops at the first one
 * absent, and throws an error naming it. If all are present, it passes them to the private
 * constructor, which only stores them. The resulting object holds no other state and never
 * reassigns its references.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.buzz.BuzzRelativeLayout;

/**
 * Every public field is final and set once by the constructor, so one binding always refers to the
 * views of a single inflated tree; each new inflate or bind call yields a separate instance.
 */
public final class FragmentPollsBinding implements ViewBinding {
  /**
   * Exposed through getRoot, which narrows the View return type of ViewBinding to
   * BuzzRelativeLayout; the cast in bind guarantees the root has that type.
   */
  @NonNull
  private final BuzzRelativeLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnFinish;

  @NonNull
  public final Button btnVote;

  /**
   * Chart views from the MPAndroidChart library; this class only finds them and leaves their data
   * and styling to the caller.
   */
  @NonNull
  public final HorizontalBarChart horizontalBarChart;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivReaction;

  @NonNull
  public final RelativeLayout layoutButtons;

  @NonNull
  public final LinearLayout layoutPoll;

  @NonNull
  public final ConstraintLayout layoutPollContainer;

  /**
   * Same object as rootView: bind assigns it by casting the root instead of searching by id,
   * because the id search covers only views below the root.
   */
  @NonNull
  public final BuzzRelativeLayout layoutPolls;

  @NonNull
  public final RelativeLayout layoutReactionButton;

  @NonNull
  public final RelativeLayout layoutReactionDetails;

  @NonNull
  public final ConstraintLayout parentConstraintLayout;

  @NonNull
  public final PieChart pieChart;

  /**
   * Ten option buttons, numbered 0 to 9, each bound as its own field; this class does not relate
   * them to radioGroupPoll or to one another.
   */
  @NonNull
  public final MaterialRadioButton radioButtonPolls0;

  @NonNull
  public final MaterialRadioButton radioButtonPolls1;

  @NonNull
  public final MaterialRadioButton radioButtonPolls2;

  @NonNull
  public final MaterialRadioButton radioButtonPolls3;

  @NonNull
  public final MaterialRadioButton radioButtonPolls4;

  @NonNull
  public final MaterialRadioButton radioButtonPolls5;

  @NonNull
  public final MaterialRadioButton radioButtonPolls6;

  @NonNull
  public final MaterialRadioButton radioButtonPolls7;

  @NonNull
  public final MaterialRadioButton radioButtonPolls8;

  @NonNull
  public final MaterialRadioButton radioButtonPolls9;

  /**
   * Three further option buttons, numbered 0 to 2, bound independently in the same way and found
   * by their own ids alongside radioGroupShare.
   */
  @NonNull
  public final MaterialRadioButton radioButtonShare0;

  @NonNull
  public final MaterialRadioButton radioButtonShare1;

  @NonNull
  public final MaterialRadioButton radioButtonShare2;

  @NonNull
  public final RadioGroup radioGroupPoll;

  @NonNull
  public final RadioGroup radioGroupShare;

  @NonNull
  public final RecyclerView recyclerRecent;

  @NonNull
  public final ScrollView svPolls;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView tvReaction;

  /**
   * Private, so bind is the only way to build an instance; it stores each argument unchanged and
   * checks nothing, relying on bind having already rejected nulls.
   */
  private FragmentPollsBinding(@NonNull BuzzRelativeLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnFinish, @NonNull Button btnVote,
      @NonNull HorizontalBarChart horizontalBarChart, @NonNull ImageView ivClose,
      @NonNull ImageView ivReaction, @NonNull RelativeLayout layoutButtons,
      @NonNull LinearLayout layoutPoll, @NonNull ConstraintLayout layoutPollContainer,
      @NonNull BuzzRelativeLayout layoutPolls, @NonNull RelativeLayout layoutReactionButton,
      @NonNull RelativeLayout layoutReactionDetails,
      @NonNull ConstraintLayout parentConstraintLayout, @NonNull PieChart pieChart,
      @NonNull MaterialRadioButton radioButtonPolls0,
      @NonNull MaterialRadioButton radioButtonPolls1,
      @NonNull MaterialRadioButton radioButtonPolls2,
      @NonNull MaterialRadioButton radioButtonPolls3,
      @NonNull MaterialRadioButton radioButtonPolls4,
      @NonNull MaterialRadioButton radioButtonPolls5,
      @NonNull MaterialRadioButton radioButtonPolls6,
      @NonNull MaterialRadioButton radioButtonPolls7,
      @NonNull MaterialRadioButton radioButtonPolls8,
      @NonNull MaterialRadioButton radioButtonPolls9,
      @NonNull MaterialRadioButton radioButtonShare0,
      @NonNull MaterialRadioButton radioButtonShare1,
      @NonNull MaterialRadioButton radioButtonShare2, @NonNull RadioGroup radioGroupPoll,
      @NonNull RadioGroup radioGroupShare, @NonNull RecyclerView recyclerRecent,
      @NonNull ScrollView svPolls, @NonNull TextView tvHeader, @NonNull TextView tvQuestion,
      @NonNull TextView tvReaction) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFinish = btnFinish;
    this.btnVote = btnVote;
    this.horizontalBarChart = horizontalBarChart;
    this.ivClose = ivClose;
    this.ivReaction = ivReaction;
    this.layoutButtons = layoutButtons;
    this.layoutPoll = layoutPoll;
    this.layoutPollContainer = layoutPollContainer;
    this.layoutPolls = layoutPolls;
    this.layoutReactionButton = layoutReactionButton;
    this.layoutReactionDetails = layoutReactionDetails;
    this.parentConstraintLayout = parentConstraintLayout;
    this.pieChart = pieChart;
    this.radioButtonPolls0 = radioButtonPolls0;
    this.radioButtonPolls1 = radioButtonPolls1;
    this.radioButtonPolls2 = radioButtonPolls2;
    this.radioButtonPolls3 = radioButtonPolls3;
    this.radioButtonPolls4 = radioButtonPolls4;
    this.radioButtonPolls5 = radioButtonPolls5;
    this.radioButtonPolls6 = radioButtonPolls6;
    this.radioButtonPolls7 = radioButtonPolls7;
    this.radioButtonPolls8 = radioButtonPolls8;
    this.radioButtonPolls9 = radioButtonPolls9;
    this.radioButtonShare0 = radioButtonShare0;
    this.radioButtonShare1 = radioButtonShare1;
    this.radioButtonShare2 = radioButtonShare2;
    this.radioGroupPoll = radioGroupPoll;
    this.radioGroupShare = radioGroupShare;
    this.recyclerRecent = recyclerRecent;
    this.svPolls = svPolls;
    this.tvHeader = tvHeader;
    this.tvQuestion = tvQuestion;
    this.tvReaction = tvReaction;
  }

  /**
   * Returns the same object that layoutPolls holds.
   */
  @Override
  @NonNull
  public BuzzRelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflater generates no LayoutParams for the root, so whatever later
   * adds the view supplies its parameters.
   */
  @NonNull
  public static FragmentPollsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot fixed to false, so parent only supplies layout parameters, then
   * adds the view by hand when asked; with attachToParent true, parent must be non-null or addView
   * throws NullPointerException.
   */
  @NonNull
  public static FragmentPollsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, which is
    // the view bind needs to cast and search.
    View root = inflater.inflate(R.layout.fragment_polls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws only after the root has already joined
    // parent.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a BuzzRelativeLayout, whether inflated here or elsewhere;
   * a root of another type causes ClassCastException at the layoutPolls cast, but only once the
   * nine lookups before it have succeeded.
   */
  @NonNull
  public static FragmentPollsBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; the last looked-up id names it in the error.
    int id;
    // Lookups run in field order, so when several views are absent the error names only the first;
    // for example, with both ivClose and tvHeader gone, it reports ivClose.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches the root's descendants and returns the match typed by the
      // assignment; a view with the right id but another class would fail here with
      // ClassCastException rather than the missing-view error.
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFinish;
      Button btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btnVote;
      Button btnVote = ViewBindings.findChildViewById(rootView, id);
      if (btnVote == null) {
        break missingId;
      }

      id = R.id.horizontalBarChart;
      HorizontalBarChart horizontalBarChart = ViewBindings.findChildViewById(rootView, id);
      if (horizontalBarChart == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivReaction;
      ImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      RelativeLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layoutPoll;
      LinearLayout layoutPoll = ViewBindings.findChildViewById(rootView, id);
      if (layoutPoll == null) {
        break missingId;
      }

      id = R.id.layoutPollContainer;
      ConstraintLayout layoutPollContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPollContainer == null) {
        break missingId;
      }

      // No id check is needed, because this is the root itself and can never be missing; the cast
      // is the only step here that can fail.
      BuzzRelativeLayout layoutPolls = (BuzzRelativeLayout) rootView;

      id = R.id.layoutReactionButton;
      RelativeLayout layoutReactionButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionButton == null) {
        break missingId;
      }

      id = R.id.layoutReactionDetails;
      RelativeLayout layoutReactionDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactionDetails == null) {
        break missingId;
      }

      id = R.id.parentConstraintLayout;
      ConstraintLayout parentConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentConstraintLayout == null) {
        break missingId;
      }

      id = R.id.pieChart;
      PieChart pieChart = ViewBindings.findChildViewById(rootView, id);
      if (pieChart == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls0;
      MaterialRadioButton radioButtonPolls0 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls0 == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls1;
      MaterialRadioButton radioButtonPolls1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls1 == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls2;
      MaterialRadioButton radioButtonPolls2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls2 == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls3;
      MaterialRadioButton radioButtonPolls3 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls3 == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls4;
      MaterialRadioButton radioButtonPolls4 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls4 == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls5;
      MaterialRadioButton radioButtonPolls5 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls5 == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls6;
      MaterialRadioButton radioButtonPolls6 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls6 == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls7;
      MaterialRadioButton radioButtonPolls7 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls7 == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls8;
      MaterialRadioButton radioButtonPolls8 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls8 == null) {
        break missingId;
      }

      id = R.id.radioButtonPolls9;
      MaterialRadioButton radioButtonPolls9 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPolls9 == null) {
        break missingId;
      }

      id = R.id.radioButtonShare0;
      MaterialRadioButton radioButtonShare0 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonShare0 == null) {
        break missingId;
      }

      id = R.id.radioButtonShare1;
      MaterialRadioButton radioButtonShare1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonShare1 == null) {
        break missingId;
      }

      id = R.id.radioButtonShare2;
      MaterialRadioButton radioButtonShare2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonShare2 == null) {
        break missingId;
      }

      // The groups are looked up after their buttons; this order only changes which id an error
      // names, not the result when every view is present.
      id = R.id.radioGroupPoll;
      RadioGroup radioGroupPoll = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPoll == null) {
        break missingId;
      }

      id = R.id.radioGroupShare;
      RadioGroup radioGroupShare = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupShare == null) {
        break missingId;
      }

      id = R.id.recyclerRecent;
      RecyclerView recyclerRecent = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRecent == null) {
        break missingId;
      }

      id = R.id.svPolls;
      ScrollView svPolls = ViewBindings.findChildViewById(rootView, id);
      if (svPolls == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvQuestion;
      TextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      id = R.id.tvReaction;
      TextView tvReaction = ViewBindings.findChildViewById(rootView, id);
      if (tvReaction == null) {
        break missingId;
      }

      // Reached only when all lookups succeed; the root is passed both as rootView and as
      // layoutPolls, so both fields hold one object.
      return new FragmentPollsBinding((BuzzRelativeLayout) rootView, btnBack, btnFinish, btnVote,
          horizontalBarChart, ivClose, ivReaction, layoutButtons, layoutPoll, layoutPollContainer,
          layoutPolls, layoutReactionButton, layoutReactionDetails, parentConstraintLayout, pieChart,
          radioButtonPolls0, radioButtonPolls1, radioButtonPolls2, radioButtonPolls3,
          radioButtonPolls4, radioButtonPolls5, radioButtonPolls6, radioButtonPolls7,
          radioButtonPolls8, radioButtonPolls9, radioButtonShare0, radioButtonShare1,
          radioButtonShare2, radioGroupPoll, radioGroupShare, recyclerRecent, svPolls, tvHeader,
          tvQuestion, tvReaction);
    }
    // Reached only through a break, so id still holds the failed lookup. The message then reads
    // like "Missing required view with ID: com.velsavo.BiggerCity:id/tvHeader".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of inflate and bind never receive a
    // partially filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives the fragment_more layout typed, final references to each of its views that carry one of
 * the IDs listed here, so callers never repeat findViewById lookups. Both inflate overloads build
 * the tree from R.layout.fragment_more and hand its root to bind. bind looks up every child by ID
 * in a fixed order and throws a NullPointerException naming the first ID it cannot find; otherwise
 * it passes all the views to the private constructor. Every field is set once there and never
 * changes, so one instance stays tied to one view tree. The root view must be a ConstraintLayout
 * because bind casts it.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.velsavo.BiggerCity.R;

/**
 * Implementing ViewBinding lets code that only knows the interface reach the root through getRoot.
 * Because the constructor is private, instances come only from bind, called directly or through
 * inflate, so no binding is ever built with a view missing.
 */
public final class FragmentMoreBinding implements ViewBinding {
  /**
   * The top-level view of the layout, kept private and reached through getRoot; it is the same
   * object that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view fields are public and final, so callers read them directly but cannot replace them;
   * bind checks each one for null before this object is built, which is what backs the NonNull
   * marks.
   */
  @NonNull
  public final MaterialCardView cardProfilePhoto;

  /**
   * Has the same Chip type as chipPpc50, so the two are told apart only by the R.id each one is
   * found under in bind.
   */
  @NonNull
  public final Chip chipPpc;

  @NonNull
  public final Chip chipPpc50;

  @NonNull
  public final ImageView ivAbout;

  @NonNull
  public final ImageView ivAboutChevron;

  @NonNull
  public final ImageView ivCalls;

  @NonNull
  public final ImageView ivCallsChevron;

  @NonNull
  public final ImageView ivContact;

  @NonNull
  public final ImageView ivContactChevron;

  @NonNull
  public final ImageView ivCoverPhoto;

  @NonNull
  public final ImageView ivEventBadge;

  @NonNull
  public final ImageView ivEventChevron;

  @NonNull
  public final ImageView ivEventIcon;

  @NonNull
  public final ImageView ivEvents;

  @NonNull
  public final ImageView ivEventsChevron;

  @NonNull
  public final ImageView ivFeedback;

  @NonNull
  public final ImageView ivFeedbackChevron;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final ImageView ivHelpChevron;

  @NonNull
  public final ImageView ivPolls;

  @NonNull
  public final ImageView ivPollsChevron;

  @NonNull
  public final ImageView ivProfilePhoto;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final ImageView ivSettingsChevron;

  @NonNull
  public final ImageView ivTellFriend;

  @NonNull
  public final ImageView ivTellFriendChevron;

  @NonNull
  public final ImageView ivTerms;

  @NonNull
  public final ImageView ivTermsChevron;

  @NonNull
  public final ImageView ivUpgrade;

  @NonNull
  public final ImageView ivUpgradeChevron;

  @NonNull
  public final ImageView ivWallet;

  @NonNull
  public final ImageView ivWalletChevron;

  /**
   * The layoutX ConstraintLayout fields share a suffix with ivX, ivXChevron and tvX fields for
   * About, Calls, Contact, Events, Feedback, Help, Polls, Settings, TellFriend, Terms, Upgrade and
   * Wallet, and most also share it with a viewSeparatorX field; About, Polls and Settings have no
   * separator field.
   */
  @NonNull
  public final ConstraintLayout layoutAbout;

  @NonNull
  public final ConstraintLayout layoutCalls;

  @NonNull
  public final ConstraintLayout layoutContact;

  /**
   * The fields sharing the EventModule suffix are tvEventModule and viewSeparatorEventModule,
   * while the images ivEventIcon, ivEventBadge and ivEventChevron use the shorter Event prefix
   * instead.
   */
  @NonNull
  public final ConstraintLayout layoutEventModule;

  @NonNull
  public final ConstraintLayout layoutEvents;

  @NonNull
  public final ConstraintLayout layoutFeedback;

  @NonNull
  public final ConstraintLayout layoutHelp;

  /**
   * Unlike the other layoutX fields, shares its suffix with no other field.
   */
  @NonNull
  public final ConstraintLayout layoutIndexPhoto;

  @NonNull
  public final ConstraintLayout layoutPolls;

  @NonNull
  public final ConstraintLayout layoutSettings;

  /**
   * Typed as a plain View even though it is named like the ConstraintLayout fields, so only View
   * methods are available on it without a cast, and bind accepts a view of any class under this
   * ID.
   */
  @NonNull
  public final View layoutStatusBar;

  @NonNull
  public final ConstraintLayout layoutTellFriend;

  @NonNull
  public final ConstraintLayout layoutTerms;

  @NonNull
  public final ConstraintLayout layoutUpgrade;

  @NonNull
  public final ConstraintLayout layoutWallet;

  @NonNull
  public final ProgressBar pbProfile;

  /**
   * pbProfile and svMore are the only ProgressBar and ScrollView fields; like the others they are
   * found by ID wherever they sit below the root.
   */
  @NonNull
  public final ScrollView svMore;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvBiggerCity;

  @NonNull
  public final TextView tvCalls;

  @NonNull
  public final TextView tvCommunity;

  @NonNull
  public final TextView tvContact;

  @NonNull
  public final TextView tvEventModule;

  @NonNull
  public final TextView tvEvents;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvPolls;

  @NonNull
  public final TextView tvSettings;

  @NonNull
  public final TextView tvTellFriend;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final TextView tvUpgrade;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final TextView tvWallet;

  /**
   * viewDummyIndex and viewDummyUsername are plain Views, yet bind still requires both, so a
   * layout without either of them cannot be bound at all.
   */
  @NonNull
  public final View viewDummyIndex;

  @NonNull
  public final View viewDummyUsername;

  /**
   * The viewSeparatorX fields are plain Views; like every field they are required, so a layout
   * change that drops one fails in bind with its ID name rather than leaving a null here.
   */
  @NonNull
  public final View viewSeparatorCalls;

  @NonNull
  public final View viewSeparatorContact;

  @NonNull
  public final View viewSeparatorEventModule;

  @NonNull
  public final View viewSeparatorEvents;

  @NonNull
  public final View viewSeparatorFeedback;

  @NonNull
  public final View viewSeparatorHelp;

  @NonNull
  public final View viewSeparatorTellFriend;

  @NonNull
  public final View viewSeparatorTerms;

  @NonNull
  public final View viewSeparatorUpgrade;

  @NonNull
  public final View viewSeparatorWallet;

  /**
   * Stores references only, with no lookups or checks; bind is its only caller here and does all
   * the validation. Many parameters share a type, so the compiler cannot catch two same-typed
   * arguments given in swapped order, and bind's argument list has to follow this parameter order
   * exactly. A new field needs a parameter, an assignment and a lookup in bind.
   */
  private FragmentMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardProfilePhoto, @NonNull Chip chipPpc, @NonNull Chip chipPpc50,
      @NonNull ImageView ivAbout, @NonNull ImageView ivAboutChevron, @NonNull ImageView ivCalls,
      @NonNull ImageView ivCallsChevron, @NonNull ImageView ivContact,
      @NonNull ImageView ivContactChevron, @NonNull ImageView ivCoverPhoto,
      @NonNull ImageView ivEventBadge, @NonNull ImageView ivEventChevron,
      @NonNull ImageView ivEventIcon, @NonNull ImageView ivEvents,
      @NonNull ImageView ivEventsChevron, @NonNull ImageView ivFeedback,
      @NonNull ImageView ivFeedbackChevron, @NonNull ImageView ivHelp,
      @NonNull ImageView ivHelpChevron, @NonNull ImageView ivPolls,
      @NonNull ImageView ivPollsChevron, @NonNull ImageView ivProfilePhoto,
      @NonNull ImageView ivSettings, @NonNull ImageView ivSettingsChevron,
      @NonNull ImageView ivTellFriend, @NonNull ImageView ivTellFriendChevron,
      @NonNull ImageView ivTerms, @NonNull ImageView ivTermsChevron,
      @NonNull ImageView ivUpgrade, @NonNull ImageView ivUpgradeChevron,
      @NonNull ImageView ivWallet, @NonNull ImageView ivWalletChevron,
      @NonNull ConstraintLayout layoutAbout, @NonNull ConstraintLayout layoutCalls,
      @NonNull ConstraintLayout layoutContact, @NonNull ConstraintLayout layoutEventModule,
      @NonNull ConstraintLayout layoutEvents, @NonNull ConstraintLayout layoutFeedback,
      @NonNull ConstraintLayout layoutHelp, @NonNull ConstraintLayout layoutIndexPhoto,
      @NonNull ConstraintLayout layoutPolls, @NonNull ConstraintLayout layoutSettings,
      @NonNull View layoutStatusBar, @NonNull ConstraintLayout layoutTellFriend,
      @NonNull ConstraintLayout layoutTerms, @NonNull ConstraintLayout layoutUpgrade,
      @NonNull ConstraintLayout layoutWallet, @NonNull ProgressBar pbProfile,
      @NonNull ScrollView svMore, @NonNull TextView tvAbout, @NonNull TextView tvBiggerCity,
      @NonNull TextView tvCalls, @NonNull TextView tvCommunity, @NonNull TextView tvContact,
      @NonNull TextView tvEventModule, @NonNull TextView tvEvents, @NonNull TextView tvFeedback,
      @NonNull TextView tvHelp, @NonNull TextView tvPolls, @NonNull TextView tvSettings,
      @NonNull TextView tvTellFriend, @NonNull TextView tvTerms, @NonNull TextView tvUpgrade,
      @NonNull TextView tvUsername, @NonNull TextView tvWallet, @NonNull View viewDummyIndex,
      @NonNull View viewDummyUsername, @NonNull View viewSeparatorCalls,
      @NonNull View viewSeparatorContact, @NonNull View viewSeparatorEventModule,
      @NonNull View viewSeparatorEvents, @NonNull View viewSeparatorFeedback,
      @NonNull View viewSeparatorHelp, @NonNull View viewSeparatorTellFriend,
      @NonNull View viewSeparatorTerms, @NonNull View viewSeparatorUpgrade,
      @NonNull View viewSeparatorWallet) {
    // Keeps the very object bind received, so getRoot returns exactly the view that was bound.
    this.rootView = rootView;
    this.cardProfilePhoto = cardProfilePhoto;
    this.chipPpc = chipPpc;
    this.chipPpc50 = chipPpc50;
    this.ivAbout = ivAbout;
    this.ivAboutChevron = ivAboutChevron;
    this.ivCalls = ivCalls;
    this.ivCallsChevron = ivCallsChevron;
    this.ivContact = ivContact;
    this.ivContactChevron = ivContactChevron;
    this.ivCoverPhoto = ivCoverPhoto;
    this.ivEventBadge = ivEventBadge;
    this.ivEventChevron = ivEventChevron;
    this.ivEventIcon = ivEventIcon;
    this.ivEvents = ivEvents;
    this.ivEventsChevron = ivEventsChevron;
    this.ivFeedback = ivFeedback;
    this.ivFeedbackChevron = ivFeedbackChevron;
    this.ivHelp = ivHelp;
    this.ivHelpChevron = ivHelpChevron;
    this.ivPolls = ivPolls;
    this.ivPollsChevron = ivPollsChevron;
    this.ivProfilePhoto = ivProfilePhoto;
    this.ivSettings = ivSettings;
    this.ivSettingsChevron = ivSettingsChevron;
    this.ivTellFriend = ivTellFriend;
    this.ivTellFriendChevron = ivTellFriendChevron;
    this.ivTerms = ivTerms;
    this.ivTermsChevron = ivTermsChevron;
    this.ivUpgrade = ivUpgrade;
    this.ivUpgradeChevron = ivUpgradeChevron;
    this.ivWallet = ivWallet;
    this.ivWalletChevron = ivWalletChevron;
    this.layoutAbout = layoutAbout;
    this.layoutCalls = layoutCalls;
    this.layoutContact = layoutContact;
    this.layoutEventModule = layoutEventModule;
    this.layoutEvents = layoutEvents;
    this.layoutFeedback = layoutFeedback;
    this.layoutHelp = layoutHelp;
    this.layoutIndexPhoto = layoutIndexPhoto;
    this.layoutPolls = layoutPolls;
    this.layoutSettings = layoutSettings;
    this.layoutStatusBar = layoutStatusBar;
    this.layoutTellFriend = layoutTellFriend;
    this.layoutTerms = layoutTerms;
    this.layoutUpgrade = layoutUpgrade;
    this.layoutWallet = layoutWallet;
    this.pbProfile = pbProfile;
    this.svMore = svMore;
    this.tvAbout = tvAbout;
    this.tvBiggerCity = tvBiggerCity;
    this.tvCalls = tvCalls;
    this.tvCommunity = tvCommunity;
    this.tvContact = tvContact;
    this.tvEventModule = tvEventModule;
    this.tvEvents = tvEvents;
    this.tvFeedback = tvFeedback;
    this.tvHelp = tvHelp;
    this.tvPolls = tvPolls;
    this.tvSettings = tvSettings;
    this.tvTellFriend = tvTellFriend;
    this.tvTerms = tvTerms;
    this.tvUpgrade = tvUpgrade;
    this.tvUsername = tvUsername;
    this.tvWallet = tvWallet;
    this.viewDummyIndex = viewDummyIndex;
    this.viewDummyUsername = viewDummyUsername;
    this.viewSeparatorCalls = viewSeparatorCalls;
    this.viewSeparatorContact = viewSeparatorContact;
    this.viewSeparatorEventModule = viewSeparatorEventModule;
    this.viewSeparatorEvents = viewSeparatorEvents;
    this.viewSeparatorFeedback = viewSeparatorFeedback;
    this.viewSeparatorHelp = viewSeparatorHelp;
    this.viewSeparatorTellFriend = viewSeparatorTellFriend;
    this.viewSeparatorTerms = viewSeparatorTerms;
    this.viewSeparatorUpgrade = viewSeparatorUpgrade;
    this.viewSeparatorWallet = viewSeparatorWallet;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers can use
   * ConstraintLayout methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is inflated unattached; with no parent the
   * inflater cannot build LayoutParams for the root, so its layout_ attributes take effect only
   * once a caller adds it to a parent.
   */
  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Use this overload when a parent is known, so the inflater can read the root's layout_
   * attributes against it; attachToParent set to true needs a non-null parent, because a null one
   * reaches parent.addView and throws a NullPointerException.
   */
  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, because LayoutInflater.inflate returns the parent rather than the new
    // root when it attaches, and bind needs the layout's own root; attaching is done by hand just
    // below.
    View root = inflater.inflate(R.layout.fragment_more, parent, false);
    if (attachToParent) {
      // Runs only after inflation is complete, so the root is added with the LayoutParams built
      // against parent, and bind then runs on a tree that is already attached.
      parent.addView(root);
    }
    // If bind throws, root stays inflated, and stays attached to parent when attachToParent was
    // true, but no binding is returned.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a ConstraintLayout and that holds every ID looked up
   * below, not only on one just made by inflate; a root of another class passes every lookup and
   * then fails with a ClassCastException at the cast in the return.
   */
  @NonNull
  public static FragmentMoreBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any break out of this labeled block skips the return and falls through to the error path
    // after it, where id still holds the ID whose lookup just failed, because each ID is stored
    // before its lookup.
    missingId: {
      // Setting id before the lookup is what makes the error name the right view; for example, if
      // cardProfilePhoto is found but chipPpc is not, id is R.id.chipPpc at the break, and the
      // message ends with a name of the form package:id/chipPpc.
      id = R.id.cardProfilePhoto;
      // findChildViewById is generic in its return type, so the target type comes from this
      // variable; a view of another class under this ID fails here with a ClassCastException, not
      // with the missing-ID error.
      MaterialCardView cardProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardProfilePhoto == null) {
        break missingId;
      }

      id = R.id.chipPpc;
      Chip chipPpc = ViewBindings.findChildViewById(rootView, id);
      if (chipPpc == null) {
        break missingId;
      }

      // Lookups stop at the first miss, so when several IDs are absent only the earliest in this
      // sequence is reported, and restoring it can reveal the next one on the following run.
      id = R.id.chipPpc50;
      Chip chipPpc50 = ViewBindings.findChildViewById(rootView, id);
      if (chipPpc50 == null) {
        break missingId;
      }

      id = R.id.ivAbout;
      ImageView ivAbout = ViewBindings.findChildViewById(rootView, id);
      if (ivAbout == null) {
        break missingId;
      }

      id = R.id.ivAboutChevron;
      ImageView ivAboutChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivAboutChevron == null) {
        break missingId;
      }

      id = R.id.ivCalls;
      ImageView ivCalls = ViewBindings.findChildViewById(rootView, id);
      if (ivCalls == null) {
        break missingId;
      }

      id = R.id.ivCallsChevron;
      ImageView ivCallsChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivCallsChevron == null) {
        break missingId;
      }

      id = R.id.ivContact;
      ImageView ivContact = ViewBindings.findChildViewById(rootView, id);
      if (ivContact == null) {
        break missingId;
      }

      id = R.id.ivContactChevron;
      ImageView ivContactChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivContactChevron == null) {
        break missingId;
      }

      // The lookup order follows the field order and does not change the result when all views
      // exist, since no lookup depends on the value of an earlier one.
      id = R.id.ivCoverPhoto;
      ImageView ivCoverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivCoverPhoto == null) {
        break missingId;
      }

      id = R.id.ivEventBadge;
      ImageView ivEventBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivEventBadge == null) {
        break missingId;
      }

      id = R.id.ivEventChevron;
      ImageView ivEventChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivEventChevron == null) {
        break missingId;
      }

      id = R.id.ivEventIcon;
      ImageView ivEventIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEventIcon == null) {
        break missingId;
      }

      id = R.id.ivEvents;
      ImageView ivEvents = ViewBindings.findChildViewById(rootView, id);
      if (ivEvents == null) {
        break missingId;
      }

      id = R.id.ivEventsChevron;
      ImageView ivEventsChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivEventsChevron == null) {
        break missingId;
      }

      id = R.id.ivFeedback;
      ImageView ivFeedback = ViewBindings.findChildViewById(rootView, id);
      if (ivFeedback == null) {
        break missingId;
      }

      id = R.id.ivFeedbackChevron;
      ImageView ivFeedbackChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivFeedbackChevron == null) {
        break missingId;
      }

      id = R.id.ivHelp;
      ImageView ivHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivHelp == null) {
        break missingId;
      }

      id = R.id.ivHelpChevron;
      ImageView ivHelpChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivHelpChevron == null) {
        break missingId;
      }

      id = R.id.ivPolls;
      ImageView ivPolls = ViewBindings.findChildViewById(rootView, id);
      if (ivPolls == null) {
        break missingId;
      }

      id = R.id.ivPollsChevron;
      ImageView ivPollsChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivPollsChevron == null) {
        break missingId;
      }

      id = R.id.ivProfilePhoto;
      ImageView ivProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePhoto == null) {
        break missingId;
      }

      id = R.id.ivSettings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.ivSettingsChevron;
      ImageView ivSettingsChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingsChevron == null) {
        break missingId;
      }

      id = R.id.ivTellFriend;
      ImageView ivTellFriend = ViewBindings.findChildViewById(rootView, id);
      if (ivTellFriend == null) {
        break missingId;
      }

      id = R.id.ivTellFriendChevron;
      ImageView ivTellFriendChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivTellFriendChevron == null) {
        break missingId;
      }

      id = R.id.ivTerms;
      ImageView ivTerms = ViewBindings.findChildViewById(rootView, id);
      if (ivTerms == null) {
        break missingId;
      }

      id = R.id.ivTermsChevron;
      ImageView ivTermsChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivTermsChevron == null) {
        break missingId;
      }

      id = R.id.ivUpgrade;
      ImageView ivUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (ivUpgrade == null) {
        break missingId;
      }

      id = R.id.ivUpgradeChevron;
      ImageView ivUpgradeChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivUpgradeChevron == null) {
        break missingId;
      }

      id = R.id.ivWallet;
      ImageView ivWallet = ViewBindings.findChildViewById(rootView, id);
      if (ivWallet == null) {
        break missingId;
      }

      id = R.id.ivWalletChevron;
      ImageView ivWalletChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivWalletChevron == null) {
        break missingId;
      }

      // From here the layoutX containers are looked up the same way; each is typed
      // ConstraintLayout, so a different container class under one of these IDs throws a
      // ClassCastException rather than reaching the error path.
      id = R.id.layoutAbout;
      ConstraintLayout layoutAbout = ViewBindings.findChildViewById(rootView, id);
      if (layoutAbout == null) {
        break missingId;
      }

      id = R.id.layoutCalls;
      ConstraintLayout layoutCalls = ViewBindings.findChildViewById(rootView, id);
      if (layoutCalls == null) {
        break missingId;
      }

      id = R.id.layoutContact;
      ConstraintLayout layoutContact = ViewBindings.findChildViewById(rootView, id);
      if (layoutContact == null) {
        break missingId;
      }

      id = R.id.layoutEventModule;
      ConstraintLayout layoutEventModule = ViewBindings.findChildViewById(rootView, id);
      if (layoutEventModule == null) {
        break missingId;
      }

      id = R.id.layoutEvents;
      ConstraintLayout layoutEvents = ViewBindings.findChildViewById(rootView, id);
      if (layoutEvents == null) {
        break missingId;
      }

      id = R.id.layoutFeedback;
      ConstraintLayout layoutFeedback = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedback == null) {
        break missingId;
      }

      id = R.id.layoutHelp;
      ConstraintLayout layoutHelp = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelp == null) {
        break missingId;
      }

      id = R.id.layoutIndexPhoto;
      ConstraintLayout layoutIndexPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutIndexPhoto == null) {
        break missingId;
      }

      id = R.id.layoutPolls;
      ConstraintLayout layoutPolls = ViewBindings.findChildViewById(rootView, id);
      if (layoutPolls == null) {
        break missingId;
      }

      id = R.id.layoutSettings;
      ConstraintLayout layoutSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettings == null) {
        break missingId;
      }

      // Declared as View, so this lookup succeeds for a view of any class carrying this ID, and
      // only its absence sends control to the error path.
      id = R.id.layoutStatusBar;
      View layoutStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusBar == null) {
        break missingId;
      }

      id = R.id.layoutTellFriend;
      ConstraintLayout layoutTellFriend = ViewBindings.findChildViewById(rootView, id);
      if (layoutTellFriend == null) {
        break missingId;
      }

      id = R.id.layoutTerms;
      ConstraintLayout layoutTerms = ViewBindings.findChildViewById(rootView, id);
      if (layoutTerms == null) {
        break missingId;
      }

      id = R.id.layoutUpgrade;
      ConstraintLayout layoutUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpgrade == null) {
        break missingId;
      }

      id = R.id.layoutWallet;
      ConstraintLayout layoutWallet = ViewBindings.findChildViewById(rootView, id);
      if (layoutWallet == null) {
        break missingId;
      }

      id = R.id.pbProfile;
      ProgressBar pbProfile = ViewBindings.findChildViewById(rootView, id);
      if (pbProfile == null) {
        break missingId;
      }

      id = R.id.svMore;
      ScrollView svMore = ViewBindings.findChildViewById(rootView, id);
      if (svMore == null) {
        break missingId;
      }

      id = R.id.tvAbout;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tvBiggerCity;
      TextView tvBiggerCity = ViewBindings.findChildViewById(rootView, id);
      if (tvBiggerCity == null) {
        break missingId;
      }

      id = R.id.tvCalls;
      TextView tvCalls = ViewBindings.findChildViewById(rootView, id);
      if (tvCalls == null) {
        break missingId;
      }

      id = R.id.tvCommunity;
      TextView tvCommunity = ViewBindings.findChildViewById(rootView, id);
      if (tvCommunity == null) {
        break missingId;
      }

      id = R.id.tvContact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      id = R.id.tvEventModule;
      TextView tvEventModule = ViewBindings.findChildViewById(rootView, id);
      if (tvEventModule == null) {
        break missingId;
      }

      id = R.id.tvEvents;
      TextView tvEvents = ViewBindings.findChildViewById(rootView, id);
      if (tvEvents == null) {
        break missingId;
      }

      id = R.id.tvFeedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tvHelp;
      TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tvPolls;
      TextView tvPolls = ViewBindings.findChildViewById(rootView, id);
      if (tvPolls == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      TextView tvSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvSettings == null) {
        break missingId;
      }

      id = R.id.tvTellFriend;
      TextView tvTellFriend = ViewBindings.findChildViewById(rootView, id);
      if (tvTellFriend == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.tvUpgrade;
      TextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.tvWallet;
      TextView tvWallet = ViewBindings.findChildViewById(rootView, id);
      if (tvWallet == null) {
        break missingId;
      }

      id = R.id.viewDummyIndex;
      View viewDummyIndex = ViewBindings.findChildViewById(rootView, id);
      if (viewDummyIndex == null) {
        break missingId;
      }

      id = R.id.viewDummyUsername;
      View viewDummyUsername = ViewBindings.findChildViewById(rootView, id);
      if (viewDummyUsername == null) {
        break missingId;
      }

      id = R.id.viewSeparatorCalls;
      View viewSeparatorCalls = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorCalls == null) {
        break missingId;
      }

      id = R.id.viewSeparatorContact;
      View viewSeparatorContact = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorContact == null) {
        break missingId;
      }

      id = R.id.viewSeparatorEventModule;
      View viewSeparatorEventModule = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorEventModule == null) {
        break missingId;
      }

      id = R.id.viewSeparatorEvents;
      View viewSeparatorEvents = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorEvents == null) {
        break missingId;
      }

      id = R.id.viewSeparatorFeedback;
      View viewSeparatorFeedback = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorFeedback == null) {
        break missingId;
      }

      id = R.id.viewSeparatorHelp;
      View viewSeparatorHelp = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorHelp == null) {
        break missingId;
      }

      id = R.id.viewSeparatorTellFriend;
      View viewSeparatorTellFriend = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorTellFriend == null) {
        break missingId;
      }

      id = R.id.viewSeparatorTerms;
      View viewSeparatorTerms = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorTerms == null) {
        break missingId;
      }

      id = R.id.viewSeparatorUpgrade;
      View viewSeparatorUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorUpgrade == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means every lookup succeeded, so every
      // local passed to the constructor is non-null.
      id = R.id.viewSeparatorWallet;
      View viewSeparatorWallet = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorWallet == null) {
        break missingId;
      }

      // The cast is the only check on the root's type; the arguments follow the constructor's
      // parameter order one for one, which is what keeps each field bound to the view found under
      // its own ID.
      return new FragmentMoreBinding((ConstraintLayout) rootView, cardProfilePhoto, chipPpc,
          chipPpc50, ivAbout, ivAboutChevron, ivCalls, ivCallsChevron, ivContact, ivContactChevron,
          ivCoverPhoto, ivEventBadge, ivEventChevron, ivEventIcon, ivEvents, ivEventsChevron,
          ivFeedback, ivFeedbackChevron, ivHelp, ivHelpChevron, ivPolls, ivPollsChevron,
          ivProfilePhoto, ivSettings, ivSettingsChevron, ivTellFriend, ivTellFriendChevron, ivTerms,
          ivTermsChevron, ivUpgrade, ivUpgradeChevron, ivWallet, ivWalletChevron, layoutAbout,
          layoutCalls, layoutContact, layoutEventModule, layoutEvents, layoutFeedback, layoutHelp,
          layoutIndexPhoto, layoutPolls, layoutSettings, layoutStatusBar, layoutTellFriend,
          layoutTerms, layoutUpgrade, layoutWallet, pbProfile, svMore, tvAbout, tvBiggerCity,
          tvCalls, tvCommunity, tvContact, tvEventModule, tvEvents, tvFeedback, tvHelp, tvPolls,
          tvSettings, tvTellFriend, tvTerms, tvUpgrade, tvUsername, tvWallet, viewDummyIndex,
          viewDummyUsername, viewSeparatorCalls, viewSeparatorContact, viewSeparatorEventModule,
          viewSeparatorEvents, viewSeparatorFeedback, viewSeparatorHelp, viewSeparatorTellFriend,
          viewSeparatorTerms, viewSeparatorUpgrade, viewSeparatorWallet);
    }
    // Reached only through a break; getResourceName turns the integer ID into its
    // package:type/entry name, so the message reads as a name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so it passes straight through inflate to the caller, and
    // no partly filled binding ever escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

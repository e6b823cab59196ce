/*
 * Binds the coin purchase screen layout to typed fields: a featured offer card with its button,
 * chip, image and texts, a coin list, a scroll view and two progress bars. inflate builds the tree
 * and hands its root to bind. bind searches each required descendant by ID, stops at the first one
 * that is missing and throws a NullPointerException naming it. Only when every lookup succeeds
 * does it cast the root to ConstraintLayout and store all the views through the private
 * constructor.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.velsavo.BiggerCity.R;

public final class FragmentPurchaseCoinsBinding implements ViewBinding {
/**
 * Root of the layout. Unlike the other fields it is private and reached only through getRoot.
 */
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final Button btnFeatured;

/**
 * bind assigns the lookup result to MaterialCardView, so a view of another class under this ID
 * throws ClassCastException during binding.
 */
@NonNull
public final MaterialCardView cardFeatured;

@NonNull
public final Chip chipFeatured;

@NonNull
public final ImageView ivCoins;

@NonNull
public final ImageView ivFeatured;

@NonNull
public final ConstraintLayout layoutFeatured;

@NonNull
public final LinearLayout layoutPurchase;

/**
 * pbLoading and progressBar are distinct IDs, and bind requires both to be present.
 */
@NonNull
public final ProgressBar pbLoading;

@NonNull
public final ProgressBar progressBar;

@NonNull
public final RecyclerView recyclerCoins;

/**
 * Found among the root's descendants, so it is not the root; the root itself is the
 * ConstraintLayout.
 */
@NonNull
public final NestedScrollView svPurchaseCoins;

@NonNull
public final TextView tvFeatured;

@NonNull
public final TextView tvFeaturedBonus;

@NonNull
public final TextView tvFeaturedQuantity;

@Override
@NonNull
public ConstraintLayout getRoot()
{
return rootView;
} 

/**
 * Private, so instances come only from bind after every view has been found.
 */
private FragmentPurchaseCoinsBinding(@NonNull ConstraintLayout rootView,@NonNull Button btnFeatured,@NonNull MaterialCardView cardFeatured,@NonNull Chip chipFeatured,@NonNull ImageView ivCoins,@NonNull ImageView ivFeatured,@NonNull ConstraintLayout layoutFeatured,@NonNull LinearLayout layoutPurchase,@NonNull ProgressBar pbLoading,@NonNull ProgressBar progressBar,@NonNull RecyclerView recyclerCoins,@NonNull NestedScrollView svPurchaseCoins,@NonNull TextView tvFeatured,@NonNull TextView tvFeaturedBonus,@NonNull TextView tvFeaturedQuantity ) {
this.rootView = rootView;
this.btnFeatured = btnFeatured;
this.cardFeatured = cardFeatured;
this.chipFeatured = chipFeatured;
this.ivCoins = ivCoins;
this.ivFeatured = ivFeatured;
this.layoutFeatured = layoutFeatured;
this.layoutPurchase = layoutPurchase;
this.pbLoading = pbLoading;
this.progressBar = progressBar;
this.recyclerCoins = recyclerCoins;
this.svPurchaseCoins = svPurchaseCoins;
this.tvFeatured = tvFeatured;
this.tvFeaturedBonus = tvFeaturedBonus;
this.tvFeaturedQuantity = tvFeaturedQuantity;
}

@NonNull
public static FragmentPurchaseCoinsBinding inflate(@NonNull LayoutInflater inflater) {
// Passes no parent and no attach, so the result is detached and its XML layout parameters are not
// resolved.
return inflate(inflater, null, false);
}

@NonNull
public static FragmentPurchaseCoinsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
// The inflater never attaches here, so parent only supplies layout parameters and the returned
// root is the layout's own root, not parent.
View root = inflater.inflate( R.layout.fragment_purchase_coins, parent, false);
// When attachToParent is true, parent must be non-null, or addView throws NullPointerException.
if (attachToParent) {
parent.addView(root);
}

return FragmentPurchaseCoinsBinding.bind(root);
}

@NonNull
public static FragmentPurchaseCoinsBinding bind(@NonNull View rootView) {
// Set before each search, so after a break it names the lookup that failed.
int id;
// Any null lookup leaves this block early; falling out of it always leads to the exception below.
missingId: {
// Lookups run alphabetically, so the first missing ID wins. For example, with cardFeatured and
// tvFeatured both absent, the message names cardFeatured.
id = R.id.btnFeatured;
Button btnFeatured = ViewBindings.findChildViewById(rootView, id);
if (btnFeatured == null) {
break missingId;
}

id = R.id.cardFeatured;
MaterialCardView cardFeatured = ViewBindings.findChildViewById(rootView, id);
if (cardFeatured == null) {
break missingId;
}

id = R.id.chipFeatured;
Chip chipFeatured = ViewBindings.findChildViewById(rootView, id);
if (chipFeatured == null) {
break missingId;
}

id = R.id.ivCoins;
ImageView ivCoins = ViewBindings.findChildViewById(rootView, id);
if (ivCoins == null) {
break missingId;
}

id = R.id.ivFeatured;
ImageView ivFeatured = ViewBindings.findChildViewById(rootView, id);
if (ivFeatured == null) {
break missingId;
}

id = R.id.layoutFeatured;
ConstraintLayout layoutFeatured = ViewBindings.findChildViewById(rootView, id);
if (layoutFeatured == null) {
break missingId;
}

id = R.id.layoutPurchase;
LinearLayout layoutPurchase = ViewBindings.findChildViewById(rootView, id);
if (layoutPurchase == null) {
break missingId;
}

id = R.id.pbLoading;
ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
if (pbLoading == null) {
break missingId;
}

id = R.id.progressBar;
ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
if (progressBar == null) {
break missingId;
}

id = R.id.recyclerCoins;
RecyclerView recyclerCoins = ViewBindings.findChildViewById(rootView, id);
if (recyclerCoins == null) {
break missingId;
}

id = R.id.svPurchaseCoins;
NestedScrollView svPurchaseCoins = ViewBindings.findChildViewById(rootView, id);
if (svPurchaseCoins == null) {
break missingId;
}

id = R.id.tvFeatured;
TextView tvFeatured = ViewBindings.findChildViewById(rootView, id);
if (tvFeatured == null) {
break missingId;
}

id = R.id.tvFeaturedBonus;
TextView tvFeaturedBonus = ViewBindings.findChildViewById(rootView, id);
if (tvFeaturedBonus == null) {
break missingId;
}

id = R.id.tvFeaturedQuantity;
TextView tvFeaturedQuantity = ViewBindings.findChildViewById(rootView, id);
if (tvFeaturedQuantity == null) {
break missingId;
}

// The root's type is checked only here, after all lookups succeed. A root that is not a
// ConstraintLayout throws ClassCastException at this point.
return new FragmentPurchaseCoinsBinding((ConstraintLayout) rootView, btnFeatured, cardFeatured,
chipFeatured, ivCoins, ivFeatured, layoutFeatured, layoutPurchase, pbLoading, progressBar,
recyclerCoins, svPurchaseCoins, tvFeatured, tvFeaturedBonus, tvFeaturedQuantity);
}
// Converts the failed numeric ID into its resource name, so the message is readable.
String missingId = rootView.getResources().getResourceName(id);
throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}

/*
 * Binds the views of the profile photo screen layout to typed fields, so callers can reach each
 * view without looking it up again. Either inflate overload builds the view tree and passes its
 * root to bind. bind finds every required child by ID and calls the private constructor only after
 * all lookups succeed. A missing child stops binding with a NullPointerException that names the
 * first absent ID, so a binding that is returned has every field non-null. The fields are final
 * and point into the tree returned by getRoot, so they stay valid as long as that tree is in use.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.velsavo.BiggerCity.R;
import com.ortiz.touchview.TouchImageView;

public final class FragmentProfilePhotosBinding implements ViewBinding {
/**
 * Root of the inflated tree. The same object is also exposed as layoutMain.
 */
@NonNull
private final RelativeLayout rootView;

@NonNull
public final ImageView ivOwner;

@NonNull
public final ImageView ivPerms;

/**
 * Zoomable image view from the TouchImageView library. bind assigns the lookup result to this
 * type, so a plain ImageView under this ID would throw ClassCastException instead of binding.
 */
@NonNull
public final TouchImageView ivPhoto;

@NonNull
public final ImageView ivReaction;

@NonNull
public final ImageView ivThumbs;

@NonNull
public final ImageView ivTrash;

@NonNull
public final ImageView ivUpload;

@NonNull
public final ImageView ivWatermark;

@NonNull
public final RelativeLayout layoutBottomIcons;

/**
 * Same object as rootView, typed as RelativeLayout. bind fills it by casting the root, not by
 * searching among the children.
 */
@NonNull
public final RelativeLayout layoutMain;

@NonNull
public final RelativeLayout layoutReactionButton;

@NonNull
public final RelativeLayout layoutReactionDetails;

@NonNull
public final ConstraintLayout layoutTimer;

@NonNull
public final RelativeLayout layoutTopIcons;

/**
 * Typed as plain View, so bind only requires that some view with this ID exists, whatever its
 * class.
 */
@NonNull
public final View navBarPaddingBottom;

@NonNull
public final View navBarPaddingEnd;

@NonNull
public final ProgressBar pbLoading;

@NonNull
public final ProgressBar pbTimer;

@NonNull
public final RecyclerView thumbnailView;

@NonNull
public final TextView tvDesc;

@NonNull
public final TextView tvEphemeralExpired;

@NonNull
public final TextView tvReaction;

@NonNull
public final TextView tvTimer;

@NonNull
public final ViewPager2 viewPager;

/**
 * Returns the root that was passed to bind, with the return type narrowed from View to
 * RelativeLayout.
 */
@Override
@NonNull
public RelativeLayout getRoot()
{
return rootView;
} 

/**
 * Private, so instances come only from bind, which has already checked every argument for null.
 */
private FragmentProfilePhotosBinding(@NonNull RelativeLayout rootView,@NonNull ImageView ivOwner,@NonNull ImageView ivPerms,@NonNull TouchImageView ivPhoto,@NonNull ImageView ivReaction,@NonNull ImageView ivThumbs,@NonNull ImageView ivTrash,@NonNull ImageView ivUpload,@NonNull ImageView ivWatermark,@NonNull RelativeLayout layoutBottomIcons,@NonNull RelativeLayout layoutMain,@NonNull RelativeLayout layoutReactionButton,@NonNull RelativeLayout layoutReactionDetails,@NonNull ConstraintLayout layoutTimer,@NonNull RelativeLayout layoutTopIcons,@NonNull View navBarPaddingBottom,@NonNull View navBarPaddingEnd,@NonNull ProgressBar pbLoading,@NonNull ProgressBar pbTimer,@NonNull RecyclerView thumbnailView,@NonNull TextView tvDesc,@NonNull TextView tvEphemeralExpired,@NonNull TextView tvReaction,@NonNull TextView tvTimer,@NonNull ViewPager2 viewPager ) {
this.rootView = rootView;
this.ivOwner = ivOwner;
this.ivPerms = ivPerms;
this.ivPhoto = ivPhoto;
this.ivReaction = ivReaction;
this.ivThumbs = ivThumbs;
this.ivTrash = ivTrash;
this.ivUpload = ivUpload;
this.ivWatermark = ivWatermark;
this.layoutBottomIcons = layoutBottomIcons;
this.layoutMain = layoutMain;
this.layoutReactionButton = layoutReactionButton;
this.layoutReactionDetails = layoutReactionDetails;
this.layoutTimer = layoutTimer;
this.layoutTopIcons = layoutTopIcons;
this.navBarPaddingBottom = navBarPaddingBottom;
this.navBarPaddingEnd = navBarPaddingEnd;
this.pbLoading = pbLoading;
this.pbTimer = pbTimer;
this.thumbnailView = thumbnailView;
this.tvDesc = tvDesc;
this.tvEphemeralExpired = tvEphemeralExpired;
this.tvReaction = tvReaction;
this.tvTimer = tvTimer;
this.viewPager = viewPager;
}

/**
 * Passes no parent, so the root's XML layout parameters are not resolved against any container and
 * the returned tree is left detached.
 */
@NonNull
public static FragmentProfilePhotosBinding inflate(@NonNull LayoutInflater inflater) {
return inflate(inflater, null, false);
}

@NonNull
public static FragmentProfilePhotosBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
// Always passes false here, so the inflater uses parent only to build layout parameters. Attaching
// is done separately below, which keeps the returned root equal to the layout's own root rather
// than the parent.
View root = inflater.inflate( R.layout.fragment_profile_photos, parent, false);
// When attachToParent is true, parent must be non-null, or addView throws NullPointerException.
if (attachToParent) {
parent.addView(root);
}

return FragmentProfilePhotosBinding.bind(root);
}

/**
 * Works on any tree that matches this layout, including one inflated elsewhere. rootView must be a
 * RelativeLayout, or the casts below throw ClassCastException.
 */
@NonNull
public static FragmentProfilePhotosBinding bind(@NonNull View rootView) {
// Assigned before each search, so after a break it still holds the ID of the lookup that failed.
int id;
// Each failed lookup breaks out of this labeled block and falls through to the exception at the
// end. The return inside is reached only when every search succeeds.
missingId: {
// Lookups run in alphabetical order of ID name, so only the first absent view in that order is
// reported. For example, with both ivTrash and tvDesc missing, the message names ivTrash.
id = R.id.ivOwner;
ImageView ivOwner = ViewBindings.findChildViewById(rootView, id);
if (ivOwner == null) {
break missingId;
}

id = R.id.ivPerms;
ImageView ivPerms = ViewBindings.findChildViewById(rootView, id);
if (ivPerms == null) {
break missingId;
}

id = R.id.ivPhoto;
TouchImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
if (ivPhoto == null) {
break missingId;
}

id = R.id.ivReaction;
ImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
if (ivReaction == null) {
break missingId;
}

id = R.id.ivThumbs;
ImageView ivThumbs = ViewBindings.findChildViewById(rootView, id);
if (ivThumbs == null) {
break missingId;
}

id = R.id.ivTrash;
ImageView ivTrash = ViewBindings.findChildViewById(rootView, id);
if (ivTrash == null) {
break missingId;
}

id = R.id.ivUpload;
ImageView ivUpload = ViewBindings.findChildViewById(rootView, id);
if (ivUpload == null) {
break missingId;
}

id = R.id.ivWatermark;
ImageView ivWatermark = ViewBindings.findChildViewById(rootView, id);
if (ivWatermark == null) {
break missingId;
}

id = R.id.layoutBottomIcons;
RelativeLayout layoutBottomIcons = ViewBindings.findChildViewById(rootView, id);
if (layoutBottomIcons == null) {
break missingId;
}

// layoutMain carries the root's own ID, and findChildViewById searches only beneath rootView. The
// root is therefore taken directly by cast here, with no null check.
RelativeLayout layoutMain = (RelativeLayout) rootView;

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

id = R.id.layoutTimer;
ConstraintLayout layoutTimer = ViewBindings.findChildViewById(rootView, id);
if (layoutTimer == null) {
break missingId;
}

id = R.id.layoutTopIcons;
RelativeLayout layoutTopIcons = ViewBindings.findChildViewById(rootView, id);
if (layoutTopIcons == null) {
break missingId;
}

id = R.id.navBarPaddingBottom;
View navBarPaddingBottom = ViewBindings.findChildViewById(rootView, id);
if (navBarPaddingBottom == null) {
break missingId;
}

id = R.id.navBarPaddingEnd;
View navBarPaddingEnd = ViewBindings.findChildViewById(rootView, id);
if (navBarPaddingEnd == null) {
break missingId;
}

id = R.id.pbLoading;
ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
if (pbLoading == null) {
break missingId;
}

id = R.id.pbTimer;
ProgressBar pbTimer = ViewBindings.findChildViewById(rootView, id);
if (pbTimer == null) {
break missingId;
}

id = R.id.thumbnailView;
RecyclerView thumbnailView = ViewBindings.findChildViewById(rootView, id);
if (thumbnailView == null) {
break missingId;
}

id = R.id.tvDesc;
TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
if (tvDesc == null) {
break missingId;
}

id = R.id.tvEphemeralExpired;
TextView tvEphemeralExpired = ViewBindings.findChildViewById(rootView, id);
if (tvEphemeralExpired == null) {
break missingId;
}

id = R.id.tvReaction;
TextView tvReaction = ViewBindings.findChildViewById(rootView, id);
if (tvReaction == null) {
break missingId;
}

id = R.id.tvTimer;
TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
if (tvTimer == null) {
break missingId;
}

id = R.id.viewPager;
ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
if (viewPager == null) {
break missingId;
}

// rootView is passed twice, once as the root and once as layoutMain, so both fields reference the
// same object.
return new FragmentProfilePhotosBinding((RelativeLayout) rootView, ivOwner, ivPerms, ivPhoto,
ivReaction, ivThumbs, ivTrash, ivUpload, ivWatermark, layoutBottomIcons, layoutMain,
layoutReactionButton, layoutReactionDetails, layoutTimer, layoutTopIcons, navBarPaddingBottom,
navBarPaddingEnd, pbLoading, pbTimer, thumbnailView, tvDesc, tvEphemeralExpired, tvReaction,
tvTimer, viewPager);
}
// getResourceName turns the numeric ID back into its resource name, so the message shows a
// readable name rather than a number.
String missingId = rootView.getResources().getResourceName(id);
// A layout that lacks a required view surfaces to callers as this NullPointerException, not as a
// null field later.
throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}

/*
 * Binds the report form layout to typed fields: email and message text inputs, their input
 * layouts, a category dropdown, validity icons and header, footer and label texts. inflate builds
 * the tree and passes its root to bind. bind looks up every required descendant in alphabetical
 * order of ID and throws a NullPointerException naming the first absent one. Only when all are
 * present does it cast the root to LinearLayout and store the views through the private
 * constructor.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

public final class FragmentReportBinding implements ViewBinding {
/**
 * Outer LinearLayout, reached only through getRoot.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final TextInputEditText etEmail;

@NonNull
public final TextInputEditText etMessage;

/**
 * Typed as TextInputLayout, so the view with this ID must be that class or a subclass, or bind
 * throws ClassCastException.
 */
@NonNull
public final TextInputLayout inputCategory;

@NonNull
public final TextInputLayout inputMessage;

@NonNull
public final ImageView ivEmailValid;

@NonNull
public final ImageView ivMessageValid;

/**
 * Typed as AutoCompleteTextView, so the view found under spCategory must be that class or a
 * subclass.
 */
@NonNull
public final AutoCompleteTextView spCategory;

@NonNull
public final TextView tvFooter;

@NonNull
public final TextView tvFrom;

@NonNull
public final TextView tvHeader;

@NonNull
public final TextView tvMessage;

@Override
@NonNull
public LinearLayout getRoot()
{
return rootView;
} 

/**
 * Private, so instances exist only after bind has found every view.
 */
private FragmentReportBinding(@NonNull LinearLayout rootView,@NonNull TextInputEditText etEmail,@NonNull TextInputEditText etMessage,@NonNull TextInputLayout inputCategory,@NonNull TextInputLayout inputMessage,@NonNull ImageView ivEmailValid,@NonNull ImageView ivMessageValid,@NonNull AutoCompleteTextView spCategory,@NonNull TextView tvFooter,@NonNull TextView tvFrom,@NonNull TextView tvHeader,@NonNull TextView tvMessage ) {
this.rootView = rootView;
this.etEmail = etEmail;
this.etMessage = etMessage;
this.inputCategory = inputCategory;
this.inputMessage = inputMessage;
this.ivEmailValid = ivEmailValid;
this.ivMessageValid = ivMessageValid;
this.spCategory = spCategory;
this.tvFooter = tvFooter;
this.tvFrom = tvFrom;
this.tvHeader = tvHeader;
this.tvMessage = tvMessage;
}

@NonNull
public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater) {
// Inflates with no parent and no attach, leaving the result detached.
return inflate(inflater, null, false);
}

@NonNull
public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
// Always passes false, so parent only supplies layout parameters and the returned root stays the
// layout's own root.
View root = inflater.inflate( R.layout.fragment_report, parent, false);
// When attachToParent is true, parent must be non-null, or addView throws NullPointerException.
if (attachToParent) {
parent.addView(root);
}

return FragmentReportBinding.bind(root);
}

@NonNull
public static FragmentReportBinding bind(@NonNull View rootView) {
// Assigned before each lookup, so after a break it still holds the ID that was not found.
int id;
// Any failed lookup breaks out of this block to the exception at the end; the return inside needs
// every view to be present.
missingId: {
// The first missing ID in alphabetical order is the one reported. For example, with etEmail and
// tvHeader both absent, the message names etEmail.
id = R.id.etEmail;
TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
if (etEmail == null) {
break missingId;
}

id = R.id.etMessage;
TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
if (etMessage == null) {
break missingId;
}

id = R.id.inputCategory;
TextInputLayout inputCategory = ViewBindings.findChildViewById(rootView, id);
if (inputCategory == null) {
break missingId;
}

id = R.id.inputMessage;
TextInputLayout inputMessage = ViewBindings.findChildViewById(rootView, id);
if (inputMessage == null) {
break missingId;
}

id = R.id.ivEmailValid;
ImageView ivEmailValid = ViewBindings.findChildViewById(rootView, id);
if (ivEmailValid == null) {
break missingId;
}

id = R.id.ivMessageValid;
ImageView ivMessageValid = ViewBindings.findChildViewById(rootView, id);
if (ivMessageValid == null) {
break missingId;
}

id = R.id.spCategory;
AutoCompleteTextView spCategory = ViewBindings.findChildViewById(rootView, id);
if (spCategory == null) {
break missingId;
}

id = R.id.tvFooter;
TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
if (tvFooter == null) {
break missingId;
}

id = R.id.tvFrom;
TextView tvFrom = ViewBindings.findChildViewById(rootView, id);
if (tvFrom == null) {
break missingId;
}

id = R.id.tvHeader;
TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
if (tvHeader == null) {
break missingId;
}

id = R.id.tvMessage;
TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
if (tvMessage == null) {
break missingId;
}

// Checked only after all lookups succeed: a root that is not a LinearLayout throws
// ClassCastException here.
return new FragmentReportBinding((LinearLayout) rootView, etEmail, etMessage, inputCategory,
inputMessage, ivEmailValid, ivMessageValid, spCategory, tvFooter, tvFrom, tvHeader, tvMessage);
}
// Turns the failed numeric ID back into its resource name for the exception message.
String missingId = rootView.getResources().getResourceName(id);
throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}

/*
 * Binds the reactions layout, whose only required child is a RecyclerView. inflate builds the tree
 * and passes it to bind, which checks for that child and wraps it together with the RelativeLayout
 * root. If the child is absent, bind throws a NullPointerException naming its ID.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentReactionsBinding implements ViewBinding {
/**
 * Outer RelativeLayout, returned by getRoot.
 */
@NonNull
private final RelativeLayout rootView;

@NonNull
public final RecyclerView recyclerReactions;

@Override
@NonNull
public RelativeLayout getRoot()
{
return rootView;
} 

private FragmentReactionsBinding(@NonNull RelativeLayout rootView,@NonNull RecyclerView recyclerReactions ) {
this.rootView = rootView;
this.recyclerReactions = recyclerReactions;
}

@NonNull
public static FragmentReactionsBinding inflate(@NonNull LayoutInflater inflater) {
return inflate(inflater, null, false);
}

@NonNull
public static FragmentReactionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
// The inflater never attaches here, so parent only supplies layout parameters. Attaching happens
// below when attachToParent is true, and parent must then be non-null.
View root = inflater.inflate( R.layout.fragment_reactions, parent, false);
if (attachToParent) {
parent.addView(root);
}

return FragmentReactionsBinding.bind(root);
}

@NonNull
public static FragmentReactionsBinding bind(@NonNull View rootView) {
int id;
// This block holds a single lookup, so the exception below can only name recyclerReactions.
missingId: {
id = R.id.recyclerReactions;
RecyclerView recyclerReactions = ViewBindings.findChildViewById(rootView, id);
if (recyclerReactions == null) {
break missingId;
}

// The root must be a RelativeLayout, or this cast throws ClassCastException.
return new FragmentReactionsBinding((RelativeLayout) rootView, recyclerReactions);
}
String missingId = rootView.getResources().getResourceName(id);
throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}

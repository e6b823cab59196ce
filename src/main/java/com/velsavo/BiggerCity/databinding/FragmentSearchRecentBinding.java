/*
 * Binds the fragment_search_recent layout: a RelativeLayout root with a RecyclerView and an
 * included layout that gets its own ViewNoSearchResultsBinding. bind finds the include's root
 * view, hands it to that nested binding, then finds recyclerRecent. Callers reach the include's
 * views through layoutNoneFound.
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

public final class FragmentSearchRecentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * A nested binding rather than a view, built from the included layout's root by
     * ViewNoSearchResultsBinding.bind.
     */
    @NonNull
    public final ViewNoSearchResultsBinding layoutNoneFound;

    @NonNull
    public final RecyclerView recyclerRecent;

    private FragmentSearchRecentBinding(@NonNull RelativeLayout rootView,
            @NonNull ViewNoSearchResultsBinding layoutNoneFound,
            @NonNull RecyclerView recyclerRecent) {
        this.rootView = rootView;
        this.layoutNoneFound = layoutNoneFound;
        this.recyclerRecent = recyclerRecent;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSearchRecentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSearchRecentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_search_recent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSearchRecentBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        missingId: {
            id = R.id.layoutNoneFound;
            // Fetched as a plain View, because it is wrapped in the nested binding next rather
            // than stored directly.
            View layoutNoneFound = ViewBindings.findChildViewById(rootView, id);
            if (layoutNoneFound == null) {
                break missingId;
            }
            // Any exception from the nested bind propagates from here before recyclerRecent is
            // checked, so a fault inside the include is reported ahead of a missing
            // recyclerRecent.
            ViewNoSearchResultsBinding binding_layoutNoneFound = ViewNoSearchResultsBinding.bind(layoutNoneFound);

            id = R.id.recyclerRecent;
            RecyclerView recyclerRecent = ViewBindings.findChildViewById(rootView, id);
            if (recyclerRecent == null) {
                break missingId;
            }

            // rootView must be a RelativeLayout, or this cast throws ClassCastException after both
            // lookups have passed.
            return new FragmentSearchRecentBinding((RelativeLayout) rootView, binding_layoutNoneFound, recyclerRecent);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

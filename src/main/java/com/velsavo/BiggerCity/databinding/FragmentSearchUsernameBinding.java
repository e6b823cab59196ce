/*
 * Binds the fragment_search_username layout, a RelativeLayout root, to typed fields. These cover a
 * ClearableEditText inside a TextInputLayout, a progress bar, a header row, a broadcast button row
 * and two RecyclerViews. Both inflate overloads end in bind, which looks up the nine required ids
 * under the root in a fixed order. It returns an instance only when all nine are found, so every
 * public field is non-null; otherwise it throws, naming the first id missing.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.ClearableEditText;

public final class FragmentSearchUsernameBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnMessageBroadcast;

    @NonNull
    public final ClearableEditText etSearch;

    @NonNull
    public final RelativeLayout layoutHeader;

    @NonNull
    public final RelativeLayout layoutMessageBroadcast;

    @NonNull
    public final TextInputLayout layoutSearch;

    @NonNull
    public final ProgressBar pbLoading;

    @NonNull
    public final RecyclerView recyclerFavorites;

    @NonNull
    public final RecyclerView recyclerResults;

    @NonNull
    public final TextView tvHeader;

    /**
     * Reached only from bind, once all nine lookups have returned non-null views.
     */
    private FragmentSearchUsernameBinding(@NonNull RelativeLayout rootView,
            @NonNull Button btnMessageBroadcast, @NonNull ClearableEditText etSearch,
            @NonNull RelativeLayout layoutHeader, @NonNull RelativeLayout layoutMessageBroadcast,
            @NonNull TextInputLayout layoutSearch, @NonNull ProgressBar pbLoading,
            @NonNull RecyclerView recyclerFavorites, @NonNull RecyclerView recyclerResults,
            @NonNull TextView tvHeader) {
        this.rootView = rootView;
        this.btnMessageBroadcast = btnMessageBroadcast;
        this.etSearch = etSearch;
        this.layoutHeader = layoutHeader;
        this.layoutMessageBroadcast = layoutMessageBroadcast;
        this.layoutSearch = layoutSearch;
        this.pbLoading = pbLoading;
        this.recyclerFavorites = recyclerFavorites;
        this.recyclerResults = recyclerResults;
        this.tvHeader = tvHeader;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and leaves the root detached, for callers that place it themselves.
     */
    @NonNull
    public static FragmentSearchUsernameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A given parent only supplies layout params to the inflater; attaching is done afterwards
     * with addView. So a true attachToParent requires a non-null parent, and a later missing-view
     * error leaves the root already added.
     */
    @NonNull
    public static FragmentSearchUsernameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_search_username, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSearchUsernameBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // Each failed lookup breaks to the shared error path with id set to the id just tried. For
        // example, with etSearch and tvHeader both missing, the message names etSearch, the second
        // id checked.
        missingId: {
            id = R.id.btnMessageBroadcast;
            Button btnMessageBroadcast = ViewBindings.findChildViewById(rootView, id);
            if (btnMessageBroadcast == null) {
                break missingId;
            }

            id = R.id.etSearch;
            // The generic lookup is cast to ClearableEditText on assignment, so a view of another
            // class at this id throws ClassCastException here instead of reaching the null check.
            ClearableEditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.layoutHeader;
            RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutHeader == null) {
                break missingId;
            }

            id = R.id.layoutMessageBroadcast;
            RelativeLayout layoutMessageBroadcast = ViewBindings.findChildViewById(rootView, id);
            if (layoutMessageBroadcast == null) {
                break missingId;
            }

            id = R.id.layoutSearch;
            TextInputLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
            if (layoutSearch == null) {
                break missingId;
            }

            id = R.id.pbLoading;
            ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
            if (pbLoading == null) {
                break missingId;
            }

            id = R.id.recyclerFavorites;
            RecyclerView recyclerFavorites = ViewBindings.findChildViewById(rootView, id);
            if (recyclerFavorites == null) {
                break missingId;
            }

            id = R.id.recyclerResults;
            RecyclerView recyclerResults = ViewBindings.findChildViewById(rootView, id);
            if (recyclerResults == null) {
                break missingId;
            }

            id = R.id.tvHeader;
            TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvHeader == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only here, after all lookups, so a wrong root
            // type shows up as ClassCastException.
            return new FragmentSearchUsernameBinding((RelativeLayout) rootView,
                    btnMessageBroadcast, etSearch, layoutHeader, layoutMessageBroadcast,
                    layoutSearch, pbLoading, recyclerFavorites, recyclerResults, tvHeader);
        }
        // getResourceName yields the full package:type/entry name of the id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

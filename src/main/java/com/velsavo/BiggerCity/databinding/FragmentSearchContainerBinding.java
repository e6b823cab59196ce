/*
 * Binds the fragment_search_container layout, a RelativeLayout root with a single FrameLayout
 * named searchFragHook, to typed fields. inflate creates the tree and hands it to bind. bind
 * requires that one id and throws, naming it, when it is absent.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentSearchContainerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout searchFragHook;

    private FragmentSearchContainerBinding(@NonNull RelativeLayout rootView,
            @NonNull FrameLayout searchFragHook) {
        this.rootView = rootView;
        this.searchFragHook = searchFragHook;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSearchContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches; addView does it afterwards. So a true attachToParent needs a
     * non-null parent, and bind runs with the root already attached.
     */
    @NonNull
    public static FragmentSearchContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_search_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSearchContainerBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // With only one lookup, any missing-view error from this method names searchFragHook.
        missingId: {
            id = R.id.searchFragHook;
            FrameLayout searchFragHook = ViewBindings.findChildViewById(rootView, id);
            if (searchFragHook == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout fails here with ClassCastException, not with the
            // missing-view error.
            return new FragmentSearchContainerBinding((RelativeLayout) rootView, searchFragHook);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the fragment_select_location layout, a RelativeLayout root, to typed fields. These cover a
 * search box, a results list and its container, a map frame, a static map image, two buttons, a
 * progress bar and an info label. Both inflate overloads end in bind, which first takes the root
 * itself as RelativeLayout1 and then looks up ten ids under it in a fixed order. An instance is
 * built only when every lookup succeeds; otherwise the first missing id is named in the thrown
 * error.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.ClearableEditText;

public final class FragmentSelectLocationBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Same object as the root returned by getRoot; bind fills it with a cast, not an id lookup.
     */
    @NonNull
    public final RelativeLayout RelativeLayout1;

    @NonNull
    public final Button btnCenter;

    @NonNull
    public final Button btnSelect;

    @NonNull
    public final ClearableEditText etSearch;

    @NonNull
    public final ImageView ivStaticMap;

    @NonNull
    public final RelativeLayout layoutResults;

    @NonNull
    public final RelativeLayout layoutSearch;

    @NonNull
    public final RecyclerView listSearch;

    @NonNull
    public final FrameLayout mapFrame;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvInfo;

    /**
     * Only bind calls this, after all ten lookups succeed, so every field is non-null.
     */
    private FragmentSelectLocationBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout RelativeLayout1, @NonNull Button btnCenter,
            @NonNull Button btnSelect, @NonNull ClearableEditText etSearch,
            @NonNull ImageView ivStaticMap, @NonNull RelativeLayout layoutResults,
            @NonNull RelativeLayout layoutSearch, @NonNull RecyclerView listSearch,
            @NonNull FrameLayout mapFrame, @NonNull ProgressBar progressBar,
            @NonNull TextView tvInfo) {
        this.rootView = rootView;
        this.RelativeLayout1 = RelativeLayout1;
        this.btnCenter = btnCenter;
        this.btnSelect = btnSelect;
        this.etSearch = etSearch;
        this.ivStaticMap = ivStaticMap;
        this.layoutResults = layoutResults;
        this.layoutSearch = layoutSearch;
        this.listSearch = listSearch;
        this.mapFrame = mapFrame;
        this.progressBar = progressBar;
        this.tvInfo = tvInfo;
    }

    /**
     * Returns the root typed as RelativeLayout, narrowing ViewBinding's View return type.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelectLocationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout params to the inflater; attaching is done afterwards with
     * addView. So a true attachToParent needs a non-null parent, and bind runs on the already
     * attached root.
     */
    @NonNull
    public static FragmentSelectLocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_select_location, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSelectLocationBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // A failed lookup breaks to the error path with id holding the id just tried. With
        // btnSelect and tvInfo both missing, the message names btnSelect.
        missingId: {
            // Cast before any lookup, so a root that is not a RelativeLayout throws
            // ClassCastException before any missing-view check. id is first set on the next step,
            // and every break comes after such a set, so the error path always has an id to
            // report.
            RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

            id = R.id.btnCenter;
            Button btnCenter = ViewBindings.findChildViewById(rootView, id);
            if (btnCenter == null) {
                break missingId;
            }

            id = R.id.btnSelect;
            Button btnSelect = ViewBindings.findChildViewById(rootView, id);
            if (btnSelect == null) {
                break missingId;
            }

            id = R.id.etSearch;
            // The generic lookup is cast on assignment, so a view of another class at this id
            // throws ClassCastException here rather than failing the null check.
            ClearableEditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.ivStaticMap;
            ImageView ivStaticMap = ViewBindings.findChildViewById(rootView, id);
            if (ivStaticMap == null) {
                break missingId;
            }

            id = R.id.layoutResults;
            RelativeLayout layoutResults = ViewBindings.findChildViewById(rootView, id);
            if (layoutResults == null) {
                break missingId;
            }

            id = R.id.layoutSearch;
            RelativeLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
            if (layoutSearch == null) {
                break missingId;
            }

            id = R.id.listSearch;
            RecyclerView listSearch = ViewBindings.findChildViewById(rootView, id);
            if (listSearch == null) {
                break missingId;
            }

            id = R.id.mapFrame;
            FrameLayout mapFrame = ViewBindings.findChildViewById(rootView, id);
            if (mapFrame == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvInfo;
            TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvInfo == null) {
                break missingId;
            }

            // rootView is cast again for the root field, so rootView and RelativeLayout1 hold the
            // same object.
            return new FragmentSelectLocationBinding((RelativeLayout) rootView, RelativeLayout1,
                    btnCenter, btnSelect, etSearch, ivStaticMap, layoutResults, layoutSearch,
                    listSearch, mapFrame, progressBar, tvInfo);
        }
        // Converts the numeric id to its package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

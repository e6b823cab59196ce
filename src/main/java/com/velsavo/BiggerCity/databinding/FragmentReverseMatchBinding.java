/*
 * Binds the views of the fragment_reverse_match layout, whose root is a ScrollView, to typed
 * public fields. Callers reach the age range bar, the three radio buttons, the build and community
 * tag spinners and their labels without their own findViewById calls. Both inflate overloads end
 * in bind, which resolves each required id under the root in a fixed order. It either returns a
 * fully filled instance or throws. The private constructor is reached only from bind, so every
 * field of an instance is non-null and belongs to the one inflated tree.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appyvet.rangebar.RangeBar;
import com.velsavo.BiggerCity.R;

public final class FragmentReverseMatchBinding implements ViewBinding {
    /**
     * The top view of the inflated tree; it is reachable from outside only through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout filterList;

    @NonNull
    public final LinearLayout layoutThisType;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final RangeBar rbAge;

    @NonNull
    public final RadioButton rbAnyone;

    @NonNull
    public final RadioButton rbLikeMe;

    @NonNull
    public final RadioButton rbThisType;

    @NonNull
    public final RelativeLayout rlAge;

    @NonNull
    public final RelativeLayout rlBuild;

    @NonNull
    public final RelativeLayout rlCommunityTag;

    /**
     * Same object as rootView: bind fills it by casting the root rather than by an id lookup, so
     * it can never cause a missing-view error.
     */
    @NonNull
    public final ScrollView scrollView1;

    @NonNull
    public final Spinner spBuild;

    @NonNull
    public final Spinner spCommunityTag;

    @NonNull
    public final TextView tvAge;

    @NonNull
    public final TextView tvAgeDesc;

    @NonNull
    public final TextView tvBuild;

    @NonNull
    public final TextView tvCommunityTag;

    /**
     * Only bind calls this, after every lookup has returned a view, so no argument here is null.
     */
    private FragmentReverseMatchBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout filterList, @NonNull LinearLayout layoutThisType,
            @NonNull RadioGroup radioGroup, @NonNull RangeBar rbAge,
            @NonNull RadioButton rbAnyone, @NonNull RadioButton rbLikeMe,
            @NonNull RadioButton rbThisType, @NonNull RelativeLayout rlAge,
            @NonNull RelativeLayout rlBuild, @NonNull RelativeLayout rlCommunityTag,
            @NonNull ScrollView scrollView1, @NonNull Spinner spBuild,
            @NonNull Spinner spCommunityTag, @NonNull TextView tvAge, @NonNull TextView tvAgeDesc,
            @NonNull TextView tvBuild, @NonNull TextView tvCommunityTag) {
        this.rootView = rootView;
        this.filterList = filterList;
        this.layoutThisType = layoutThisType;
        this.radioGroup = radioGroup;
        this.rbAge = rbAge;
        this.rbAnyone = rbAnyone;
        this.rbLikeMe = rbLikeMe;
        this.rbThisType = rbThisType;
        this.rlAge = rlAge;
        this.rlBuild = rlBuild;
        this.rlCommunityTag = rlCommunityTag;
        this.scrollView1 = scrollView1;
        this.spBuild = spBuild;
        this.spCommunityTag = spCommunityTag;
        this.tvAge = tvAge;
        this.tvAgeDesc = tvAgeDesc;
        this.tvBuild = tvBuild;
        this.tvCommunityTag = tvCommunityTag;
    }

    /**
     * Narrows ViewBinding's View return type to ScrollView, so callers get the root without a
     * cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and leaves the root detached, for callers that place the root
     * themselves.
     */
    @NonNull
    public static FragmentReverseMatchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to the inflater only so the root gets layout params that fit it; the
     * inflater never attaches. Attaching is done afterwards with addView, so a true attachToParent
     * needs a non-null parent.
     */
    @NonNull
    public static FragmentReverseMatchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_reverse_match, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing-view error leaves the root already added to
        // parent.
        return bind(root);
    }

    /**
     * The labeled block lets any failed lookup break out to one shared error path, and id always
     * holds the last id tried. For example, if tvAge and tvBuild are both absent, the error names
     * tvAge, because it is checked first.
     */
    @NonNull
    public static FragmentReverseMatchBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        missingId: {
            id = R.id.filter_list;
            LinearLayout filterList = ViewBindings.findChildViewById(rootView, id);
            if (filterList == null) {
                break missingId;
            }

            id = R.id.layoutThisType;
            LinearLayout layoutThisType = ViewBindings.findChildViewById(rootView, id);
            if (layoutThisType == null) {
                break missingId;
            }

            id = R.id.radioGroup;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = R.id.rbAge;
            RangeBar rbAge = ViewBindings.findChildViewById(rootView, id);
            if (rbAge == null) {
                break missingId;
            }

            id = R.id.rbAnyone;
            RadioButton rbAnyone = ViewBindings.findChildViewById(rootView, id);
            if (rbAnyone == null) {
                break missingId;
            }

            id = R.id.rbLikeMe;
            RadioButton rbLikeMe = ViewBindings.findChildViewById(rootView, id);
            if (rbLikeMe == null) {
                break missingId;
            }

            id = R.id.rbThisType;
            RadioButton rbThisType = ViewBindings.findChildViewById(rootView, id);
            if (rbThisType == null) {
                break missingId;
            }

            id = R.id.rlAge;
            RelativeLayout rlAge = ViewBindings.findChildViewById(rootView, id);
            if (rlAge == null) {
                break missingId;
            }

            id = R.id.rlBuild;
            RelativeLayout rlBuild = ViewBindings.findChildViewById(rootView, id);
            if (rlBuild == null) {
                break missingId;
            }

            id = R.id.rlCommunityTag;
            RelativeLayout rlCommunityTag = ViewBindings.findChildViewById(rootView, id);
            if (rlCommunityTag == null) {
                break missingId;
            }

            // The root itself stands in for scrollView1, so no id is checked here. If rootView is
            // not a ScrollView, this cast throws ClassCastException instead of the missing-view
            // error, and only after the ten lookups above have passed.
            ScrollView scrollView1 = (ScrollView) rootView;

            id = R.id.spBuild;
            Spinner spBuild = ViewBindings.findChildViewById(rootView, id);
            if (spBuild == null) {
                break missingId;
            }

            id = R.id.spCommunityTag;
            Spinner spCommunityTag = ViewBindings.findChildViewById(rootView, id);
            if (spCommunityTag == null) {
                break missingId;
            }

            id = R.id.tvAge;
            TextView tvAge = ViewBindings.findChildViewById(rootView, id);
            if (tvAge == null) {
                break missingId;
            }

            id = R.id.tvAgeDesc;
            TextView tvAgeDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvAgeDesc == null) {
                break missingId;
            }

            id = R.id.tvBuild;
            TextView tvBuild = ViewBindings.findChildViewById(rootView, id);
            if (tvBuild == null) {
                break missingId;
            }

            id = R.id.tvCommunityTag;
            TextView tvCommunityTag = ViewBindings.findChildViewById(rootView, id);
            if (tvCommunityTag == null) {
                break missingId;
            }

            // rootView is cast again for the root field, so rootView and scrollView1 end up
            // holding the same object.
            return new FragmentReverseMatchBinding((ScrollView) rootView, filterList,
                    layoutThisType, radioGroup, rbAge, rbAnyone, rbLikeMe, rbThisType, rlAge,
                    rlBuild, rlCommunityTag, scrollView1, spBuild, spCommunityTag, tvAge, tvAgeDesc,
                    tvBuild, tvCommunityTag);
        }
        // getResourceName turns the numeric id into its full package:type/entry resource name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as NullPointerException, so callers that want to catch it must
        // catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

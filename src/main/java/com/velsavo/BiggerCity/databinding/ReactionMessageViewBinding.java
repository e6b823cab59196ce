/*
 * Binds the views of the reaction_message_view layout to typed final fields, so callers can reach
 * each view without looking it up again. A caller either inflates the layout through one of the
 * two inflate methods, which both end in bind, or passes an already inflated root straight to
 * bind. bind looks up every required child by id in a fixed order and builds an instance only when
 * each lookup succeeds. The first id that is not found stops the lookups and raises a
 * NullPointerException that names that id. The root must be a ConstraintLayout because it is cast
 * to that type, and it is stored both as the root and as layoutReactionMessageView.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velsavo.BiggerCity.R;

/**
 * Only holds view references and adds no behaviour of its own. The constructor is private, so the
 * static bind method, directly or through inflate, is the only way to obtain an instance, and
 * every field it receives has already been checked for null.
 */
public final class ReactionMessageViewBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind passes the same object for layoutReactionMessageView, so both
     * fields always point at one view.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The two MaterialCardView fields are found by id like the rest. A view under that id of any
     * other class would fail with a ClassCastException in bind rather than with the missing-id
     * exception.
     */
    @NonNull
    public final MaterialCardView cardContextMenu;

    @NonNull
    public final MaterialCardView cardReactions;

    @NonNull
    public final ImageView ivBanCircle;

    @NonNull
    public final ImageView ivBanUser;

    @NonNull
    public final ImageView ivCopy;

    @NonNull
    public final ImageView ivDelete;

    @NonNull
    public final ImageView ivEmail;

    @NonNull
    public final ImageView ivHideCircle;

    @NonNull
    public final ImageView ivHideEye;

    @NonNull
    public final ImageView ivMention;

    @NonNull
    public final ImageView ivMentionPerson;

    @NonNull
    public final ImageView ivMute;

    @NonNull
    public final ImageView ivMuteCircle;

    @NonNull
    public final ImageView ivProfile;

    @NonNull
    public final ImageView ivShow;

    @NonNull
    public final ImageView ivUnmute;

    @NonNull
    public final ImageView ivUrl;

    @NonNull
    public final ConstraintLayout layoutBan;

    @NonNull
    public final ConstraintLayout layoutContextMenu;

    @NonNull
    public final ConstraintLayout layoutCopy;

    @NonNull
    public final ConstraintLayout layoutDelete;

    @NonNull
    public final ConstraintLayout layoutEmail;

    @NonNull
    public final ConstraintLayout layoutMention;

    @NonNull
    public final ConstraintLayout layoutMuteUnmute;

    @NonNull
    public final ConstraintLayout layoutOwner;

    @NonNull
    public final ConstraintLayout layoutProfile;

    @NonNull
    public final ConstraintLayout layoutReactionButtons;

    @NonNull
    public final ConstraintLayout layoutReactionContainer;

    /**
     * Unlike every other field, this one is not looked up by id. bind fills it with the root view
     * itself, so hiding or resizing it affects the whole inflated layout.
     */
    @NonNull
    public final ConstraintLayout layoutReactionMessageView;

    @NonNull
    public final ConstraintLayout layoutShowHide;

    @NonNull
    public final ConstraintLayout layoutUrl;

    /**
     * The seven reaction image views, from reactionDislike to reactionWow, are each required by
     * bind. Removing any of them from the layout makes every bind call throw instead of returning
     * a partial binding.
     */
    @NonNull
    public final ImageView reactionDislike;

    @NonNull
    public final ImageView reactionHot;

    @NonNull
    public final ImageView reactionLike;

    @NonNull
    public final ImageView reactionLol;

    @NonNull
    public final ImageView reactionLove;

    @NonNull
    public final ImageView reactionSweet;

    @NonNull
    public final ImageView reactionWow;

    /**
     * Declared as TextView, so the layout may place a TextView subclass under these ids and the
     * assignment in bind still succeeds.
     */
    @NonNull
    public final TextView tvBan;

    @NonNull
    public final TextView tvCopy;

    @NonNull
    public final TextView tvDelete;

    @NonNull
    public final TextView tvMention;

    @NonNull
    public final TextView tvMessageEmail;

    @NonNull
    public final TextView tvMessageUrl;

    @NonNull
    public final TextView tvMuteUnmute;

    @NonNull
    public final TextView tvShowHide;

    @NonNull
    public final TextView tvUsername;

    @NonNull
    public final TextView tvViewProfile;

    /**
     * The separators are typed as plain View, so bind accepts any view class under these ids and
     * never throws a ClassCastException for them.
     */
    @NonNull
    public final View viewSeparatorBan;

    @NonNull
    public final View viewSeparatorCopy;

    @NonNull
    public final View viewSeparatorMention;

    @NonNull
    public final View viewSeparatorMessageEmail;

    @NonNull
    public final View viewSeparatorMessageUrl;

    @NonNull
    public final View viewSeparatorMuteUnmute;

    @NonNull
    public final View viewSeparatorOwner;

    @NonNull
    public final View viewSeparatorShowHide;

    @NonNull
    public final View viewSeparatorUsername;

    /**
     * Parameters arrive in the same order as the single call in bind. Many of them share a type,
     * so swapping two arguments of the same type would still compile but would bind the wrong view
     * to a field. Keep this list and that call in step when adding or removing a view.
     */
    private ReactionMessageViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialCardView cardContextMenu, @NonNull MaterialCardView cardReactions,
            @NonNull ImageView ivBanCircle, @NonNull ImageView ivBanUser, @NonNull ImageView ivCopy,
            @NonNull ImageView ivDelete, @NonNull ImageView ivEmail,
            @NonNull ImageView ivHideCircle, @NonNull ImageView ivHideEye,
            @NonNull ImageView ivMention, @NonNull ImageView ivMentionPerson,
            @NonNull ImageView ivMute, @NonNull ImageView ivMuteCircle, @NonNull ImageView ivProfile,
            @NonNull ImageView ivShow, @NonNull ImageView ivUnmute, @NonNull ImageView ivUrl,
            @NonNull ConstraintLayout layoutBan, @NonNull ConstraintLayout layoutContextMenu,
            @NonNull ConstraintLayout layoutCopy, @NonNull ConstraintLayout layoutDelete,
            @NonNull ConstraintLayout layoutEmail, @NonNull ConstraintLayout layoutMention,
            @NonNull ConstraintLayout layoutMuteUnmute, @NonNull ConstraintLayout layoutOwner,
            @NonNull ConstraintLayout layoutProfile,
            @NonNull ConstraintLayout layoutReactionButtons,
            @NonNull ConstraintLayout layoutReactionContainer,
            @NonNull ConstraintLayout layoutReactionMessageView,
            @NonNull ConstraintLayout layoutShowHide, @NonNull ConstraintLayout layoutUrl,
            @NonNull ImageView reactionDislike, @NonNull ImageView reactionHot,
            @NonNull ImageView reactionLike, @NonNull ImageView reactionLol,
            @NonNull ImageView reactionLove, @NonNull ImageView reactionSweet,
            @NonNull ImageView reactionWow, @NonNull TextView tvBan, @NonNull TextView tvCopy,
            @NonNull TextView tvDelete, @NonNull TextView tvMention, @NonNull TextView tvMessageEmail,
            @NonNull TextView tvMessageUrl, @NonNull TextView tvMuteUnmute, @NonNull TextView tvShowHide,
            @NonNull TextView tvUsername, @NonNull TextView tvViewProfile,
            @NonNull View viewSeparatorBan, @NonNull View viewSeparatorCopy,
            @NonNull View viewSeparatorMention, @NonNull View viewSeparatorMessageEmail,
            @NonNull View viewSeparatorMessageUrl, @NonNull View viewSeparatorMuteUnmute,
            @NonNull View viewSeparatorOwner, @NonNull View viewSeparatorShowHide,
            @NonNull View viewSeparatorUsername) {
        // Each field is assigned exactly once here. Because the fields are final, a binding never
        // switches to views from a different inflation.
        this.rootView = rootView;
        this.cardContextMenu = cardContextMenu;
        this.cardReactions = cardReactions;
        this.ivBanCircle = ivBanCircle;
        this.ivBanUser = ivBanUser;
        this.ivCopy = ivCopy;
        this.ivDelete = ivDelete;
        this.ivEmail = ivEmail;
        this.ivHideCircle = ivHideCircle;
        this.ivHideEye = ivHideEye;
        this.ivMention = ivMention;
        this.ivMentionPerson = ivMentionPerson;
        this.ivMute = ivMute;
        this.ivMuteCircle = ivMuteCircle;
        this.ivProfile = ivProfile;
        this.ivShow = ivShow;
        this.ivUnmute = ivUnmute;
        this.ivUrl = ivUrl;
        this.layoutBan = layoutBan;
        this.layoutContextMenu = layoutContextMenu;
        this.layoutCopy = layoutCopy;
        this.layoutDelete = layoutDelete;
        this.layoutEmail = layoutEmail;
        this.layoutMention = layoutMention;
        this.layoutMuteUnmute = layoutMuteUnmute;
        this.layoutOwner = layoutOwner;
        this.layoutProfile = layoutProfile;
        this.layoutReactionButtons = layoutReactionButtons;
        this.layoutReactionContainer = layoutReactionContainer;
        this.layoutReactionMessageView = layoutReactionMessageView;
        this.layoutShowHide = layoutShowHide;
        this.layoutUrl = layoutUrl;
        this.reactionDislike = reactionDislike;
        this.reactionHot = reactionHot;
        this.reactionLike = reactionLike;
        this.reactionLol = reactionLol;
        this.reactionLove = reactionLove;
        this.reactionSweet = reactionSweet;
        this.reactionWow = reactionWow;
        this.tvBan = tvBan;
        this.tvCopy = tvCopy;
        this.tvDelete = tvDelete;
        this.tvMention = tvMention;
        this.tvMessageEmail = tvMessageEmail;
        this.tvMessageUrl = tvMessageUrl;
        this.tvMuteUnmute = tvMuteUnmute;
        this.tvShowHide = tvShowHide;
        this.tvUsername = tvUsername;
        this.tvViewProfile = tvViewProfile;
        this.viewSeparatorBan = viewSeparatorBan;
        this.viewSeparatorCopy = viewSeparatorCopy;
        this.viewSeparatorMention = viewSeparatorMention;
        this.viewSeparatorMessageEmail = viewSeparatorMessageEmail;
        this.viewSeparatorMessageUrl = viewSeparatorMessageUrl;
        this.viewSeparatorMuteUnmute = viewSeparatorMuteUnmute;
        this.viewSeparatorOwner = viewSeparatorOwner;
        this.viewSeparatorShowHide = viewSeparatorShowHide;
        this.viewSeparatorUsername = viewSeparatorUsername;
    }

    /**
     * Satisfies ViewBinding by handing out the outermost view. Callers attach this object to a
     * window or parent; the child fields already point inside it.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut that inflates with no parent and no attachment. With a null parent, LayoutInflater
     * ignores the layout_ attributes on the root element, so the caller must supply layout params
     * when adding the root somewhere.
     */
    @NonNull
    public static ReactionMessageViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Both public inflate paths end here, and this method always delegates to bind, so a layout
     * that lacks a required id throws from inflate as well.
     */
    @NonNull
    public static ReactionMessageViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, even when attaching is requested. With false, inflate
        // returns the new root instead of the parent, and passing the parent still lets layout
        // params be created from the root's layout_ attributes. With true, the parent would be
        // returned, and bind would search and cast the wrong tree.
        View root = inflater.inflate(R.layout.reaction_message_view, parent, false);
        // parent may only be null when attachToParent is false. Asking to attach with a null
        // parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the root has been added. If a required id is missing, the exception is
        // thrown while the half-used root stays attached to the parent.
        return bind(root);
    }

    /**
     * Validates the tree under rootView and wraps it in a binding. rootView must be a
     * ConstraintLayout and must contain every required id somewhere below it.
     */
    @NonNull
    public static ReactionMessageViewBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Every failed lookup breaks out of this labelled block, past the return, to the throw at
        // its end. id always holds the last id tried, so the exception names the view that was
        // missing. For example, if tvBan is absent, id equals R.id.tvBan when the break runs.
        missingId: {
            id = R.id.cardContextMenu;
            // findChildViewById searches the descendants of rootView rather than rootView itself.
            // That is why the root is taken directly further down instead of by id. Its generic
            // result is cast to the declared type, so a view of the wrong class fails here with a
            // ClassCastException.
            MaterialCardView cardContextMenu = ViewBindings.findChildViewById(rootView, id);
            if (cardContextMenu == null) {
                break missingId;
            }

            // The lookups run in a fixed sequence and stop at the first failure. When several ids
            // are missing, only the earliest one in this sequence is reported.
            id = R.id.cardReactions;
            MaterialCardView cardReactions = ViewBindings.findChildViewById(rootView, id);
            if (cardReactions == null) {
                break missingId;
            }

            id = R.id.ivBanCircle;
            ImageView ivBanCircle = ViewBindings.findChildViewById(rootView, id);
            if (ivBanCircle == null) {
                break missingId;
            }

            id = R.id.ivBanUser;
            ImageView ivBanUser = ViewBindings.findChildViewById(rootView, id);
            if (ivBanUser == null) {
                break missingId;
            }

            id = R.id.ivCopy;
            ImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
            if (ivCopy == null) {
                break missingId;
            }

            id = R.id.ivDelete;
            ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.ivEmail;
            ImageView ivEmail = ViewBindings.findChildViewById(rootView, id);
            if (ivEmail == null) {
                break missingId;
            }

            id = R.id.ivHideCircle;
            ImageView ivHideCircle = ViewBindings.findChildViewById(rootView, id);
            if (ivHideCircle == null) {
                break missingId;
            }

            id = R.id.ivHideEye;
            ImageView ivHideEye = ViewBindings.findChildViewById(rootView, id);
            if (ivHideEye == null) {
                break missingId;
            }

            id = R.id.ivMention;
            ImageView ivMention = ViewBindings.findChildViewById(rootView, id);
            if (ivMention == null) {
                break missingId;
            }

            id = R.id.ivMentionPerson;
            ImageView ivMentionPerson = ViewBindings.findChildViewById(rootView, id);
            if (ivMentionPerson == null) {
                break missingId;
            }

            id = R.id.ivMute;
            ImageView ivMute = ViewBindings.findChildViewById(rootView, id);
            if (ivMute == null) {
                break missingId;
            }

            id = R.id.ivMuteCircle;
            ImageView ivMuteCircle = ViewBindings.findChildViewById(rootView, id);
            if (ivMuteCircle == null) {
                break missingId;
            }

            id = R.id.ivProfile;
            ImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
            if (ivProfile == null) {
                break missingId;
            }

            id = R.id.ivShow;
            ImageView ivShow = ViewBindings.findChildViewById(rootView, id);
            if (ivShow == null) {
                break missingId;
            }

            id = R.id.ivUnmute;
            ImageView ivUnmute = ViewBindings.findChildViewById(rootView, id);
            if (ivUnmute == null) {
                break missingId;
            }

            id = R.id.ivUrl;
            ImageView ivUrl = ViewBindings.findChildViewById(rootView, id);
            if (ivUrl == null) {
                break missingId;
            }

            // The ConstraintLayout lookups follow the same rule as the image views: the first null
            // result ends bind with the missing-id exception.
            id = R.id.layoutBan;
            ConstraintLayout layoutBan = ViewBindings.findChildViewById(rootView, id);
            if (layoutBan == null) {
                break missingId;
            }

            id = R.id.layoutContextMenu;
            ConstraintLayout layoutContextMenu = ViewBindings.findChildViewById(rootView, id);
            if (layoutContextMenu == null) {
                break missingId;
            }

            id = R.id.layoutCopy;
            ConstraintLayout layoutCopy = ViewBindings.findChildViewById(rootView, id);
            if (layoutCopy == null) {
                break missingId;
            }

            id = R.id.layoutDelete;
            ConstraintLayout layoutDelete = ViewBindings.findChildViewById(rootView, id);
            if (layoutDelete == null) {
                break missingId;
            }

            id = R.id.layoutEmail;
            ConstraintLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
            if (layoutEmail == null) {
                break missingId;
            }

            id = R.id.layoutMention;
            ConstraintLayout layoutMention = ViewBindings.findChildViewById(rootView, id);
            if (layoutMention == null) {
                break missingId;
            }

            id = R.id.layoutMuteUnmute;
            ConstraintLayout layoutMuteUnmute = ViewBindings.findChildViewById(rootView, id);
            if (layoutMuteUnmute == null) {
                break missingId;
            }

            id = R.id.layoutOwner;
            ConstraintLayout layoutOwner = ViewBindings.findChildViewById(rootView, id);
            if (layoutOwner == null) {
                break missingId;
            }

            id = R.id.layoutProfile;
            ConstraintLayout layoutProfile = ViewBindings.findChildViewById(rootView, id);
            if (layoutProfile == null) {
                break missingId;
            }

            id = R.id.layoutReactionButtons;
            ConstraintLayout layoutReactionButtons = ViewBindings.findChildViewById(rootView, id);
            if (layoutReactionButtons == null) {
                break missingId;
            }

            id = R.id.layoutReactionContainer;
            ConstraintLayout layoutReactionContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutReactionContainer == null) {
                break missingId;
            }

            // The root is cast instead of looked up. If rootView is not a ConstraintLayout, this
            // line throws a ClassCastException, but only after all the earlier lookups have
            // succeeded. A missing earlier id is therefore reported first.
            ConstraintLayout layoutReactionMessageView = (ConstraintLayout) rootView;

            id = R.id.layoutShowHide;
            ConstraintLayout layoutShowHide = ViewBindings.findChildViewById(rootView, id);
            if (layoutShowHide == null) {
                break missingId;
            }

            id = R.id.layoutUrl;
            ConstraintLayout layoutUrl = ViewBindings.findChildViewById(rootView, id);
            if (layoutUrl == null) {
                break missingId;
            }

            // The reaction image views are checked one by one. A layout that drops any of them
            // fails at its own id, not at a later one.
            id = R.id.reactionDislike;
            ImageView reactionDislike = ViewBindings.findChildViewById(rootView, id);
            if (reactionDislike == null) {
                break missingId;
            }

            id = R.id.reactionHot;
            ImageView reactionHot = ViewBindings.findChildViewById(rootView, id);
            if (reactionHot == null) {
                break missingId;
            }

            id = R.id.reactionLike;
            ImageView reactionLike = ViewBindings.findChildViewById(rootView, id);
            if (reactionLike == null) {
                break missingId;
            }

            id = R.id.reactionLol;
            ImageView reactionLol = ViewBindings.findChildViewById(rootView, id);
            if (reactionLol == null) {
                break missingId;
            }

            id = R.id.reactionLove;
            ImageView reactionLove = ViewBindings.findChildViewById(rootView, id);
            if (reactionLove == null) {
                break missingId;
            }

            id = R.id.reactionSweet;
            ImageView reactionSweet = ViewBindings.findChildViewById(rootView, id);
            if (reactionSweet == null) {
                break missingId;
            }

            id = R.id.reactionWow;
            ImageView reactionWow = ViewBindings.findChildViewById(rootView, id);
            if (reactionWow == null) {
                break missingId;
            }

            // A view under these ids that is not a TextView or subclass fails the cast here rather
            // than taking the missing-id path.
            id = R.id.tvBan;
            TextView tvBan = ViewBindings.findChildViewById(rootView, id);
            if (tvBan == null) {
                break missingId;
            }

            id = R.id.tvCopy;
            TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
            if (tvCopy == null) {
                break missingId;
            }

            id = R.id.tvDelete;
            TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
            if (tvDelete == null) {
                break missingId;
            }

            id = R.id.tvMention;
            TextView tvMention = ViewBindings.findChildViewById(rootView, id);
            if (tvMention == null) {
                break missingId;
            }

            id = R.id.tvMessageEmail;
            TextView tvMessageEmail = ViewBindings.findChildViewById(rootView, id);
            if (tvMessageEmail == null) {
                break missingId;
            }

            id = R.id.tvMessageUrl;
            TextView tvMessageUrl = ViewBindings.findChildViewById(rootView, id);
            if (tvMessageUrl == null) {
                break missingId;
            }

            id = R.id.tvMuteUnmute;
            TextView tvMuteUnmute = ViewBindings.findChildViewById(rootView, id);
            if (tvMuteUnmute == null) {
                break missingId;
            }

            id = R.id.tvShowHide;
            TextView tvShowHide = ViewBindings.findChildViewById(rootView, id);
            if (tvShowHide == null) {
                break missingId;
            }

            id = R.id.tvUsername;
            TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
            if (tvUsername == null) {
                break missingId;
            }

            id = R.id.tvViewProfile;
            TextView tvViewProfile = ViewBindings.findChildViewById(rootView, id);
            if (tvViewProfile == null) {
                break missingId;
            }

            // Separator lookups accept any View, so for these ids only absence, never type, can
            // make bind fail.
            id = R.id.viewSeparatorBan;
            View viewSeparatorBan = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorBan == null) {
                break missingId;
            }

            id = R.id.viewSeparatorCopy;
            View viewSeparatorCopy = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorCopy == null) {
                break missingId;
            }

            id = R.id.viewSeparatorMention;
            View viewSeparatorMention = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorMention == null) {
                break missingId;
            }

            id = R.id.viewSeparatorMessageEmail;
            View viewSeparatorMessageEmail = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorMessageEmail == null) {
                break missingId;
            }

            id = R.id.viewSeparatorMessageUrl;
            View viewSeparatorMessageUrl = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorMessageUrl == null) {
                break missingId;
            }

            id = R.id.viewSeparatorMuteUnmute;
            View viewSeparatorMuteUnmute = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorMuteUnmute == null) {
                break missingId;
            }

            id = R.id.viewSeparatorOwner;
            View viewSeparatorOwner = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorOwner == null) {
                break missingId;
            }

            id = R.id.viewSeparatorShowHide;
            View viewSeparatorShowHide = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorShowHide == null) {
                break missingId;
            }

            // Last required lookup. Reaching the return below means every id in the sequence
            // resolved to a non-null view of a compatible type.
            id = R.id.viewSeparatorUsername;
            View viewSeparatorUsername = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorUsername == null) {
                break missingId;
            }

            // The root is cast a second time for the rootView argument. It is the same object as
            // layoutReactionMessageView, which the cast earlier already proved to be a
            // ConstraintLayout.
            return new ReactionMessageViewBinding((ConstraintLayout) rootView, cardContextMenu,
                    cardReactions, ivBanCircle, ivBanUser, ivCopy, ivDelete, ivEmail, ivHideCircle,
                    ivHideEye, ivMention, ivMentionPerson, ivMute, ivMuteCircle, ivProfile, ivShow,
                    ivUnmute, ivUrl, layoutBan, layoutContextMenu, layoutCopy, layoutDelete,
                    layoutEmail, layoutMention, layoutMuteUnmute, layoutOwner, layoutProfile,
                    layoutReactionButtons, layoutReactionContainer, layoutReactionMessageView,
                    layoutShowHide, layoutUrl, reactionDislike, reactionHot, reactionLike,
                    reactionLol, reactionLove, reactionSweet, reactionWow, tvBan, tvCopy, tvDelete,
                    tvMention, tvMessageEmail, tvMessageUrl, tvMuteUnmute, tvShowHide, tvUsername,
                    tvViewProfile, viewSeparatorBan, viewSeparatorCopy, viewSeparatorMention,
                    viewSeparatorMessageEmail, viewSeparatorMessageUrl, viewSeparatorMuteUnmute,
                    viewSeparatorOwner, viewSeparatorShowHide, viewSeparatorUsername);
        }
        // Reached only through a break, so id holds a failed lookup. getResourceName returns the
        // full package:type/entry form, for example com.velsavo.BiggerCity:id/tvBan. It throws
        // Resources.NotFoundException instead if id cannot be resolved in these resources.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as a NullPointerException carrying the resource name, not as a
        // null binding. Callers never receive an instance with unset fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
